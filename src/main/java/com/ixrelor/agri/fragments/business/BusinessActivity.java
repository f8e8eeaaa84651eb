/*
 * Hosts a web page in a WebView and turns the page's custom-scheme links into native navigation.
 * onCreate reads the url, title and navigation-bar flag extras and registers for EventBus events.
 * It then builds the WebView and error views and loads the page through reloadPage, so an offline
 * device sees the error layout instead. Links with http or https load in place, tel links open the
 * dialer, and any other scheme is dispatched on its host. A DataRefreshEvent rebuilds the current
 * url with fresh signed request parameters and reloads it, and one titled page may first show an
 * account-expiry dialog.
 */
package com.ixrelor.agri.fragments.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.ShareActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.MarketReferenceActivity;
import com.ixrelor.agri.activity.newsurvey.OnLineCommitActivity;
import com.ixrelor.agri.activity.research.RechargeActivity;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.DataRefreshEvent;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.view.CustomTitleBar;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Calls several inherited helpers, including initSharePop, openSharePop, getUserLogin,
 * getUrlParams, getNetworkRequestHashMap and clearUserCache, none of which is defined here.
 */
public class BusinessActivity extends ShareActivity {

	/**
	 * Page address from the "url" extra; onEvent replaces it with a re-signed version, so later
	 * reloads use the refreshed parameters.
	 */
	private String url = "";
	private String title = "";

