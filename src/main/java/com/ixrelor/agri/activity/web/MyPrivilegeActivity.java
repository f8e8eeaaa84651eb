/*
 * Hosts a WebView that shows the integral sharing page. onCreate reads the optional titleFlag
 * extra, registers with EventBus and configures the view, then loads either the share index page
 * or, when titleFlag is set, the user's share list. Each load passes a network check and then an
 * AsyncTask that fetches the HTTP status off the main thread; on the UI thread it decides whether
 * to load the page or show the error layout, whose retry button reruns loadShareUrl. Link clicks
 * are intercepted: http and https links reload in place and other schemes become intents. The
 * EventBus registration made in onCreate is released in onDestroy, and a ShareEvent closes the
 * screen.
 */
package com.ixrelor.agri.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.greenrobot.event.EventBus;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.FullScreenActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.event.CollectPriceEvent;
import com.ixrelor.agri.event.ReloginEvent;
import com.ixrelor.agri.event.ShareEvent;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.CustomTitleBar;
import com.meltalia.integral.mymodule.app2.activity.IntegralNewMainActivity;
import com.umeng.socialize.UMShareAPI;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 我的特权界面
 */
public class MyPrivilegeActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView;
	/**
	 * Empty on the top-level screen and "1" on the copy opened from title bar button 7; it decides
	 * both which page loads and what that button does.
	 */
	private String titleFlag = "";
	private View progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprivilege);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getString returns null when the key is absent, and every test of this field goes
			// through TextUtils.isEmpty, which treats null as empty.
			titleFlag = bundle.getString("titleFlag"); // 我分享的文章
		}

		// Registration errors are swallowed so the screen still opens; onDestroy unregisters
		// without checking whether registration succeeded.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {

		}
		// initViews must run first because the error path of loadPageIfOnline uses webView and
		// progressBar.
		initViews();
		loadPageIfOnline();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initViews() {
		((CustomTitleBar) findViewById(R.id.loginTitleBar))
				.setBtnOnClickListener(-1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 点击只显示赚积分界面按钮
		if (!TextUtils.isEmpty(titleFlag))
			((CustomTitleBar) findViewById(R.id.loginTitleBar))
					.setSevenTextView("");
		// 点击赚积分
		((CustomTitleBar) findViewById(R.id.loginTitleBar))
				.setBtnOnClickListener(7, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On the flagged copy this button just closes the screen. On the top-level
						// screen it opens a second copy of this activity with titleFlag "1", which
						// loads the share list instead of the index.
						if (!TextUtils.isEmpty(titleFlag)) {
							finish();
						} else {
							Intent intent = new Intent(MyPrivilegeActivity.this,
									MyPrivilegeActivity.class);
							intent.putExtra("titleFlag", "1");
							startActivity(intent);
						}
					}
				});
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		// JavaScript, file access and the app-cache, DOM and database storage APIs are all enabled
		// so the hosted pages can run scripts and keep local state.
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		// 支持缓存
		settings.setAppCacheEnabled(true);
		// 开启 DOM storage API 功能
		settings.setDomStorageEnabled(true);
		// 开启 database storage API 功能
		settings.setDatabaseEnabled(true);

		progressBar = findViewById(R.id.webProgressbar);
		// The bar is shown before any load starts; onProgressChanged hides it once a page reaches
		// 100.
		progressBar.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView reports progress from 0 to 100, while the Activity progress scale runs
				// to 10000, so 45 becomes 4500.
				MyPrivilegeActivity.this.setProgress(newProgress * 100);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					// Shows the bar again when a new navigation starts after an earlier page had
					// reached 100 and hidden it.
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});

		// 点击链接在新的窗口中打开
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http and https links load in this same WebView, and the error layout is cleared
				// first in case an earlier check had shown it.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					findViewById(R.id.errorContainer).setVisibility(View.GONE);
					MyPrivilegeActivity.this.webView
							.setVisibility(View.VISIBLE);
					MyPrivilegeActivity.this.webView.loadUrl(url);
				} else {
					if (url.indexOf("") != -1) {
						// The URL is passed unchanged to a DIAL intent, so a tel: link opens the
						// dialer prefilled with its number.
						Intent tel_intent = new Intent(
								"android.intent.action.DIAL", Uri.parse(url));
						tel_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(tel_intent);
					} else {
						Uri uri = Uri.parse(url);
						/* 主机地址 */
						String host = uri.getHost();

						String link = uri.getQueryParameter("url_link");

						String name = "";
						/* 判断request_type,跳转到原生|全屏|广播 */
						if ("open_new_view".equals(host)) {
							Intent intent = new Intent(MyPrivilegeActivity.this,
									MyPrivilegeActivity.class);
							intent.putExtra("flag", "");
							intent.putExtra("share",
									uri.getQueryParameter("share"));
							intent.putExtra("share_title",
									uri.getQueryParameter("share_title"));
							intent.putExtra("title",
									uri.getQueryParameter("title"));
							if ("".equals(uri.getQueryParameter("title"))) {
								intent.putExtra("url", uri
										.getQueryParameter("link")+"&device_from=0");
							} else {
								if ("".equals(uri.getQueryParameter("title"))) {
									intent.putExtra("flag", "aboutLink");
									intent.putExtra("url", uri.getQueryParameter("link"));
								}else{
									intent.putExtra("url", uri.getQueryParameter("link"));									
								}
							}
							intent.putExtra("help",
									uri.getQueryParameter("help"));
							intent.putExtra("new_window",
									uri.getQueryParameter("new_window"));
							intent.putExtra("share_link",
									uri.getQueryParameter("share_link"));
							intent.putExtra("help_link",
									uri.getQueryParameter("help_link"));
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.stay_screen);
						} else if ("share".equals(host)) {
							hideKeyboard();
							com.umeng.a.a_2.a(MyPrivilegeActivity.this, "", "",
									"", "", "", "");
							com.umeng.a.a_2.b(
									uri.getQueryParameter("share_title"),
									uri.getQueryParameter("share_content"),
									uri.getQueryParameter("share_link"),
									R.mipmap.ic_launcher);

						} else {
							if ("play_video".equals(host)) {
								// The video parameter is URL-decoded as UTF-8 before it goes to
								// FullScreenActivity. If decoding throws, control falls through to
								// the generic launch below.
								try {
									startActivity(new Intent(
											MyPrivilegeActivity.this,
											FullScreenActivity.class).putExtra(
											"url",
											URLDecoder.decode(
													uri.getQueryParameter("video"),
													"utf-8")));
									return true;
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else {
								if ("login".equals(host)) {
									Intent intent = new Intent(
											MyPrivilegeActivity.this,
											LoginActivity.class);
									startActivity(intent);
									return true;
								} else if ("go_back".equals(host)) {
									finish();
									return true;
								} else if ("collect_price".equals(host)) {
									EventBus.getDefault()
											.post(new CollectPriceEvent());
									return true;
								} else if ("integral".equals(host)) {
									startActivity(new Intent(MyPrivilegeActivity.this,
											IntegralNewMainActivity.class));
									finish();
									return true;
								} else if ("go_share".equals(host)) {
									EventBus.getDefault().post(new ShareEvent());
									finish();
									return true;
								} else if ("back_relogin".equals(host)) {
									EventBus.getDefault().post(new ReloginEvent());
									finish();
									return true;
								}
								// Hosts not matched above open another copy of this activity, with
								// the name parameter as title, url_link as url and the host as
								// flag.
								name = uri.getQueryParameter("name");
							}
							Intent intent = new Intent(MyPrivilegeActivity.this,
									MyPrivilegeActivity.class);
							intent.putExtra("title", name);
							intent.putExtra("url", link);
							intent.putExtra("flag", host);
							startActivity(intent);
						}
					}
				}
				// Returning true tells the WebView the app has handled the URL, so the WebView
				// never navigates on its own.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

		});

		// 禁用webview长按事件
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			// Consuming the long click keeps the WebView from starting its own long-press
			// handling, such as text selection.
			@Override
			public boolean onLongClick(View v) {
				// do nothing
				return true;
			}
		});
	}

	/**
	 * 分享文章
	 */
	private void loadShareUrl() {
		// Also runs when the retry button is tapped, so a retry made while still offline just
		// redraws the error layout.
		if (checkNetworkError(this))
			return;
		findViewById(R.id.errorContainer).setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		String userId = PrefsUtil.getString(this,
				"USER_PRIVATE_DATA", "USER_ID_KEY", "");
		String userName = PrefsUtil.getString(this,
				"USER_PRIVATE_DATA", "USER_NAME_KEY", "");
		String url;
		// An empty titleFlag selects the share index. Otherwise the share list is requested with
		// the stored user id and name, each of which falls back to an empty string when nothing is
		// saved.
		if (TextUtils.isEmpty(titleFlag)) {
			url = "https://mapi.shareportal.example/integral/share_agri/share_index.html";
		} else {
			url = String
					.format("https://mapi.shareportal.example/integral/share_agri/share_list.html?user_id=%s&user_name=%s",
							userId, userName);
		}
		loadUrlWithCheck(webView, url);
	}

	private void loadPageIfOnline() {

		if (checkNetworkError(this))
			return;
		loadShareUrl();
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
			// The third argument differs by case: 3 here, 1 for a 404, and 0 for server errors or
			// an empty URL.
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadShareUrl();
						}
					}, 3);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			isNetworkError = true;
		}
		return isNetworkError;
	}

	@SuppressLint("JavascriptInterface")
	private void loadUrlWithCheck(final WebView webView, final String url) {
		// A null or empty URL skips the status probe and shows the error layout at once.
		if (url == null || url.equals("")) {
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadShareUrl();
						}
					}, 0);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			return;
		}

		AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				return checkStatus(params);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// onPostExecute runs on the UI thread, so handleStatus may change view visibility.
				handleStatus(result);
			}

			protected Integer checkStatus(String... params) {
				// This runs on a background thread because opening the connection blocks. Any
				// exception, such as a malformed URL or an unreachable host, leaves the result at
				// -1.
				int responseCode = -1;
				try {
					HttpURLConnection huc = (HttpURLConnection) new URL(
							params[0]).openConnection();
					responseCode = huc.getResponseCode();
				} catch (Exception e) {
				}
				return responseCode;
			}

			protected void handleStatus(Integer responseCode) {
				// Only a 404 hides the WebView; 500 and 502 show the error layout but leave the
				// WebView's visibility unchanged.
				if (responseCode == 404) {
					showErrorLayout(findViewById(R.id.errorContainer),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									loadShareUrl();
								}
							}, 1);
					findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				} else if (responseCode == 200) {
					// After a 200, the progress bar is hidden later by onProgressChanged when the
					// page reaches 100.
					webView.loadUrl(url);
				} else if (responseCode == 502 || responseCode == 500) {
					showErrorLayout(findViewById(R.id.errorContainer),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									loadShareUrl();
								}
							}, 0);
					findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				} else {
					// Any other code, including -1 from a failed probe, still loads the URL and
					// hides the progress bar at once.
					webView.loadUrl(url);
					progressBar.setVisibility(View.GONE);
				}
			}
		};
		// A page that loads is requested twice: once by this probe and again by the WebView.
		task.execute(url);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Forwards the result to the Umeng share SDK so the share flows it started can
			// complete; any exception is dropped.
			UMShareAPI.get(this).onActivityResult(requestCode,
					resultCode, data);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the WebView history first and closes the screen only when there
			// is nothing left to go back to.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "";
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the decor view's window token so the keyboard is hidden whichever view has focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * EventBus calls this for every ShareEvent posted while this copy is registered, including the
	 * one this screen posts for go_share, so each registered copy of this activity closes.
	 */
	public void onEvent(ShareEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
