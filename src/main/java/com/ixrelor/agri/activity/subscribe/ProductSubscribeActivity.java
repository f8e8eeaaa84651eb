/*
 * Shows two ProductSubscribeFragment pages, news and business, in a ViewPager kept in step with a
 * two-button RadioGroup, and opens the shopping cart after a server check. Checking a radio button
 * sets the hint text, reloads that page's fragment and moves the pager. Swiping the pager checks
 * the matching button, which runs the same listener. The static newsFragment and businessFragment
 * fields are assigned in initViews and read by the radio listener. The activity registers on
 * EventBus in onCreate and closes itself on finish and logout events.
 */
package com.ixrelor.agri.activity.subscribe;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.db.DialogUtil;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.fragments.subscribe.ProductSubscribeFragment;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.ShoppingCatPopupView;
import com.meltalia.news.payproject.agri.event.FinishEvent;
import com.meltalia.news.payproject.agri.event.UnpaidOrderEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品服务Activity
 */
public class ProductSubscribeActivity extends BaseActivity implements OnClickListener {

	/**
	 * Holds the most recently shown guide dialog. The image click listener dismisses it only when
	 * it is non-null and showing.
	 */
	private Dialog guideDialog;
	/**
	 * Anchored on the orderRL view. Its isShown state drives the cart button styling and decides
	 * whether a cart click runs the account check.
	 */
	private ShoppingCatPopupView shoppingCatPopup;

	// UI元素
	private TextView markedWordsView;
	private RelativeLayout rootLayout;
	private RelativeLayout orderLayout;

	private ViewPager viewPager;
	public List<Fragment> fragments;
	/**
	 * These are static, so they always point at the fragments of the most recently created
	 * instance, and the radio listener calls reload on them.
	 */
	public static ProductSubscribeFragment newsFragment;
	public static ProductSubscribeFragment businessFragment;

	private RadioGroup tabGroup;
	private RadioButton newsRadio;
	private RadioButton businessRadio;

