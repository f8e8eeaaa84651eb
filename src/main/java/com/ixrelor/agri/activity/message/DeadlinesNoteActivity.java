/*
 * Shows one deadline or announcement message: its title, publish time and HTML body. The message
 * id comes from intent extras ("id" plus "type") or from the "id" query parameter of a VIEW link,
 * both when the activity is created and when a new intent reaches the running instance. loadNews
 * then fetches the message with a signed GET whose endpoint depends on the type. A good response
 * fills the three views, while a missing network, a timeout or bad data switches to an error
 * layout whose tap repeats the same load. The title bar's back button steps back through web
 * history before it closes the screen and brings up the main activity.
 */
package com.ixrelor.agri.activity.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrelor.agri.FirstActivity;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.view.CustomTitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class DeadlinesNoteActivity extends BaseActivity {
	
	private TextView titleView = null;
	private TextView timeView = null;
	private WebView webView = null;
	/**
	 * Id of the message on screen; retry listeners capture their own copy as a parameter, so a
	 * later intent replacing this field does not change what a pending retry loads.
	 */
	private String newsId = null;
	/**
	 * Chooses the endpoint in loadNews: only the exact value "deadlines" selects the deadlines
	 * content; "", null or anything else falls back to announcements.
	 */
	private String newsType = "";
	/**
	 * Formats pubtime to minute precision in the device's default time zone.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_deadlines_note);
		initViews();
		
		// Extras take precedence: when any extras exist the data URI is not read, and a missing
		// "type" extra leaves newsType null, which loadNews treats as an announcement.
		Bundle extraBundle = getIntent().getExtras();
		if(extraBundle != null){
			newsId = extraBundle.getString("id");
			newsType = extraBundle.getString("type");
			if(newsId != null && newsId.length() != 0){
				loadNews(newsId);
			}
		}else{
			// Without extras, only an ACTION_VIEW link with a non-empty id query parameter starts
			// a load; any exception while reading the link is ignored and the page stays empty.
			String action = getIntent().getAction();
			try{
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri uri = getIntent().getData();

					if (uri != null) {
						newsId = uri.getQueryParameter("id");
						if(newsId != null && newsId.length() != 0){
							loadNews(newsId);
						}
					}
				}
			}catch(Exception ex){
				
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extraBundle = intent.getExtras();
		if(extraBundle != null){
			newsId = extraBundle.getString("id");
			newsType = extraBundle.getString("type");
			if(newsId != null && newsId.length() != 0){
				loadNews(newsId);
			}
		}else{
			// Clears a type left over from an earlier intent, so a link always loads from the
			// announcements endpoint.
			newsType = "";
			String action = intent.getAction();
			try{
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri uri = intent.getData();
					if (uri != null) {
						newsId = uri.getQueryParameter("id");
						if(newsId != null && newsId.length() != 0){
							loadNews(newsId);
						}
					}
				}
			}catch(Exception ex){
				
			}
		}
	}
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.title1TextView);
		timeView = (TextView) findViewById(R.id.timeTextView);
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView progress runs from 0 to 100, while Activity.setProgress expects 0 to
				// 10000, so 100 scales to 10000.
				setProgress(newProgress * 100);
				if (newProgress == 100) {
					findViewById(R.id.progressbar).setVisibility(View.GONE);
				} 
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matches URLs that start with "tel:". Returning true stops the WebView from
				// loading it.
				if(url.startsWith("tel:")){
					call(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		CustomTitleBar customTitleBar = (CustomTitleBar)findViewById(R.id.titleBar);
		customTitleBar.setBtnOnClickListener(-1, new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Pages opened from links inside the content are stepped back first; only with no
				// history does back close the screen, bring the main activity forward and slide
				// this one out to the right.
				if(webView.canGoBackOrForward(-1)){
					webView.goBackOrForward(-1);
				}else{
					finish(); 
					launchMainActivity();
			         overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
				}
			}
			
		});
	}
	
	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "到期提醒详情";
	}

	/** Shows the error layout of the given code; a tap on it loads the news newsId again. */
	private void showRetryLayout(final String newsId, int code){
		findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		showErrorLayout(findViewById(R.id.errorContainer), 
				new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						loadNews(newsId);
					}
				}, code);
	}

	private void loadNews(final String newsId){
		// Checked before any request: with no network the error layout gets code 3 and nothing is
		// sent.
		if(!NetworkUtil.isNetworkAvailable((Context)this)){
			showRetryLayout(newsId, 3);
			return;
		}else{
			// Hides an error layout left from an earlier failed attempt before this attempt
			// starts.
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			// Starts from the shared request parameters and adds news_id; buildSignedUrl appends
			// them to the chosen endpoint.
			HashMap<String, String> params = getNetworkRequestHashMap();
			params.put("news_id", newsId);
			String url = "";
			if("deadlines".equals(newsType)){
				url = InitApp.buildSignedUrl("https://mapi.newsapp.example/agri/5.0/msgbox/deadlines/content?", params, true);
			}else{
				url = InitApp.buildSignedUrl("https://mapi.newsapp.example/agri/5.0/msgbox/announcements/content?", params, true);
			}
			LogUtil.e("===========", url);
			// Volley delivers both callbacks on the main thread, so they update views directly.
			PriorityRequest request = new PriorityRequest(Request.Method.GET, 
					url, 
					new com.android.volley.Response.Listener<String>(){
						@Override  
						public void onResponse(String response) {
							LogUtil.e("===========", response);
							// Any JSON failure is printed and shows the error layout with a retry,
							// and the title, time and content keep their previous values.
							try{
								JSONObject json = new JSONObject(response);
								// A code of "0" means success; any other code shows the server's
								// msg as a toast and leaves the views as they were.
								if (json.getString("code").equals("0")) {
									JSONObject info = json.getJSONObject("info");
									if(info != null){
										titleView.setText(info.getString("title").toString());
										// pubtime is read as seconds and multiplied by 1000
										// because Date takes milliseconds: 60 becomes 60000 ms,
										// one minute after the epoch.
										timeView.setText(df.format(new Date(info.getLong("pubtime")*1000)));
										// The content string is rendered as UTF-8 HTML with an
										// empty base URL and an empty history URL.
										webView.loadDataWithBaseURL("", info.getString("content").toString(), "text/html", "UTF-8", "");
									}else{
										showErrorLayout(findViewById(R.id.errorContainer), 
												null, 4);
									}
								}else{
									Toast.makeText(DeadlinesNoteActivity.this, 
											json.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							}catch(Exception ex){
								ex.printStackTrace();
								showRetryLayout(newsId, 4);
							}
						}
					}, 
					new com.android.volley.Response.ErrorListener(){ 
						@Override
						public void onErrorResponse(VolleyError error) {
							// Shows the error container for every failure; a timeout then gets
							// code 2 and a network error code 0, each with a retry that reloads
							// the same id.
							findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
							findViewById(R.id.progressbar).setVisibility(View.GONE);
							if(error instanceof TimeoutError){
								showRetryLayout(newsId, 2);
								
							}else if(error instanceof NetworkError){
								showRetryLayout(newsId, 0);
							}
						}
					});
			((InitApp)getApplication()).addDefaultRequest(request);
		}
	}
	
	private void launchMainActivity(){
        // Targets FirstActivity explicitly as a launcher entry; REORDER_TO_FRONT brings an
        // existing instance forward instead of stacking a new one.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(this, FirstActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | 
        		Intent.FLAG_ACTIVITY_NEW_TASK | 
        		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
	}
}
