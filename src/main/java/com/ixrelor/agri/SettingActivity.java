/*
 * Runs the settings screen. Rows for favourites, search, font size, cache, push messages, about
 * and account all send clicks to one shared SettingClickListener. refreshSettings fills the font
 * and account labels from the "USER_INFO" preferences, and saveTextSize writes the chosen size
 * back. Dialogs are built through onCreateDialog by numeric id, and clearCache shows a
 * non-cancelable progress dialog before posting the clearing runnable to the activity's handler.
 */
package com.ixrelor.agri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingActivity extends BaseActivity {
	GestureDetector gestureDetector;					// 触摸的相应函数

	ProgressDialog progressDialog;
	com.ixrelor.data.DataStore dataStore;

	int textSizeIndex;
	String account;
	ImageButton backButton;
	RelativeLayout collectLayout;
	RelativeLayout searchLayout;
	RelativeLayout fontLayout;
	RelativeLayout cacheLayout;
	RelativeLayout pushMsgLayout;
	RelativeLayout aboutLayout;
	RelativeLayout accountLayout;
	Boolean pending = false;
	View.OnClickListener clickListener = new SettingClickListener(this);

	/**
	 * commit writes synchronously before returning, so a refreshSettings call right after it reads
	 * the new value.
	 */
	final void saveTextSize(String textSizeValue) {
		SharedPreferences sp = this.getSharedPreferences("USER_INFO", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("textSize", textSizeValue);
		editor.commit();
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new SettingGestureListener(this));
	}

	private void refreshSettings() {
		SharedPreferences sp = this.getSharedPreferences("USER_INFO", MODE_PRIVATE);
		TextView fontTextView = (TextView) findViewById(R.id.fontInfo);
		// Shows 普通 when no size has been stored yet.
		fontTextView.setText(sp.getString("textSize", "普通"));

		// Until this first runs, account is null and getAccount returns null.
		this.setAccount(sp.getString("userAccount", ""));

		// An empty account means logged out: the account row shows a login prompt and the exit
		// label is blanked.
		if (this.getAccount().equals(""))
		{
			TextView account = (TextView) findViewById(R.id.account);
			account.setText("立即登录");
			((TextView) findViewById(R.id.accountExit)).setText("");
		}
		else
		{
			((TextView) findViewById(R.id.accountExit)).setText(R.string.set_exit);
		}

		TextView accountContent = (TextView) findViewById(R.id.accountContent);
		// Shows the account text, which is empty when logged out.
		accountContent.setText(this.getAccount());
	}

	/**
	 * Created once during construction and reused every time clearCache posts it.
	 */
	private Runnable clearCacheTask = new ClearCacheRunnable(this);

	final void clearCache() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在清除缓存数据..");
		// Back cannot dismiss the dialog while the clearing runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The dialog is shown first so that it is already visible when the queued runnable
		// executes on the handler's looper.
		handler.post(clearCacheTask);
	}

	public String getAccount() {
		return account;
	}

	/**
	 * Field initializers run in declaration order before onCreate, so the handler and
	 * clearCacheTask both exist before clearCache can be called.
	 */
	Handler handler = new SettingHandler(this);

	public void setTextSizeIndex(int textSizeIndex) {
		this.textSizeIndex = textSizeIndex;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getTextSizeIndex() {
		return textSizeIndex;
	}

	public Dialog createLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要退出当前账号并清除收藏信息?")
		.setCancelable(false)
		.setPositiveButton("确定", new LogoutConfirmListener(this)).setNegativeButton("取消", new LogoutCancelListener(this));
		return  builder.create();
	}

	public Dialog createTextSizeDialog() {
		// The -1 preselects no item, and the listener receives the label array along with the
		// clicked index.
		final CharSequence[] items = { "特大", "大", "普通", "小" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正文字体大小");
		builder.setSingleChoiceItems(items,-1,new TextSizeChoiceListener(this,items));
		return  builder.create();
	}

	@Override
	/**
	 * 触发移动事件的调用
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手势被识别时返回false, 不再分发; 否则交给父类处理
		if (gestureDetector.onTouchEvent(ev)) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}

	}
	
	public Dialog createFavoriteDialog() {
		// Offers two favourite categories with nothing preselected.
		final CharSequence[] items = { "信息收藏", "栏目收藏" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择收藏分类");
		builder.setSingleChoiceItems(items, -1, new FavoriteChoiceListener(this, items));
		return builder.create();
	}

	public Dialog createClearCacheDialog() {
		final CharSequence[] items = { "是否也清除收藏信息？" };
        // The option starts unchecked, so favourites are kept unless the user ticks it.
        final boolean[] select = new boolean[] { false, false, false };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清除缓存数据吗？");
		builder.setMultiChoiceItems(items, select,new ClearCacheChoiceListener(this));
		builder.setPositiveButton("确定", new ClearCacheConfirmListener(this)).setNegativeButton("取消", new ClearCacheCancelListener(this));
		return  builder.create();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_old);
		TextView channelText = (TextView) findViewById(R.id.top_product_txt);
		channelText.setText("设置");
		ImageButton imgBtn = (ImageButton) findViewById(R.id.top_fav_btn);
		imgBtn.setVisibility(View.GONE);
		// 隐藏头部菜单按钮
		findViewById(R.id.top_btn_popmenu).setVisibility(View.GONE);
		backButton = (ImageButton) findViewById(R.id.top_return_btn);
		backButton.setOnClickListener(clickListener);
		collectLayout = (RelativeLayout) findViewById(R.id.collectLayout);
		collectLayout.setOnClickListener(clickListener);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		searchLayout.setOnClickListener(clickListener);
		fontLayout = (RelativeLayout) findViewById(R.id.fontLayout);
		fontLayout.setOnClickListener(clickListener);
		cacheLayout = (RelativeLayout) findViewById(R.id.cacheLayout);
		cacheLayout.setOnClickListener(clickListener);
		aboutLayout = (RelativeLayout) findViewById(R.id.aboutLayout);
		aboutLayout.setOnClickListener(clickListener);
		accountLayout = (RelativeLayout) findViewById(R.id.accountLayout);
		accountLayout.setOnClickListener(clickListener);
		pushMsgLayout = (RelativeLayout) findViewById(R.id.pushMsgLayout);
		pushMsgLayout.setOnClickListener(clickListener);

		// The store is created before refreshSettings, and the gesture detector is set up last,
		// before any touch can reach dispatchTouchEvent.
		dataStore = new com.ixrelor.data.DataStore(this);
		refreshSettings();
		// 初始触摸功能
		initGestureDetector();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 1 builds the logout dialog, 2 the text size, 3 the cache clearing and 4 the
		// favourites dialog; any other id returns null.
		switch (id) {
			case 1:
				dialog = createLogoutDialog();
				break;
	    	case 2:
	          dialog = createTextSizeDialog();
	          break;
			case 3:
	          dialog = createClearCacheDialog();
	          break;
			case 4:
	          dialog = createFavoriteDialog();
	          break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id,dialog);
	}
}