	@Override
	protected Context getActivityContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "产品服务";
	}

	/* 重写父类中的方法 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_subscribe);
		try {
			// Any exception here is ignored so the views are still built. onDestroy makes the
			// matching EventBus.getDefault().unregister(this) call.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
		initViews();
	}

	/**
	 * 初始化UI元素
	 */
	private void initViews() {

		// 初始化标题布局
		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
		// The title-bar button only finishes the activity.
		titleBar.setBtnOnClickListener(-1, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 初始化购物车布局
		shoppingCatPopup = new ShoppingCatPopupView(ProductSubscribeActivity.this, findViewById(R.id.orderRL));

		rootLayout = (RelativeLayout) findViewById(R.id.RL);
		orderLayout = (RelativeLayout) findViewById(R.id.orderRL);
		markedWordsView = (TextView) findViewById(R.id.markedWordsTV);

		// 点击进入搜索
		findViewById(R.id.searchE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(ProductSubscribeActivity.this, "product_search", "我的订阅搜索");
				startActivity(new Intent(ProductSubscribeActivity.this, ProductSearchActivity.class));
			}
		});

		// 初始化切换资讯商讯
		newsRadio = (RadioButton) findViewById(R.id.newsRB);
		businessRadio = (RadioButton) findViewById(R.id.businessRB);
		tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
		// This listener fires whether the user tapped a button or onPageSelected checked it. The
		// loop between the two stops because checking an already-checked button does not fire
		// onCheckedChanged again. For example, tapping business moves the pager to 1,
		// onPageSelected(1) checks businessRadio, and nothing more happens.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.newsRB:
					markedWordsView.setText("点击产品名称,可查看资讯");
					newsFragment.reload();
					viewPager.setCurrentItem(0);
					StatService.onEvent(ProductSubscribeActivity.this, "product_news", "我的订阅资讯栏目");
					break;
				case R.id.businessRB:
					markedWordsView.setText("点击商讯产品,加入购物车");
					businessFragment.reload();
					viewPager.setCurrentItem(1);
					StatService.onEvent(ProductSubscribeActivity.this, "product_business", "我的订阅商讯栏目");
					break;
				}
			}
		});

		// 初始化ViewPager
		fragments = new ArrayList<Fragment>();
		// List order fixes the page indexes: 0 is news and 1 is business. This matches the radio
		// cases and the onPageSelected switch.
		newsFragment = ProductSubscribeFragment.newInstance("news");
		fragments.add(newsFragment);
		businessFragment = ProductSubscribeFragment.newInstance("business");
		fragments.add(businessFragment);

		findViewById(R.id.shoppingCatLL).setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Pages come straight from the fragments list. Titles are null and the RadioGroup acts as
		// the tab bar.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return null;
			}
		});
		// Only positions 0 and 1 map to a radio button; any other position is ignored.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					newsRadio.setChecked(true);
					break;
				case 1:
					businessRadio.setChecked(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
 		case R.id.shoppingCatLL:
 			// Logged-out users are sent to login. Logged-in users reach checkCartAndOpen only
 			// while the popup reports isShown, so a click with the popup hidden does nothing.
 			if (!InitApp.instance.isLoggedIn()) {
 				startActivity(new Intent(ProductSubscribeActivity.this, LoginActivity.class));
 			} else {
 				if (shoppingCatPopup.isShown()) {
 					// 检查账户之后打开购物车
 					checkCartAndOpen();
 				}
 			}
			break;
		default:
			break;
		}
	}

	public ShoppingCatPopupView getShoppingCatPopup() {
		return shoppingCatPopup;
	}

	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	public RelativeLayout getOrderLayout() {
		return orderLayout;
	}

	/**
	 * Reads the popup state at the moment of the call. It must be called again after the popup
	 * opens or closes, or the background, icon and text colour fall out of step.
	 */
	public void updateShoppingCatState() {
		if (shoppingCatPopup.isShown()) {
			findViewById(R.id.shoppingCatLL).setBackgroundResource(R.drawable.shopping_cat_btn_checked);
			((ImageView) findViewById(R.id.shoppingCatIV)).setImageResource(R.drawable.ic_shopping_cat_checked);
			((TextView) findViewById(R.id.shoppingCatB)).setTextColor(Color.parseColor("#ffffff"));
		} else {
			findViewById(R.id.shoppingCatLL).setBackgroundResource(R.drawable.shopping_cat_btn_uncheck);
			((ImageView) findViewById(R.id.shoppingCatIV)).setImageResource(R.drawable.ic_shopping_cat_uncheck);
			((TextView) findViewById(R.id.shoppingCatB)).setTextColor(Color.parseColor("#c7c7c7"));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus picks the handler by parameter type. FinishEvent and LogoutEvent close the page,
	 * and UnpaidOrderEvent shows a message.
	 */
	public void onEvent(FinishEvent event) {
		finish();
	}

	public void onEvent(UnpaidOrderEvent event) {
		DialogUtil.showMessage(ProductSubscribeActivity.this, "您有一笔尚未支付的订单，前往我的订单支付");
	}

	/**
	 * Shows each guide at most once. Page 0 uses the news key and any other index uses the
	 * business key, both stored under GUIDE_PRIVATE_DATA. The flag is written right after show, so
	 * the guide counts as seen even if it is dismissed at once.
	 */
	private void showGuideIfNeeded(int pageIndex) {
		if (0 == pageIndex) {
			boolean showedAlready = PrefsUtil.getBoolean(this, "GUIDE_PRIVATE_DATA", "GUIDE_SUBSCRIBE_NEWS_KEY", false);
			if (!showedAlready) {
				showGuideDialog(pageIndex);
				PrefsUtil.putBoolean(this, "GUIDE_PRIVATE_DATA", "GUIDE_SUBSCRIBE_NEWS_KEY", true);
			}
		} else {
			boolean showedAlready = PrefsUtil.getBoolean(this, "GUIDE_PRIVATE_DATA", "GUIDE_SUBSCRIBE_BUSINESS_KEY", false);
			if (!showedAlready) {
				showGuideDialog(pageIndex);
				PrefsUtil.putBoolean(this, "GUIDE_PRIVATE_DATA", "GUIDE_SUBSCRIBE_BUSINESS_KEY", true);
			}
		}
	}

	/**
	 * 显示新手引导
	 * 
	 * @param pageIndex
	 *            栏目索引
	 */
	private void showGuideDialog(int pageIndex) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_subscribe_guide, null);
		ImageView popContentIV = (ImageView) contentView.findViewById(R.id.popContentIV);
		if (pageIndex == 0) {
			popContentIV.setImageResource(R.drawable.ic_popup_information);
		} else {
			popContentIV.setImageResource(R.drawable.ic_popup_business);
		}
		// Tapping the image is how the guide is closed, because touches outside are turned off
		// below.
		popContentIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != guideDialog && guideDialog.isShowing()) {
					guideDialog.dismiss();
				}
			}
		});

		guideDialog = new Dialog(this, R.style.CommonDialog1);
		guideDialog.setContentView(contentView);
		guideDialog.setCanceledOnTouchOutside(false);
		guideDialog.show();
	}

	/**
	 * With no network this does nothing. Otherwise it builds a signed URL from
	 * getNetworkRequestHashMap and sends a GET through the app's default queue. The reply's code
	 * decides between opening ShoppingCatActivity and calling bindPhone.
	 */
	private void checkCartAndOpen() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			String methodUrl = "";
			try {
				HashMap<String, String> paramsMap = getNetworkRequestHashMap();
				InitApp app = (InitApp) getApplication();
				methodUrl = InitApp.buildSignedUrl("https://mapi.service.example/agri/5.0/cart/check_parent_account?", paramsMap, true);
				LogUtil.e("checkParentAccount", methodUrl);
			} catch (Exception e) {

			}

			StringRequest checkAccountRequest = new StringRequest(Request.Method.GET, methodUrl, new com.android.volley.Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					LogUtil.e("checkParentAccount", response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only codes "0" and "1071" are acted on. Any other code leaves the page as
						// it is; a body that fails to parse shows a message.
						if ("0".equals(jsonObject.getString("code"))) {
							StatService.onEvent(ProductSubscribeActivity.this, "Getinto_Shoppingcart", "进入购物车");
							Intent intent = new Intent(ProductSubscribeActivity.this, ShoppingCatActivity.class);
							// The extra joins the page name with a suffix, for example "产品服务-购物车".
							intent.putExtra("baiduFlag", getPageName() + "-购物车");
							startActivity(intent);
						} else if ("1071".equals(jsonObject.getString("code"))) {
							bindPhone(ProductSubscribeActivity.this);
						}
					} catch (Exception e) {
						DialogUtil.showMessage(ProductSubscribeActivity.this, "购物车加载失败，请稍后重试");
					}
				}
			}, new com.android.volley.Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Transport failures only show a message; the cart is not opened.
					DialogUtil.showMessage(ProductSubscribeActivity.this, "网络请求失败，请稍后重试");
				}
			});
			((InitApp) getApplication()).addDefaultRequest(checkAccountRequest);
		}
	}
	
    /**
     * Same effect as FinishEvent: the page closes, and onDestroy then unregisters it from
     * EventBus.
     */
    public void onEvent(LogoutEvent event) {
        finish();
    }
}
