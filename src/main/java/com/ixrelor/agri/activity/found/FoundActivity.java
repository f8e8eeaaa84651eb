/*
 * Shows a discovery page in a WebView, loading a signed URL only after checking the network and
 * probing the server's status code. onCreate sets up the title bar and WebView, then the error
 * panel, then starts the load. That order matters because the no-network and status handlers write
 * to the error views. A background request fetches only the HTTP status, and the main thread then
 * loads the page, shows a not-found panel, or shows a server-error panel whose text can be tapped
 * to retry. Links clicked inside the page never navigate on their own: web links reload in place,
 * tel links open the dialer, and some custom hosts start other screens.
 */
package com.ixrelor.agri.activity.found;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.GoodNewsActivity;
import com.ixrelor.agri.activity.web.AgriExploreActivity;
import com.ixrelor.agri.activity.web.WebviewNewViewActivity;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.db.NetworkUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class FoundActivity extends BaseActivity {

	private WebView webView;
	private View progressBar;

	private RelativeLayout errorLayout;
	private ImageView errorImage;
	private TextView detailText;
	private TextView errorText;

	private String currentUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_found);
		initViews();
		initErrorViews();
		loadFoundPage();
	}

	private void initViews() {
		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
		titleBar.setBtnOnClickListener(-1, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// JavaScript is needed for the script run in onPageFinished; with caching off, each load
		// fetches fresh content.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		progressBar = findViewById(R.id.webProgressbar);
		progressBar.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// Activity.setProgress takes 0 to 10000, so WebView progress is scaled by
						// 100, and 45 becomes 4500. The separate progress view is hidden at 100
						// and shown again when a later load reports less.
						FoundActivity.this.setProgress(newProgress * 100);
						if (newProgress == 100) {
							progressBar.setVisibility(View.GONE);
						}else if (progressBar.getVisibility()==View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				});
		webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						LogUtil.e("foundUrl", url);

						// The method always returns true, so the WebView never follows a link by
						// itself; web links are loaded here so that the error panel can be hidden
						// first.
						if (url.startsWith("http://")
								|| url.startsWith("https://")) {

							errorLayout.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
							webView.loadUrl(url);
						}else {
							// Any URL containing tel: opens the dialer with that URL and is not
							// loaded in the WebView.
							if (url.indexOf("tel:") != -1) {
								Intent intent = new Intent("android.intent.action.DIAL",
										Uri.parse(url));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} else {
								Uri uri = Uri.parse(url);
								String host = uri.getHost();
								// For other URLs only the host picks the action; unknown hosts
								// fall through, and the click is swallowed.
								if ("open_new_view".equals(host)) {// 打开新的webview页面
								// 这两个标题用 WebviewNewViewActivity 打开，其余用 AgriExploreActivity
								String title = uri.getQueryParameter("title");
								if("卓创播客".equals(title) || "今日卓创".equals(title)){
									startActivity(new Intent(FoundActivity.this,WebviewNewViewActivity.class)
											.putExtra("title", title)
											.putExtra("url", uri.getQueryParameter("link")));
								} else {
									// Every query parameter is passed on, and an absent one is put
									// as null.
									Intent intent = new Intent(FoundActivity.this, AgriExploreActivity.class);
									intent.putExtra("flag", "");
									intent.putExtra("share",uri.getQueryParameter("share"));
									intent.putExtra("title",uri.getQueryParameter("title"));
									intent.putExtra("url", uri.getQueryParameter("link"));
									intent.putExtra("help",uri.getQueryParameter("help"));
									/*增加分享的链接*/
									intent.putExtra("share_link", uri.getQueryParameter("share_link"));
									intent.putExtra("help_link", uri.getQueryParameter("help_link"));
									intent.putExtra("share_title", uri.getQueryParameter("share_title"));
									startActivity(intent);
									overridePendingTransition(R.anim.in_from_right,R.anim.stay_screen);
								}
							} else if("selected_info".equals(host)){// 进入优选资讯页面
								Intent intent = new Intent(FoundActivity.this, GoodNewsActivity.class);
								startActivity(intent);
							}else if ("login".equals(host)) {
								// 跳转到登录页面
								Intent intent = new Intent(FoundActivity.this,
										LoginActivity.class);
								startActivity(intent);
								// The discovery screen closes after starting login.
								FoundActivity.this.finish();
							}

						}
						}

						return true;
					}


					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// After each page finishes, the body's HTML is passed to a page-side
						// window.handler.show call.
						view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
					}

				});
	}

	private void initErrorViews() {
		errorLayout = (RelativeLayout) findViewById(R.id.layoutError);
		errorImage = (ImageView) errorLayout.findViewById(R.id.errorImageView);
		detailText = (TextView) errorLayout.findViewById(R.id.detailTextView);
		errorText = (TextView) errorLayout.findViewById(R.id.errorTextView);
		errorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry rebuilds and re-signs the URL, then repeats the whole network and status
				// check.
				loadFoundPage();
			}
		});
	}

	private void loadFoundPage() {
		String foundUrl="http://mapi.portal.example/agri/5.0/godiscover?";
		// The URL is signed through InitApp with the parameters from getNetworkRequestHashMap, and
		// it is recomputed on every call.
		foundUrl = InitApp.buildSignedUrlTertiary(foundUrl,getNetworkRequestHashMap(),true);
		LogUtil.e("foundUrl", foundUrl);

		if(!showNoNetworkError(this)){
			checkAndLoad(webView, foundUrl);

		}
	}

	/**
	 * Returns true after switching to the no-network panel, so callers skip loading; with a
	 * connection it returns false and leaves the views untouched.
	 */
	private boolean showNoNetworkError(Activity activity) {
		if(!NetworkUtil.isNetworkConnected(activity)){
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			errorImage.setImageResource(R.drawable.no_network_error);
			detailText.setText("没有连接网络");
			errorText.setText("请连接之后,点击屏幕刷新");
			progressBar.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	private void checkAndLoad(final WebView webView, final String url) {
		// A null or empty URL starts nothing and leaves the views as they are.
		if(url!=null && !url.equals("")){

			new AsyncTask<String, Object, Integer>() {
				@Override
				protected Integer doInBackground(String... params) {
					// The value stays -1 when opening the URL or reading the status throws, and
					// that case is handled as a server error below.
					int statusCode = -1;
					HttpURLConnection connection = null;
					try {
						URL urlStr = new URL(params[0]);

						connection = (HttpURLConnection) urlStr.openConnection();
						statusCode = connection.getResponseCode();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (connection != null) {
							// The connection is used only for the status code, so it is closed
							// here whether or not the request succeeded.
							connection.disconnect();
						}
					}
					return statusCode;
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Runs on the main thread. Only 404, 200, 500, 502 and -1 change the views;
					// any other code, such as 301 or 403, loads nothing and leaves the progress
					// view as it was.
					if(result==HttpURLConnection.HTTP_NOT_FOUND){
						errorLayout.setVisibility(View.VISIBLE);
						errorImage.setImageResource(R.drawable.no_data_error);
						detailText.setText("抱歉，没有相关搜索结果");
						// The retry text is made invisible on the not-found panel, and the
						// server-error branch makes it visible again.
						errorText.setVisibility(View.INVISIBLE);
						webView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);

					}else if(result==HttpURLConnection.HTTP_OK){

						errorLayout.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);

						// The WebView makes its own request for the same URL; the probe's response
						// is not reused.
						webView.loadUrl(url);
					}else if(result==HttpURLConnection.HTTP_BAD_GATEWAY
							|| result==HttpURLConnection.HTTP_INTERNAL_ERROR
							|| result==-1){
						errorLayout.setVisibility(View.VISIBLE);
						errorImage.setImageResource(R.drawable.no_server_error);
						detailText.setText("服务器开小差了，请稍后再试");
						errorText.setText("点击屏幕刷新");
						errorText.setVisibility(View.VISIBLE);
						webView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);

					}
				}
			}.execute(url);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Connectivity is checked again each time the screen resumes, after onCreate included;
		// this only shows the error panel and does not reload once the connection is back.
		this.showNoNetworkError(this);
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "首页-发现";
	}
}
