/*
 * Opens a web page named by a push notification or a browser link. The target URL, the title and
 * the title-bar visibility come from intent extras or, when there are none, from the query of an
 * ACTION_VIEW data URI; this is read in onCreate and again in onNewIntent. loadRedirectPage needs
 * a stored user id; without one it starts LoginActivity for a result, and onActivityResult runs it
 * again after a successful login. With a user and a network, it adds device and session parameters
 * through InitApp.buildSignedUrl and loads the resulting URL. Leaving through the title bar's back
 * image or the Back key closes this screen and brings FirstActivity forward.
 */
package com.ixrelor.agri.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrelor.agri.FirstActivity;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.CustomTitleBar;

import java.util.HashMap;

/**
 * 消息推送中跳转到网页的节目，主要处理 通知推送打开网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class NotificationWebviewActivity extends BaseActivity {
	private WebView webView;
	private String redirectUrl;
	/**
	 * Defaults to "1", but each incoming intent overwrites it, possibly with null. Only the exact
	 * string "0" hides the title bar.
	 */
	private String showTitleFlag = "1";
	private String title;
	private View progressBar;
	/**
	 * Both login launches use this request code, and onActivityResult matches it.
	 */
	public int loginRequestCode = 1010;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifion_webview);

		// Views are set up before the intent is read because the error path of loadRedirectPage
		// uses webView and progressBar.
		initViews();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// When extras exist, the data URI is ignored. A missing key leaves the field null, so
			// a null title or flag can reach loadRedirectPage.
			redirectUrl = bundle.getString("mtd_action_redirect_url");
			title = bundle.getString("mtd_action_title");
			showTitleFlag = bundle.getString("is_show_action_title");
		} else { // 从浏览器中跳转进来的
			// Reached when the intent has no extras, as with a VIEW intent from a browser; the
			// parameters are then read from the URI query.
			String action = getIntent().getAction();
			try {
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri uri = getIntent().getData();
					if (uri != null) {
						redirectUrl = uri
								.getQueryParameter("mtd_action_redirect_url");
						title = uri.getQueryParameter("mtd_action_title");
						showTitleFlag = uri
								.getQueryParameter("is_show_action_title");

					}
				}
			} catch (Exception e) {

			}
		}
		loadRedirectPage();
	}

	@SuppressLint("JavascriptInterface")
	private void initViews() {
		((CustomTitleBar) findViewById(R.id.titleBar))
				.setLeftImageOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						launchMainActivity();
					}
				});
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network instead of the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		progressBar = findViewById(R.id.webProgressbar);
		progressBar.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Scales the WebView's 0 to 100 onto the Activity's 0 to 10000 range, so 30
				// becomes 3000.
				NotificationWebviewActivity.this.setProgress(newProgress * 100);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}

		});

		// 点击链接在新的窗口中打开
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e("url:", url);
				// http and https links load in place; other URLs are passed unchanged to a DIAL
				// intent in a new task.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					NotificationWebviewActivity.this.findViewById(
							R.id.errorContainer).setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(url);
				} else {
					if (url.indexOf("") != -1) {
						Intent tel_intent = new Intent(
								"android.intent.action.DIAL", Uri.parse(url));
						tel_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(tel_intent);
					} else {
						Uri uri = Uri.parse(url);
						/* 主机地址 */
						String host = uri.getHost();
						/* 判断request_type,跳转到原生|全屏|广播 */
						if ("open_new_view".equals(host)) {
							Intent intent = new Intent(
									NotificationWebviewActivity.this,
									AgriExploreActivity.class);
							intent.putExtra("flag", "");
							intent.putExtra("share",
									uri.getQueryParameter("share"));
							intent.putExtra("title",
									uri.getQueryParameter("title"));
							intent.putExtra("url",
									uri.getQueryParameter("link"));
							intent.putExtra("help",
									uri.getQueryParameter("help"));
							intent.putExtra("share_link",
									uri.getQueryParameter("share_link"));
							intent.putExtra("help_link",
									uri.getQueryParameter("help_link"));
							intent.putExtra("share_title",
									uri.getQueryParameter("share_title"));
							NotificationWebviewActivity.this
									.startActivity(intent);
						} else if ("login".equals(host)) {
							Intent intent = new Intent(
									NotificationWebviewActivity.this,
									LoginActivity.class);
							// Uses the same request code as loadRedirectPage, so a successful
							// login started from a page link reloads the redirect page, not the
							// link.
							startActivityForResult(intent, loginRequestCode);
							//需要在登录成功后返回并重新加载的权限
						} else if ("go_back".equals(host)) {
							// 关闭当前页面
							finish();
						} else {
							initBaseWebView(url);
						}
					}
				}
				// Returning true keeps the WebView from navigating on its own; every load goes
				// through the branches above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
	}

	/**
	 * 加载重定向过来的链接
	 */
	private void loadRedirectPage() {

		// No stored user id means the page is not loaded and login starts instead. A cancelled
		// login leaves the screen empty, because onActivityResult reloads only on RESULT_OK.
		if(TextUtils.isEmpty(PrefsUtil.getString(NotificationWebviewActivity.this,
				"USER_PRIVATE_DATA",
				"USER_ID_KEY", ""))){
			Intent intent = new Intent(this,
					LoginActivity.class);
			startActivityForResult(intent, loginRequestCode);
			//需要在登录成功后返回并重新加载的权限
			return;
		}
		((CustomTitleBar) findViewById(R.id.titleBar)).setTitleTextView(title);
		
		// A null flag or any value other than "0" keeps the bar visible; for example,
		// is_show_action_title=1 or a missing key both show it.
		if ("0".equals(showTitleFlag)) {
			((CustomTitleBar) findViewById(R.id.titleBar))
					.setVisibility(View.GONE);
		} else {
			((CustomTitleBar) findViewById(R.id.titleBar))
					.setVisibility(View.VISIBLE);
		}

		LogUtil.e("redirect_url", title);

		// The retry button reruns the whole method, so the login check is repeated before the
		// network check.
		if (checkNetworkError(this))
			return;
		findViewById(R.id.errorContainer).setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		// All values are strings. user_id cannot be empty here because of the login guard at the
		// top; access_token falls back to an empty string.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("product_type", "8");
		hashMap.put("device_type", "0");
		hashMap.put("device_token", InitApp.deviceToken);
		hashMap.put("version", InitApp.APP_VERSION);
		hashMap.put("user_id", PrefsUtil.getString(
				NotificationWebviewActivity.this,
				"USER_PRIVATE_DATA",
				"USER_ID_KEY", ""));
		hashMap.put("access_token",
				PrefsUtil.getString(NotificationWebviewActivity.this,
						"USER_PRIVATE_DATA",
						"ACCESS_TOKEN_KEY", ""));

		String url = InitApp.buildSignedUrl(redirectUrl
				+ "?", hashMap, false);
		// 完整链接带有 access_token，只记录原始地址
		LogUtil.e("redirect_url", redirectUrl);
		// The network check above is the only gate before loading, so whatever buildSignedUrl
		// returns is loaded as is.
		webView.loadUrl(url);
	}

	/**
	 * 检查网络连接并提示
	 * 
	 * @param activity
	 * @return 是否网络异常
	 */
	private boolean checkNetworkError(Activity activity) {
		boolean isNetworkError = false;
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			webView.setVisibility(View.GONE);
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NotificationWebviewActivity.this.loadRedirectPage();
						}
					}, 3);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			isNetworkError = true;
		}
		return isNetworkError;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reached when a new intent is delivered to this running instance. The fields are replaced
		// and the page reloads, but getIntent still returns the first intent because setIntent is
		// not called.
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			redirectUrl = bundle.getString("mtd_action_redirect_url");
			title = bundle.getString("mtd_action_title");
			showTitleFlag = bundle.getString("is_show_action_title");
		} else {
			String action = intent.getAction();
			try {
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri uri = intent.getData();
					if (uri != null) {
						redirectUrl = uri
								.getQueryParameter("mtd_action_redirect_url");
						title = uri.getQueryParameter("mtd_action_title");
						showTitleFlag = uri
								.getQueryParameter("is_show_action_title");
					}
				}
			} catch (Exception e) {

			}
		}
		loadRedirectPage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never walks the WebView history here: it always closes the screen and brings the
		// launcher activity forward, and every other key reports that it was not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			launchMainActivity();
			return true;
		}

		return false;
	}

	/**
	 * 启动主界面
	 */
	private void launchMainActivity() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		// Builds an intent like a launcher tap on FirstActivity; REORDER_TO_FRONT brings an
		// existing instance forward instead of stacking a new one.
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(this, FirstActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login with this screen's request code reloads the page; a cancelled
		// one leaves it as it was.
		if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
			//登录成功
			loadRedirectPage();
		}
	}
}
