package com.ixrelor.agri.activity.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.FullScreenActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.umeng.socialize.UMShareAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebviewNewViewActivity extends BaseActivity {

	private WebView webView;
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleView = (TextView) findViewById(R.id.titleTextView);
		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Final, because the share button's click listener reads the title and url extras later,
		// after onCreate has returned.
		final Bundle extras =  getIntent().getExtras();
		webView.setWebViewClient(new WebViewClient(){
			@Override   
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.indexOf("mtd://share") != -1){
					// getQueryParameter gives the values decoded already.
					String title = android.net.Uri.parse(url).getQueryParameter("share_title");
					String share_link = Uri.parse(url).getQueryParameter("share_link");
					
					addShareScore(title,share_link);
				}else if (url.indexOf("open_new_view") != -1) {
					// Starts another instance of this activity on top of this one, mapping the
					// query parameters title, link and share to the extras title, url and share
					// that onCreate reads.
					startActivity(new Intent(WebviewNewViewActivity.this, WebviewNewViewActivity.class).putExtra("title", android.net.Uri.parse(url).getQueryParameter("title")).putExtra("url",  android.net.Uri.parse(url).getQueryParameter("link")).putExtra("share",  android.net.Uri.parse(url).getQueryParameter("share")));
				}else if(url.indexOf("go_back") != -1){
					finish();
				}else if(url.indexOf("mtd://play_video?") != -1){
					try {
						// The video parameter is URL-decoded as UTF-8 once more before
						// FullScreenActivity receives it as its url extra.
						startActivity(new Intent(WebviewNewViewActivity.this, FullScreenActivity.class).putExtra("url", URLDecoder.decode(android.net.Uri.parse(url).getQueryParameter("video"), "utf-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else{
					
					view.loadUrl(url);
				}
				
				return true;
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress bar is only shown when it is currently GONE; onPageFinished below
				// does the reverse.
				if(findViewById(R.id.webProgressbar) != null && findViewById(R.id.webProgressbar).getVisibility() == View.GONE){
					findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(findViewById(R.id.webProgressbar) != null && findViewById(R.id.webProgressbar).getVisibility() == View.VISIBLE){
					findViewById(R.id.webProgressbar).setVisibility(View.GONE);
				}
			}
		});

		// Consuming the long press stops the WebView's default long-press handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		if(extras != null){
			if (extras.getString("share") != null) {
				// The share button appears only when the share extra is exactly "1". Tapping it
				// shares this screen's own title and url extras, not the page currently shown.
				if("1".equals(extras.getString("share"))){
					findViewById(R.id.rightImageView).setVisibility(View.VISIBLE);
					findViewById(R.id.rightImageView).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							addShareScore(extras.getString("title"), extras.getString("url"));
						}
					});
				}
			}
			if (extras.getString("title") != null) {

				titleView.setText(extras.getString("title"));

			}

			if (extras.getString("url") != null) {
				String url = extras.getString("url");
				// The suffix is added with "&", so the URL must already carry a query. For
				// example, ".../podcastDetail?id=7" becomes
				// ".../podcastDetail?id=7&device_from=0".
				if(url.indexOf("podcastDetail") != -1)
					url += "&device_from=0";
				if(url != null)
					loadPage(url);
			}
		}

	}

	/**
	 * When offline, it hides the progress bar and shows the error container with a retry listener
	 * that calls loadPage again with the same URL. Otherwise it hides the error container, shows
	 * the progress bar and loads the page.
	 */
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


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Goes back one step in the WebView history while there is one. Only on the first page
			// does back close the screen, sliding it out to the right; either way the key event is
			// consumed.
			if(webView.canGoBackOrForward(- 1)){
				webView.goBackOrForward(- 1);
			}else{
				finish();
				overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		// Gives the title text with surrounding whitespace trimmed. It reads titleView, so it
		// depends on onCreate having run.
		return "".equals(titleView.getText().toString().trim())?"":titleView.getText().toString().trim();
	}
	
	private boolean isOffline(){
		if (!NetworkUtil.isNetworkAvailable(this)) {
			// Turns wide viewport and overview mode off before reporting offline, and they stay
			// off for later loads in this activity.
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Passes the result to the share SDK so it receives the results of the screens it
		// launched.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void addShareScore(String title, String url){
		//分享调用接口
		com.umeng.a.a_2.a(WebviewNewViewActivity.this, "", "", "", "", "", "");
		com.umeng.a.a_2.a(title, title, url, R.mipmap.ic_launcher);
	}
}
