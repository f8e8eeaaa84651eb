/*
 * Shows the user's collected items in a pager, kept in step with a radio-button tab bar; the pager
 * currently holds a single CollectFragment of type 1. Toggling edit mode swaps the header
 * controls, locks paging and forwards the mode to the current fragment. That fragment reports its
 * selections back through setSelectedCount, and the delete button then asks for confirmation
 * before calling deleteSelected on it. The activity also handles ForceLogoutEvent by clearing
 * cached user data and offering the login screen.
 */
package com.ixrelor.agri.activity.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.event.ForceLogoutEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.fragments.account.CollectFragment;
import com.ixrelor.agri.view.CollectViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏页面，通过ViewPager+Fragment实现
 *
 */
public class AccountCollectActivity extends BaseActivity implements
		View.OnClickListener {

	private RadioButton defaultRadioButton = null;
	private RadioButton priceRadioButton = null;
	private TextView cancelTextView = null;
	private TextView editTextView = null;// 删除按钮
	private TextView titleTextView = null;// 编辑模式下显示的标题
	private ImageView cancelImageView = null;

	private CollectViewPager currentViewPager = null;
	private CollectPagerAdapter pagerAdapter = null;

	private CollectFragment allFragment = null;
	private CollectFragment priceFragment = null;

	/**
	 * These tab indices are used as pager positions in both onPageSelected and onCheckedChanged.
	 */
	public static final int TAB_INFO = 0;
	public static final int TAB_PRICE = 1;
	public static final int TAB_ARTICLE = 2;

	private RadioGroup navRadioGroup = null;

	/**
	 * Number of items the current fragment reports as selected; it gates the delete confirmation
	 * and is reset to 0 when edit mode is cancelled.
	 */
	private int selectedCount = 0;
	private boolean isEditMode = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initViews();
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		editTextView = (TextView) findViewById(R.id.editTextView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		cancelImageView = (ImageView) findViewById(R.id.cancelImageView);
		currentViewPager = (CollectViewPager) findViewById(R.id.currentViewPager);
		navRadioGroup = (RadioGroup) findViewById(R.id.navRadioGroup);
		cancelTextView.setOnClickListener(this);
		editTextView.setOnClickListener(this);
		cancelImageView.setOnClickListener(this);
		priceRadioButton = (RadioButton) findViewById(R.id.priceRadioButton);
		// Only the price fragment is added, so the adapter has exactly one page.
		priceFragment = CollectFragment.newInstance(1);
		pagerAdapter = new CollectPagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(priceFragment);
		currentViewPager.setAdapter(pagerAdapter);
		// Swiping the pager updates the radio tab, and checking a tab below moves the pager;
		// together the two listeners keep them in step.
		currentViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int index) {
						switch (index) {
						case TAB_PRICE:
							priceRadioButton.setChecked(true);
							break;
						default:
							break;
						}
					}

					@Override
					public void onPageScrollStateChanged(
							int state) {
					}
				});
		navRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							RadioGroup group, int checkId) {
						switch (checkId) {
						case R.id.priceRadioButton:
							currentViewPager
									.setCurrentItem(TAB_PRICE);
							StatService.onEvent(
									AccountCollectActivity.this,
									"collection_price",
									"我的收藏-点击价格库收藏");
							break;
						default:
							break;
						}
					}
				});
		// 跳转时默认停在哪里
		int fragmentType = getIntent().getExtras().getInt("fragmentType", 1);
		// A missing fragmentType defaults to 1, which checks the price tab. Because the group
		// listener was set above, that check also moves the pager and logs a statistics event.
		switch (fragmentType) {
		case 1:
			priceRadioButton.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Entering edit mode hides the back icon, shows cancel and delete, titles the header from the
	 * current fragment's getEditTitle, and turns off swiping so the selection stays on one page.
	 * Leaving edit mode restores the back icon and swiping.
	 */
	public void setEditMode(boolean isEdit) {
		if (isEdit) {
			cancelImageView.setVisibility(View.GONE);
			cancelTextView.setVisibility(View.VISIBLE);
			editTextView.setVisibility(View.VISIBLE);
			editTextView.setText("");
			titleTextView
					.setText(((CollectFragment) pagerAdapter
							.getItem(currentViewPager
									.getCurrentItem())).getEditTitle());
			currentViewPager.setScrollble(false);
			navRadioGroup.setVisibility(View.GONE);
		} else {
			cancelImageView.setVisibility(View.VISIBLE);
			cancelTextView.setVisibility(View.GONE);
			editTextView.setText("");
			titleTextView.setText("");
			currentViewPager.setScrollble(true);
			navRadioGroup.setVisibility(View.GONE);
		}
		// 通知当前Fragment是否进入编辑模式
		if (pagerAdapter.getItem(currentViewPager.getCurrentItem()) instanceof CollectFragment) {
			((CollectFragment) pagerAdapter
					.getItem(currentViewPager.getCurrentItem()))
					.setEditMode(isEdit);
		}
	}

	@Override
	protected String getPageName() {
		return "";
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelImageView:
			finish();
			break;
		case R.id.cancelTextView:
			// Clearing the count before leaving edit mode means a later delete needs fresh
			// selections.
			selectedCount = 0;
			setEditMode(false);
			break;
		case R.id.editTextView:// 其实是删除按钮
			// On a tab with no items, a press does nothing in either mode.
			if (((CollectFragment) pagerAdapter
					.getItem(currentViewPager.getCurrentItem()))
					.hasItems()) {// 当前Tab内有内容
				// The trimmed label picks the action. While it matches the text setEditMode
				// writes, a press enters edit mode; once setSelectedCount has written a count into
				// it, a press goes to the delete path.
				if (editTextView.getText().toString().trim().equals("")) {
					setEditMode(true);
				} else {
					// With zero selections the dialog is skipped. Deletion runs only from the
					// dialog's positive button, against whichever fragment is current at that
					// moment.
					if (selectedCount != 0) {
						InitApp.showConfirmDialog(
								this, "确定删除选中的信息", "", "",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												((CollectFragment) pagerAdapter
														.getItem(currentViewPager.getCurrentItem()))
														.deleteSelected();
											}
										});
					}
				}
			}

			break;
		}
	}

	/**
	 * The label shows the count followed by ')', so a count of 3 gives "3)"; this also moves the
	 * delete button out of its enter-edit behavior.
	 */
	public void setSelectedCount(int selectCount) {
		this.selectedCount = selectCount;
		editTextView.setText("" + selectedCount + ")");
	}

	/**
	 * Does not call super, so nothing, including fragment state, is written to the saved bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Cached user data is cleared and LogoutEvent is broadcast before the dialog appears, so other
	 * subscribers log out whatever the user picks; only the positive button opens LoginActivity.
	 */
	public void onEvent(ForceLogoutEvent event) {
		clearUserCache(this);
		EventBus.getDefault().post(new LogoutEvent());
		InitApp.showConfirmDialogWithNegative(this, event.getMessage(), "", "", 
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
						startActivity(new Intent(
								AccountCollectActivity.this,
								LoginActivity.class));
						overridePendingTransition(
								R.anim.in_from_right, R.anim.stay_screen);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * getItem hands back the stored instance rather than creating a new one, which lets the
	 * activity call it to reach the fragment on the current page.
	 */
	public class CollectPagerAdapter extends FragmentStatePagerAdapter {
		public CollectPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public final List<Fragment> fragments = new ArrayList<Fragment>();

		public void addFragment(Fragment page) {
			fragments.add(page);
		}

		public void clearFragments() {
			fragments.clear();
		}

		// POSITION_NONE：刷新时重新创建页面
		@Override
		public int getItemPosition(Object object) {
			// Returned for every object, so notifyDataSetChanged destroys and re-creates each
			// page, for example after clearFragments followed by addFragment.
			return -2;
		}

		@Override
		public Fragment getItem(int page) {
			// Positions index straight into the list, so valid pages run from 0 to getCount()
			// minus 1.
			return fragments.get(page);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
