/*
 * Shows a web page from the title and url extras and lets that page send an account name back to
 * the caller through a JavaScript bridge. onCreate sets up the WebView, exposes this activity to
 * page script, and loads through loadPage, which shows the error layout when offline and retries
 * through itself. The page can call loginAct, which returns RESULT_OK with the account and closes
 * the screen; the left button closes without setting a result.
 */
package com.ixrelor.agri.activity.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.NetworkUtil;

public class WebviewInnerViewActivity extends BaseActivity {

	private TextView titleTextView;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebviewInnerViewActivity.this.finish();
				overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
			}
		});

		titleTextView = (TextView) findViewById(R.id.titleTextView);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		// Page script reaches this activity's @JavascriptInterface methods, loginAct here, as
		// window.android.
		webView.addJavascriptInterface(this, "android");

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Page progress from 0 to 100 is scaled to the Activity's 0-10000 range, so 60
				// becomes 6000.
				WebviewInnerViewActivity.this.setProgress(newProgress * 100);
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
				} else if (url.indexOf("PWD_ChangeSucceed") != -1) {
					clearUserCache(WebviewInnerViewActivity.this);
					startActivity(new Intent(WebviewInnerViewActivity.this, LoginActivity.class));
					finish();
				} else if (url.indexOf("pwd_callback_success") != -1) {
					finish();
				} else if (url.startsWith("http://")) {
					if (!isNetworkUnavailable()) {
						webView.loadUrl(url);
					}
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
				// Returning true means WebView never loads a link by itself; each navigation is
				// handled by the code above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows the bar again at the start of each page, since onProgressChanged hides it
				// at 100.
				findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});

		// 禁止长按事件
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();

			titleTextView.setText(extras.getString("title"));
			// The url is not kept in a field; only loadPage and its retry listener hold it.
			String url = extras.getString("url");

			if (url != null) {
				loadPage(url);
			}
		}
	}

	private void loadPage(final String url){
		if (!isNetworkUnavailable()) {
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
			webView.loadUrl(url);

		} else {
			findViewById(R.id.webProgressbar).setVisibility(View.GONE);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retrying calls loadPage again, so the network is checked on each click and a
					// page that is still offline shows the error layout again.
					loadPage(url);
				}
			}, 3);

		}
	}

	private boolean isNetworkUnavailable() {
		return !NetworkUtil.isNetworkAvailable(this);
	}

	@JavascriptInterface
	public void loginAct(String account) {
		// The caller receives the account in the "name" extra with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("name", account);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		// Falls back to the class name when the title text is empty after trimming.
		return "".equals(titleTextView.getText().toString().trim()) ? "WebviewInnerViewActivity" : titleTextView.getText().toString().trim();
	}
}
