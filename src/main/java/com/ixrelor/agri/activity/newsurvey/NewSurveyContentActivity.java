/*
 * Shows one survey's plan as a web page in a WebView and handles the page's links natively.
 * onCreate sets the layout, then initWebView configures the WebView, reads surveyId, state and
 * title from the launching Intent, and hands a signed page URL to loadPage. loadPage either loads
 * that URL or, when offline, shows an error layout whose retry reloads it. The WebViewClient
 * intercepts every link the page follows. The share button in onClick builds a signed share URL
 * from the stored user id, and sends users without one to LoginActivity. loadSurveyDetail
 * separately fetches the survey's JSON detail and keeps its title and fee in fields.
 */
package com.ixrelor.agri.activity.newsurvey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.ShareActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.event.FinishEvent;

import java.util.HashMap;

import org.json.JSONObject;

public class NewSurveyContentActivity extends ShareActivity implements
		View.OnClickListener {

	private WebView webView;

	/**
	 * Bundle.getInt yields 0 when the key is absent, so a launch without these extras leaves both
	 * at 0.
	 */
	private int surveyId;
	private int state;

	private TextView backgroundView;
	private TextView purposeView;
	private TextView objectiveView;
	private TextView researchTimeView;

	private ProgressDialog progressDialog;

	/**
	 * Set only by loadSurveyDetail from single_fee; stays null until that request succeeds.
	 */
	private String singleFee;
	/**
	 * Starts as the Intent's title and is overwritten by a successful loadSurveyDetail; the share
	 * popup uses it as its text.
	 */
	private String title;

	private int retryCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initWebView, which looks up the WebView and progress bar in this layout.
		setContentView(R.layout.newsurvey_content_activity);
		initWebView();
		initSharePop();
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);

		// 打开页面时， 自适应屏幕
		settings.setSupportZoom(true);// 支持缩放
		settings.setBuiltInZoomControls(true);// 设置出现缩放工具
		// Together with overview mode, this lays the page out at its own viewport width and zooms
		// out to fit the screen; applyOfflineSettings switches both off when there is no network.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity.setProgress takes 0 to 10000, so the WebView's 0 to 100 is scaled by
				// 100, e.g. 45 becomes 4500.
				setProgress(newProgress * 100);
				// The bar is hidden only on reaching 100; loadPage makes it visible again before
				// each load.
				if (newProgress == 100) {
					findViewById(R.id.webProgressbar).setVisibility(View.GONE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("mtd://login")) {
					Intent intent = new Intent(NewSurveyContentActivity.this,
							LoginActivity.class);
					// Opens login with request code 2222 so a result can come back to this
					// activity.
					startActivityForResult(intent, 2222);
				} else if (url.contains("")) {
					NewSurveyContentActivity.this.finish();
				} else if (url.contains("")) {
					EventBus.getDefault().post(new FinishEvent());
				} else if (url.contains("mtd://share")) {
					try {
						if (!"".equalsIgnoreCase(PrefsUtil.getString(
								NewSurveyContentActivity.this,
								"USER_PRIVATE_DATA",
								"USER_ID_KEY", ""))) {
							HashMap<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put(
									"user_id",
									PrefsUtil.getString(NewSurveyContentActivity.this,
											"USER_PRIVATE_DATA",
											"USER_ID_KEY", ""));
							paramsMap.put("research_id", surveyId + "");
							paramsMap.put("product_type",
									"8");
							paramsMap.put("version", InitApp.APP_VERSION);
							String builtUrl = InitApp.buildSignedUrlTertiary(
									"http://mapi.example/integral/share/surveyindex?", paramsMap,
									true);
							openSharePop(
									getWindow().getDecorView(),
									title + "",
									title,
									builtUrl,
									builtUrl,
									"",
									surveyId + "");
						} else {
							Intent intent = new Intent(
									NewSurveyContentActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
					}

				} else if (url.contains("mtd://enroll")) {
					if (!((InitApp) getApplication()).isLoggedIn()) {
						Intent intent = new Intent(
								NewSurveyContentActivity.this,
								LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.stay_screen);
					} else {
						Intent intent = new Intent(
								NewSurveyContentActivity.this,
								OnLineCommitActivity.class);
						intent.putExtra("surveyId", surveyId);
						intent.putExtra("singleFree", singleFee);
						startActivity(intent);
						finish();

					}
				} else {
					Uri.parse(url).getHost();
				}
				// Returning true for every URL means the WebView never navigates on its own; each
				// link the page follows ends in one of the branches above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		// Consume long presses so no context menu appears
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// Without extras no page is loaded and surveyId, state and title keep their defaults.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			surveyId = bundle.getInt("surveyId");
			state = bundle.getInt("state");
			title = bundle.getString("title");
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("product_type", "8");
			paramsMap.put("device_type", "0");
			paramsMap.put("version", InitApp.APP_VERSION);
			paramsMap.put("research_id", surveyId + "");
			paramsMap.put("state", state + "");
			// The plan page receives the survey id and state as query parameters, signed together
			// with the product, device and version values.
			String builtUrl = InitApp.buildSignedUrl(
					"http://mapi.example/MTD_Common_Static/VisitingResearch/plan.html?", paramsMap, true);
			loadPage(builtUrl);
		}
	}

	@Override
	protected Context getPageContext() {
		return NewSurveyContentActivity.this;
	}

	@Override
	protected String getPageName() {
		return "";
	}

	private void loadPage(final String url) {
		// applyOfflineSettings both tests connectivity and, when offline, changes the layout
		// settings, so the check has a side effect.
		if (!applyOfflineSettings()) {
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		} else {
			findViewById(R.id.webProgressbar).setVisibility(View.GONE);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			// The click listener keeps the same URL, so a retry asks the WebView for exactly the
			// page that could not load.
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							webView.loadUrl(url);
						}
					}, 3);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps one entry back through the WebView's history; only when there is
			// none does the activity close with the slide-out animation.
			if (webView.canGoBackOrForward(-1)) {
				webView.goBackOrForward(-1);
			} else {
				finish();
				overridePendingTransition(R.anim.stay_screen,
						R.anim.out_to_right);
			}
			// Returning true consumes Back so the default finish does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backImage) {
			finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
		} else if (v.getId() == R.id.homeSurveyIv) {
			EventBus.getDefault().post(new FinishEvent());
		} else if (v.getId() == R.id.shareSurveyIv) {
			try {
				// A stored user id counts as logged in; only then is the share URL built with that
				// id, otherwise the login screen opens.
				if (!"".equalsIgnoreCase(PrefsUtil.getString(
						NewSurveyContentActivity.this,
						"USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put(
							"user_id",
							PrefsUtil.getString(NewSurveyContentActivity.this,
									"USER_PRIVATE_DATA",
									"USER_ID_KEY", ""));
					paramsMap.put("research_id", surveyId + "");
					paramsMap.put("product_type", "8");
					paramsMap.put("version", InitApp.APP_VERSION);
					String builtUrl = InitApp.buildSignedUrlTertiary(
							"http://mapi.example/integral/share/surveyindex?", paramsMap, true);
					// Concatenating with an empty string turns a null title into the text null for
					// the first argument, while the second receives title unchanged.
					openSharePop(getWindow().getDecorView(), title + "", title,
							builtUrl, builtUrl, "", surveyId + "");
				} else {
					Intent intent = new Intent(NewSurveyContentActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			} catch (Exception e) {
			}

		}
	}

	public void loadSurveyDetail() {
		// Offline, only a toast is shown and no request is queued.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			try {
				ToastUtil.show("当前无网络连接，请稍后重试", this);
			} catch (Exception e) {
			}
		}else{
			// The dialog is shown before the request is queued and both the success and error
			// listeners dismiss it.
			progressDialog = new ProgressDialog(NewSurveyContentActivity.this);
			progressDialog.setMessage("请稍候，正在加载中...");
			if (progressDialog != null) {
				progressDialog.show();
			}
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("product_type", "8");
			paramMap.put("device_type", "0");
			paramMap.put("version", InitApp.APP_VERSION);
			paramMap.put("research_id", surveyId + "");
			String builtUrl = InitApp.buildSignedUrl("http://mapi.example/research/1.0/getresearchdetail?",
					paramMap, true);
			StringRequest stringRequest = new StringRequest(Request.Method.GET, builtUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
							try {
								JSONObject json = new JSONObject(response);
								// A code of "0" marks success; a missing code makes getString
								// throw, which the catch below only logs.
								if ("0"
										.equalsIgnoreCase(json
												.getString("code"))) {
									JSONObject information = json
											.optJSONObject("info");
									int state = information.optInt("state");


									// The web page shows the details; this layout binds no text views for them.
									if (backgroundView != null && !TextUtils.isEmpty(information
											.optString("background"))) {
										backgroundView.setText(Html.fromHtml(information
												.optString("background")));
									}
									if (purposeView != null && !TextUtils.isEmpty(information
											.optString("purpose"))) {
										purposeView.setText(Html.fromHtml(information
												.optString("purpose")));
									}
									if (objectiveView != null && !TextUtils.isEmpty(information
											.optString("obj"))) {
										objectiveView.setText(Html.fromHtml(information
												.optString("obj")));
									}
									if (researchTimeView != null && !TextUtils.isEmpty(information
											.optString("research_time"))) {
										researchTimeView.setText(Html.fromHtml(information
												.optString(
														"research_time")));
									}
									// optString and optInt fall back to empty text and 0, so a
									// missing single_fee becomes the string 0.
									title = information.optString("title");
									singleFee = information.optInt("single_fee") + "";
								} else {
									// getString throws when msg is absent, so that response ends
									// in the catch without a toast.
									String msg = json.getString("msg");
									ToastUtil.show(
											TextUtils.isEmpty(msg) ? "" : msg,
											NewSurveyContentActivity.this);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							// A timeout gets the network-quality message from resources; every
							// other Volley error gets the generic server message.
							if (error instanceof com.android.volley.TimeoutError) {
								ToastUtil.show(
										getResources().getString(
												R.string.net_notgood_text),
										NewSurveyContentActivity.this);
							} else {
								try {
									ToastUtil.show("服务器开小差了，请稍后再试",NewSurveyContentActivity.this);
								} catch (Exception e) {
								}
							}
						}
					});
			((InitApp) getApplication()).addDefaultRequest(stringRequest);
		}
	}

	// Returns true when offline, after switching off the wide-viewport layout
	private boolean applyOfflineSettings() {
		boolean applied = false;
		if (!NetworkUtil.isNetworkAvailable(this)) {
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			applied = true;
		}
		return applied;
	}

}
