/*
 * Shows the settings screen and routes taps on its rows to password change, phone change, push
 * settings, font size, cache clearing, about, feedback, usage guide and the update check. On
 * creation it fills the version label, the bound phone number and the cache size, and ties the
 * new-window toggle to a stored preference. Password change first has the server verify the stored
 * access token through checkTokenThenStart and opens its page only when the reply code is "0".
 * Password change and push settings send users with no stored user name to login instead.
 */
package com.ixrelor.agri.activity.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.greenrobot.event.EventBus;

import com.android.volley.Response;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.web.AgriExploreActivity;
import com.ixrelor.agri.activity.web.WebviewInnerViewActivity;
import com.ixrelor.agri.db.AppInfo;
import com.ixrelor.agri.db.CacheUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.CacheClearedEvent;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the click listener for the settings rows set in onCreate; onClick dispatches on the
 * view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout rootLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		rootLayout = (LinearLayout) this.findViewById(R.id.ll_setting);
		this.findViewById(R.id.changePwdContainer).setOnClickListener(this);
		this.findViewById(R.id.changePhone).setOnClickListener(this);
		this.findViewById(R.id.pushSettingContainer).setOnClickListener(this);
		this.findViewById(R.id.fontSizeContainer).setOnClickListener(this);
		this.findViewById(R.id.clearCacheContainer).setOnClickListener(this);
		this.findViewById(R.id.aboutContainer).setOnClickListener(this);
		this.findViewById(R.id.ideaBackContainer).setOnClickListener(this);
		this.findViewById(R.id.updateContainer).setOnClickListener(this);
		this.findViewById(R.id.useGuideLayout).setOnClickListener(this);
		((TextView) findViewById(R.id.versionNameTextView)).setText("v"
				+ AppInfo.getVersionName(this));
		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(
				-1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Below API 11 the new-window option is hidden. Otherwise the toggle shows the stored
		// preference, which defaults to off.
		if (Build.VERSION.SDK_INT < 11) {
			findViewById(R.id.newWindowModeContainer).setVisibility(View.GONE);
			findViewById(R.id.newWindowModeToggleButton).setVisibility(
					View.GONE);
		} else {
			ToggleButton toggleButton = (ToggleButton) this
					.findViewById(R.id.newWindowModeToggleButton);
			toggleButton.setChecked(PrefsUtil.getBoolean(this,
					"APP_STATIC_PREF",
					"PREF_HAS_SET_OLD_STYLE_KEY", false));
		}

		final ToggleButton newWindowModeToggle = (ToggleButton) this
				.findViewById(R.id.newWindowModeToggleButton);
		// Each tap stores the toggle's new checked state and logs a statistics event. The listener
		// is attached even where the toggle is hidden.
		newWindowModeToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrefsUtil.putBoolean(SettingActivity.this,
						"APP_STATIC_PREF",
						"PREF_HAS_SET_OLD_STYLE_KEY",
						newWindowModeToggle.isChecked());
				StatService.onEvent(SettingActivity.this, "openNewWindow",
						"点击新窗口打开图表");
			}
		});

		// A stored value of "0", which is also the default when nothing is stored, means no bound
		// phone, so the label keeps its layout text.
		String bindTel = PrefsUtil.getString(this, "USER_PRIVATE_DATA", 
				"BIND_TEL", "0");
		if (!"0".equals(bindTel)) {
			((TextView)findViewById(R.id.tv_tel)).setText(bindTel);
		}
		
		// The cache size label is filled on a best-effort basis; any exception leaves the label as
		// laid out.
		try {
			((TextView)findViewById(R.id.tv_clear)).setText(CacheUtil.getCacheSize(this));
		} catch (Exception e) {
		}
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "系统设置";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changePwdContainer:
			String username = PrefsUtil.getString(this, 
					"USER_PRIVATE_DATA", 
					"USER_NAME_KEY", "");
			
			// An empty stored user name is treated as logged out, so login opens in place of the
			// password page.
			if (username.equals("")) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent intent = new Intent(this, WebviewInnerViewActivity.class);
				intent.putExtra("title", "修改密码");
				intent.putExtra("url", String.format("http://www.market-data.example/findpwd/?username=%s", 
						PrefsUtil.getString(this, "USER_PRIVATE_DATA", 
								"USER_NAME_KEY", "")));
				// Goes through checkTokenThenStart, so the page opens only after the server
				// accepts the token.
				checkTokenThenStart(intent);
			}
			// The transition is applied right away, although checkTokenThenStart opens its page
			// later, once the server replies.
			overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
			break;
		case R.id.changePhone:
			Intent intent = new Intent(this, ChangePhoneActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			break;
		case R.id.pushSettingContainer:
			String username2 = PrefsUtil.getString(this, 
					"USER_PRIVATE_DATA", 
					"USER_NAME_KEY", "");
			
			// Same login check as password change: with no stored user name, login opens in place
			// of push settings.
			if (username2.equals("")) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent pushIntent = new Intent(this, PushSettingActivity.class);
				startActivity(pushIntent);
			}
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			break;
		case R.id.fontSizeContainer:
			startActivity(new Intent(this, FontSizeActivity.class));
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			break;
		case R.id.clearCacheContainer:
			// The listener passed here clears the news database cache and the file cache, posts
			// CacheClearedEvent for other screens, and resets the size label to "0.0B".
			InitApp.showCustomDialogWithTitle(this, "缓存清理", "是否立即清理已缓存的数据?",
					"暂不清理", "清理", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							NewsDbHelper helper = new NewsDbHelper(SettingActivity.this);
							helper.clearCache();
							InitApp.dismissDialog();
							EventBus.getDefault().post(new CacheClearedEvent());
							CacheUtil.clearCache(SettingActivity.this);
							((TextView)findViewById(R.id.tv_clear)).setText("0.0B");
						}
					}, null, true);
			break;
		case R.id.aboutContainer:
			Intent introductionIntent = new Intent(SettingActivity.this,
					WebviewInnerViewActivity.class);
			introductionIntent.putExtra("title", "关于示例数据");
			introductionIntent.putExtra("url",
					"http://mo.market-data.example/static/cabout.html");
			startActivity(introductionIntent);
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			break;
		case R.id.ideaBackContainer:
			Intent ideaBackIntent = new Intent(SettingActivity.this,
					IdeaBackActivity.class);
			startActivity(ideaBackIntent);
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			break;
		case R.id.useGuideLayout:
			Intent GuideIntent = new Intent(SettingActivity.this,
					AgriExploreActivity.class);
			GuideIntent.putExtra("title", "使用说明");
			GuideIntent.putExtra("url", "http://mapi.market-data.example/MTD_Common_Static/instruction_agri/index.html");
			startActivity(GuideIntent);
			break;
		case R.id.updateContainer:
			checkUpdate(SettingActivity.this, true, rootLayout);
			break;
		}
	}
	
	// Validates the stored token first; on success opens the given page
	public void checkTokenThenStart(final Intent intent) {
		// When offline, only a toast is shown; neither the dialog nor the request is started.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
		} else {
			// The non-cancelable dialog blocks input while the check runs. Every path in
			// onResponse and in the error listener dismisses it.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("product_type", "8");
			paramsMap.put("user_id",
					PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
			paramsMap.put("access_token",
					PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
			final String url = InitApp.buildSignedUrl("https://mapi.market-data.example/integral/checktoken?", paramsMap, false);

			// Method 0 is Volley's GET.
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest
					(0, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Reply code "0" means the token is valid, so the waiting intent is
						// started.
						if ("0".equalsIgnoreCase(jsonObject
								.getString("code"))) {
							startActivity(intent);
							overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
						} else if ("1011".equalsIgnoreCase(jsonObject
								.getString("code"))
								|| "1012".equalsIgnoreCase(jsonObject
										.getString("code"))) {
							InitApp.showConfirmDialogWithNegative(
									SettingActivity.this,
									jsonObject.getString("msg"),
									"重新登录",
									"取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											InitApp.dismissDialog();
											clearUserCache(SettingActivity.this);
											startActivity(new Intent(
													SettingActivity.this,
													LoginActivity.class));
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											InitApp.dismissDialog();
											clearUserCache(SettingActivity.this);
										}
									});
						}
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						progressDialog.dismiss();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					progressDialog.dismiss();
				}
			});

			((InitApp) getApplication()).addDefaultRequest(request);
		}
	}
	
}
