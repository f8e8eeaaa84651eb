/*
 * Shows a web page with no title bar, loading the "url" extra through loadPage, which shows a
 * retry error layout when offline. The activity itself is exposed to the page's JavaScript as
 * "android", and its loginAct method returns a name to the caller as RESULT_OK. Navigation
 * requests are intercepted by a chain of URL checks that can close the screen, open the login
 * screen, load a page in place, start another instance, return a login result or hand the URL to
 * the system. The chain always returns true, so the WebView never navigates on its own.
 */
package com.ixrelor.agri.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.NetworkUtil;

public class WebviewNoTitleActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notitle_webview);
		webView = (WebView) findViewById(R.id.webView);
		
		// Consuming the long press stops the WebView's default long-press handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// setMixedContentMode exists only from Lollipop on, so older devices keep their default.
		// On newer ones, plain-http resources are never loaded into an https page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		
		// Page scripts can reach only the methods marked @JavascriptInterface, here loginAct.
		webView.addJavascriptInterface(this, "android");
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity.setProgress takes 0 to 10000, so the 0 to 100 value is scaled, for
				// example 45 becomes 4500. The bar is hidden once loading reaches 100.
				setProgress(newProgress * 100);
				if (newProgress == 100) {
					findViewById(R.id.webProgressbar).setVisibility(View.GONE);
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("") != -1) {
					call(url);
				} else if (url.contains("")) {
					finish();
				} else if(url.indexOf("PWD_ChangeSucceed") != -1){
					// Clears the cached user, opens login, and closes this screen so back does not
					// return to it.
					clearUserCache(WebviewNoTitleActivity.this);
					startActivity(new Intent(WebviewNoTitleActivity.this, LoginActivity.class));
					finish();
				} else if(url.indexOf("pwd_callback_success") != -1){
					finish();
				} else if(url.startsWith("http://")){
					if(!isOffline())
						webView.loadUrl(url);
				} else if(url.contains("mtd://open_new_view")) {
					Uri uri = Uri.parse(url);
					String newUrl = uri.getQueryParameter("link");
					Intent intent = new Intent(WebviewNoTitleActivity.this, WebviewNoTitleActivity.class);
					intent.putExtra("url", newUrl);
					startActivity(intent);
				} else if(url.indexOf("mtd://login") != -1){
					Uri uri = Uri.parse(url);
					Intent callIntent = new Intent();
					String auth = uri.getQueryParameter("goSub");
					// A goSub of "1" sends back from "1"; any other value, or none, sends "0".
					if("1".equals(auth))
						callIntent.putExtra("from", "1");
					else
						callIntent.putExtra("from", "0");
					setResult(Activity.RESULT_OK, callIntent);
					finish();
					overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
				} else{
					//其他情况，交给系统处理(如邮件、电话、网站)
					Uri uri = Uri.parse(url); 
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent); 
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

		});

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String url = extras.getString("url");
			if(url != null)
				loadPage(url);
		}
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "";
	}

	private void loadPage(final String url) {
		if(!isOffline()){
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		}else{
			findViewById(R.id.webProgressbar).setVisibility(View.GONE);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

			//显示无网络
			showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadPage(url);
					
				}
			}, 3);
		}
		
	}

	private boolean isOffline() {
		// Unlike the titled screen's check, this has no side effects on the WebView settings.
		return !NetworkUtil.isNetworkAvailable(this);
	}

	@JavascriptInterface
	public void loginAct(String response){
		Intent callIntent = new Intent();
		callIntent.putExtra("name", response);
		WebviewNoTitleActivity.this.setResult(Activity.RESULT_OK, callIntent);
		WebviewNoTitleActivity.this.finish();
		WebviewNoTitleActivity.this.overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
	}
}