	/**
	 * Only "0" runs the title bar setup in setupWebView; the default "1", any other value, and
	 * null from a missing query parameter on a nested launch all skip it.
	 */
	private String navigationBarFlag = "1";
	private WebView webView;
	private View progressBar;
	private RelativeLayout errorLayout;
	private ImageView errorImageView;
	private TextView detailTextView;
	private TextView errorTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_item);
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and this call would then throw.
		url = getIntent().getExtras().getString("url");

		Log.e("researchUrl", url);

		if (getIntent().hasExtra("title")) {
			title = getIntent().getExtras().getString("title");

			// The expiry check runs only for this exact title, a logged-in user, and a stored show
			// flag still at "0"; the dialog's close button stores "1" when its box is ticked,
			// which stops the check on later launches.
			if ("商讯供求".equals(title) && this.getUserLogin() && "0".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "RESEARCH_BUSINESS_SHOW_KEY", "0"))) {
				//检查是否快过期
				checkAndShowExpiryDialog();
			}
		}

		if (getIntent().hasExtra("kWebViewShouldHideNavigationBar")) {
			navigationBarFlag = getIntent().getExtras().getString("kWebViewShouldHideNavigationBar");
		}
		// Registration errors are swallowed so the page still loads; onDestroy unregisters without
		// such a guard.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {

		}
		// Order matters: reloadPage touches webView, progressBar and the error views, so both
		// setup methods must run before it.
		setupWebView();
		initErrorViews();
		reloadPage();
		initSharePop();
	}

	private void setupWebView() {
		// The listener for index -1 only finishes; the one for index 6, which shows the home icon,
		// also posts FinishEvent so other subscribers can close as well.
		if ("0".equals(navigationBarFlag)) {
			((CustomTitleBar) findViewById(R.id.titleBar)).setVisibility(View.VISIBLE);
			((CustomTitleBar) findViewById(R.id.titleBar)).setTitleTextView(title);

			((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(-1, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

			((CustomTitleBar) findViewById(R.id.titleBar)).setSixIV(R.drawable.icon_home);
			((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(6, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
					EventBus.getDefault().post(new FinishEvent());
				}
			});
		}
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// With LOAD_NO_CACHE, every load and reload fetches from the network instead of reusing
		// cached content.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		progressBar = findViewById(R.id.webProgressbar);
		progressBar.setVisibility(View.VISIBLE);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Activity.setProgress takes 0..10000 while the WebView reports 0..100, so the
				// value is scaled by 100; for example, 45 becomes 4500.
				setProgress(progress * 100);
				// The bar hides at 100 and reappears when a later navigation restarts progress
				// below 100.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			// Always returns true, so the WebView never navigates by itself: web links are loaded
			// explicitly, and every other scheme is handled natively or ignored when its host is
			// unknown.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("businessUrl", url);
				if (url.startsWith("http://") || url.startsWith("https://")) {
					errorLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(url);
				} else if (url.indexOf("tel:") != -1) {
					Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse(url));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(phoneIntent);
				} else {
					Uri uri = Uri.parse(url);
					String node = uri.getHost();

					if ("login".equals(node)) {
						Intent intent = new Intent(BusinessActivity.this, LoginActivity.class);
						startActivity(intent);
					} else if ("open_new_view".equals(node)) {
						if ("行情参考".equals(uri.getQueryParameter("title"))) {
							Intent intent = new Intent(BusinessActivity.this, MarketReferenceActivity.class);
							startActivity(intent);
						} else {
							// Opens a nested copy of this activity, which takes its title, url and
							// bar flag from this link's query parameters.
							Intent intent = new Intent(BusinessActivity.this, BusinessActivity.class);
							intent.putExtra("title", uri.getQueryParameter("title"));
							intent.putExtra("url", uri.getQueryParameter("link"));
							intent.putExtra("kWebViewShouldHideNavigationBar", uri.getQueryParameter("kWebViewShouldHideNavigationBar"));
							startActivity(intent);
						}
					} else if ("goMarketReference".equals(node)) {
						uri.getQueryParameter("title");
						Intent intent = new Intent(BusinessActivity.this, MarketReferenceActivity.class);
						startActivity(intent);
					} else if ("login_another_device".equals(node)) {
						// The left button logs out locally by clearing cookies and the cached
						// user, then posts DataRefreshEvent before finishing; EventBus delivers it
						// synchronously, so this activity's onEvent also runs first. The right
						// button opens login instead.
						InitApp.showStyledDialog(BusinessActivity.this, "您的账号已在其他设备登录", "", "取消", "重新登录", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();

								CookieManager.getInstance().removeAllCookie();
								clearUserCache(BusinessActivity.this);
								EventBus.getDefault().post(new DataRefreshEvent());
								finish();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();

								Intent intent = new Intent(BusinessActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}
						}, null, false);
					} else if ("go_back".equals(node)) {
						finish();
					} else if ("go_home".equals(node)) {
						finish();
						EventBus.getDefault().post(new FinishEvent());
					} else if ("go_recharge".equals(node)) {
						Intent intent = new Intent(BusinessActivity.this, RechargeActivity.class);
						// Maps the recharge parameter to a source extra; any other value starts
						// RechargeActivity with no source.
						if ("guess".equals(uri.getQueryParameter("recharge"))) {
							intent.putExtra("source", "ac");
						} else if ("sxgq".equals(uri.getQueryParameter("recharge"))) {
							intent.putExtra("source", "aa");
						} else if ("contacts".equals(uri.getQueryParameter("recharge"))) {
							intent.putExtra("source", "ab");
						}
						startActivity(intent);
					} else if ("share".equals(node)) {
						try {
							// An empty stored user id counts as logged out and goes to login
							// instead of sharing. Exceptions anywhere in this block are swallowed,
							// so a malformed share link does nothing.
							if ("".equalsIgnoreCase(PrefsUtil.getString(BusinessActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
								Intent intent = new Intent(BusinessActivity.this, LoginActivity.class);
								startActivity(intent);
							} else {
								final String share_title = uri.getQueryParameter("share_title");
								Uri shareUri = Uri.parse(uri.getQueryParameter("share_link"));
								// The variable named share_link holds info_type: "1" shares a
								// survey whose research_id is read from inside the share_link URL,
								// "3" a guess whose info_id is a direct parameter, and other types
								// do nothing.
								String share_link = uri.getQueryParameter("info_type");
								String requestUrl = "";
								HashMap<String, String> valueMap = new HashMap<String, String>();
								valueMap.put("user_id", PrefsUtil.getString(BusinessActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
								valueMap.put("product_type", "8");
								valueMap.put("version", InitApp.APP_VERSION);
								if ("1".equals(share_link)) {// 调研
									requestUrl = "http://mapi.portal.example/integral/share/surveyindex?";
									final String id = shareUri.getQueryParameter("research_id");
									valueMap.put("research_id", id);
									requestUrl = InitApp.buildSignedUrlTertiary(requestUrl, valueMap, true);
									openSharePop(getWindow().getDecorView(), share_title + "[示例走访调研]", share_title, requestUrl, requestUrl, "e", id + "");
								} else if ("3".equals(share_link)) {// 行情竞猜
									requestUrl = "http://mapi.portal.example/integral/share/guess?";
									final String id = uri.getQueryParameter("info_id");
									valueMap.put("id", id);
									Log.e("info_id", id);
									requestUrl = InitApp.buildSignedUrlTertiary(requestUrl, valueMap, true);
									openSharePop(getWindow().getDecorView(), share_title + "[示例走访调研]", share_title, requestUrl, requestUrl, "g", id + "");
								}
							}
						} catch (Exception e) {

						}

					} else if ("enroll".equals(node)) {
						StatService.onEvent(BusinessActivity.this, "diaoyan_lijibaoming", "最新调研-立即报名");
						// Logged-out users go to login; logged-in users open the commit screen
						// with the survey id and fee, and this page finishes.
						if (!((InitApp) getApplication()).isLoggedIn()) {
							Intent intent = new Intent(BusinessActivity.this, LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
						} else {
							Intent intent = new Intent(BusinessActivity.this, OnLineCommitActivity.class);
							String surveyId = uri.getQueryParameter("research_id");
							String singleFree = uri.getQueryParameter("single_fee");
							intent.putExtra("surveyId", surveyId);
							intent.putExtra("singleFree", singleFree);
							startActivity(intent);
							finish();
						}
					}
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	private void initErrorViews() {
		errorLayout = (RelativeLayout) findViewById(R.id.layoutError);
		errorImageView = (ImageView) errorLayout.findViewById(R.id.errorImageView);
		detailTextView = (TextView) errorLayout.findViewById(R.id.detailTextView);
		errorTextView = (TextView) errorLayout.findViewById(R.id.errorTextView);
		// Tapping the error text retries through reloadPage, which checks connectivity again
		// first.
		errorTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reloadPage();
			}
		});

	}

	/**
	 * Stops after showing the offline state when there is no network; otherwise it probes and
	 * loads url.
	 */
	private void reloadPage() {
		if (!showNoNetworkIfOffline(BusinessActivity.this))
			loadUrlIfOnline(webView, url);
	}

	/**
	 * Returns true when offline, after switching to the error layout and hiding the WebView and
	 * progress bar; returns false without touching any view when a network is available.
	 */
	private boolean showNoNetworkIfOffline(Activity activity) {
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			errorImageView.setImageResource(R.drawable.no_network_error);
			detailTextView.setText("没有连接网络");
			errorTextView.setText("请连接之后,点击屏幕刷新");
			progressBar.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	// Probes the URL in the background, then shows and loads it whatever the response code.
	private void loadUrlIfOnline(final WebView webView, final String url) {
		// A null or empty url loads nothing, and the progress bar made visible in setupWebView
		// stays shown.
		if (url != null && !url.equals("")) {
			new AsyncTask<String, Void, Integer>() {

				@Override
				protected Integer doInBackground(String... params) {
					return fetchResponseCode(params);
				}

				@Override
				protected void onPostExecute(Integer result) {
					applyResponse(result);
				}

				protected Integer fetchResponseCode(String... params) {
					// Stays -1 when opening the connection or reading the code throws; the finally
					// block disconnects in every case.
					int result = -1;
					HttpURLConnection urlc = null;
					try {
						urlc = (HttpURLConnection) new URL(params[0]).openConnection();
						result = urlc.getResponseCode();
					} catch (Exception e) {

					} finally {
						if (urlc != null) {
							urlc.disconnect();
						}
					}
					return result;
				}

				// Runs on the UI thread through onPostExecute, so it may change views; it loads
				// the url captured as a parameter, not the field.
				protected void applyResponse(Integer responseCode) {
					errorLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(url);
				}
			}.execute(url);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the offline display on each resume without reloading; recovery happens when the
		// user taps the error text.
		if (!NetworkUtil.isNetworkAvailable(BusinessActivity.this)) {
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			errorImageView.setImageResource(R.drawable.no_network_error);
			detailTextView.setText("没有连接网络");
			errorTextView.setText("请连接之后,点击屏幕刷新");
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected Context getPageContext() {
		return null;
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Skips the plan page. Otherwise it splits url at the first '?' and merges its query
	 * parameters with fresh request parameters, then re-signs the url and reloads it. If both maps
	 * hold a key, the fresh value wins because it is put last.
	 */
	public void onEvent(DataRefreshEvent event) {
		if (!url.contains("http://mapi.portal.example/MTD_Common_Static/VisitingResearch/plan.html?")) {
			int queryStart = url.indexOf("?");
			// Without a '?', the whole url is the base; for ".../a.html?x=1" the base is
			// ".../a.html", and "?" is appended back before signing.
			String orginalUrl = queryStart >= 0 ? url.substring(0, queryStart) : url;
			HashMap<String, String> urlMap = getUrlParams(url);
			HashMap<String, String> hashMap = getNetworkRequestHashMap();
			for (String key : hashMap.keySet()) {
				urlMap.put(key, hashMap.get(key));
			}
			url = InitApp.buildSignedUrl(orginalUrl + "?", urlMap, true);
			webView.loadUrl(url);
			Log.e("mainUrl", url);
		}
	}

	private void checkAndShowExpiryDialog(){
		// Offline devices skip the check entirely: no request, no dialog, nothing stored.
		if (NetworkUtil.isNetworkAvailable(this)) {
			String accountUrl = "";
			try {
				HashMap<String, String> paramsMap = getNetworkRequestHashMap();
				paramsMap.put("per_page", "20");
				paramsMap.put("page", "0");
				paramsMap.put("with_log", "1");
				paramsMap.put("with_exprie", "1");
				// Requests page 0 with 20 per page, including log and expiry, with the user id in
				// the path; if building throws, accountUrl stays empty and the request is still
				// queued.
				accountUrl = InitApp.buildSignedUrl(String.format(" http://mapi.portal.example/research/1.0/api/account/%s?", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "")), paramsMap, true);
				LogUtil.e("accountUrl", accountUrl);
			} catch (Exception e) {
			}
			PriorityRequest accountRequest = new PriorityRequest(Request.Method.GET, accountUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					LogUtil.e("accountRE", response);
					try {
						JSONObject result = new JSONObject(response);
						// The dialog appears only when code is "0" and info.exprie_dt is
						// non-empty; JSON errors are printed and otherwise ignored.
						if (result.getString("code").equalsIgnoreCase("0")) {
							if(!TextUtils.isEmpty(result.getJSONObject("info").getString("exprie_dt"))){
								final Dialog dialog = new Dialog(BusinessActivity.this, R.style.CommonDialog1);
								View contentView = LayoutInflater.from(BusinessActivity.this).inflate(R.layout.dialog_re_spec, null);
								TextView textView = (TextView) contentView.findViewById(R.id.tv_message);

								final ImageView id_choose = (ImageView) contentView.findViewById(R.id.iv_choose);
								// The tag holds the checkbox state as "0" or "1"; each tap flips
								// both the tag and its icon.
								id_choose.setTag("0");

								textView.setText("1、金币截止日期:" + result.getJSONObject("info").getString("exprie_dt") + "\n2、您通过每日抽奖所得金币,行情竞猜所得金币、分享所得金币等均可无限期使用，仅平台上线时赠送您的金币到期后清零。");
								((TextView) contentView.findViewById(R.id.tv_close)).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Only a ticked box stores the opt-out; closing without
										// ticking lets the dialog show again on the next
										// qualifying launch.
										if("1".equals(id_choose.getTag())){
											PrefsUtil.putString(BusinessActivity.this, "USER_PRIVATE_DATA", "RESEARCH_BUSINESS_SHOW_KEY", "1");
										}
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
									}
								});
								id_choose.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if("0".equals(id_choose.getTag())){
											id_choose.setImageResource(R.drawable.ic_light);
											id_choose.setTag("1");
										}else{
											id_choose.setImageResource(R.drawable.ic_unchoose);
											id_choose.setTag("0");
										}
									}
								});
								dialog.setContentView(contentView);
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				// Network errors are ignored, so no dialog appears and the stored flag is
				// unchanged.
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});
			((InitApp) getApplication()).addDefaultRequest(accountRequest);
		}
	}

}
