/*
 * Shows a web page taken from intent extras, with an optional title bar and message dialog, and
 * closes when a ShareEvent is posted. onCreate registers with EventBus and then runs
 * readIntentExtras, setupWebView and loadContent in that order: setup needs navBarMode, title and
 * message, and loading needs the WebView. Followed http and https links replace url and go back
 * through loadContent, so both the network check and the offline retry use the latest address.
 * onDestroy unregisters from EventBus.
 */
package com.ixrelor.agri.activity.web;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.DialogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.event.ShareEvent;

public class WebviewBaseActivity extends BaseActivity {

	private TextView titleTextView;
	private WebView webView;

	private String url = "";
	private String title = "";  //   标题
	/**
	 * Only "0" shows the title bar and wires up the left button; for any other value titleTextView
	 * stays null.
	 */
	private String navBarMode = "1";   // 0  显示标题栏
	private String message = "";


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_webview);

		try {  // 注册  接受 关闭   事件
			// Registration is what lets onEvent receive ShareEvent; any exception it throws is
			// swallowed.
			EventBus.getDefault().register(this);	
		} catch (Exception e) {
		}

		readIntentExtras();//   读取  传过来的 参数      title   url 等
		setupWebView();    //   初始化 webview
		loadContent();     //   加载   网页内容
	}

	// 读取传入的参数
	private void readIntentExtras() {
		// Each field keeps its default unless its extra is present.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) return;
		try {
			// Get URL
			if (getIntent().hasExtra("url")) {
				url = bundle.getString("url");	
			}
			// Get title
			if (getIntent().hasExtra("title")) {
				title = bundle.getString("title");
			}
			// Get navigation bar mode
			if (getIntent().hasExtra("kWebViewShouldHideNavigationBar")) {
				navBarMode = bundle.getString("kWebViewShouldHideNavigationBar");
			}

			if (getIntent().hasExtra("message")) {
				message = bundle.getString("message");
			}
		} catch (NullPointerException e) {
			
		} catch (Exception e) {
		}
	}
	
	// 初始化布局
	private void setupWebView() {
		if ("0".equals(navBarMode)) {
			// Show navigation bar
			findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (webView.canGoBackOrForward(-1)) {
						webView.goBackOrForward(-1);
					} else {
						WebviewBaseActivity.this.finish();
					}
				}
			});
			titleTextView = (TextView) findViewById(R.id.titleTextView);
			titleTextView.setText(title);
			findViewById(R.id.titleBarLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.titleLineId).setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(message)) {
			DialogUtil.showMessage(this, message);
		}
		webView = (WebView) findViewById(R.id.webView);
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network instead of the cache.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				WebviewBaseActivity.this.setProgress(newProgress * 100);
				if (newProgress == 100) {
					findViewById(R.id.webProgressbar).setVisibility(View.GONE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// Storing the link before loadContent means a later offline retry reloads this
					// link, not the first page.
					WebviewBaseActivity.this.url = url;
					loadContent();
				} else if (url.indexOf("") != -1) { //      电话
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					initBaseWebView(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
	}
	
	private void loadContent() {
		// The network is checked on each call, including followed links.
		if (NetworkUtil.isNetworkAvailable(this)) {
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		} else {
			findViewById(R.id.webProgressbar).setVisibility(View.GONE);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The retry loads the current url directly, without checking the network again
					// or hiding the error container.
					webView.loadUrl(url);
				}
			}, 3);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBackOrForward(-1)) {
				webView.goBackOrForward(-1);
			} else {
				finish();
				overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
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
		// Reads the title field instead of titleTextView, which is null while the title bar is
		// hidden; the class name is used when there is no title.
		return "".equals(title) ? "WebviewBaseActivity" : title;
	}

	/**
	 * 关闭当前页面
	 */
	@SuppressWarnings("unused")
	public void onEvent(ShareEvent event) {
		// Any posted ShareEvent closes this page while it is registered.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);		
	}

}
