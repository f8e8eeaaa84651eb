/*
 * Shows one article, fetched by InfoDetailLoadTask for the "id" extra, in a WebView whose text
 * size follows the stored "textSize" choice. A signed-in user can use the favourite toggle, which
 * starts checked when DataStore already records the article for this account. When the screen is
 * opened from a push ("isfrompush"), both the return button and the back key finish it and start
 * WelcomeActivity.
 */
package com.ixrelor.agri;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixrelor.agri.model.ArticleInfo;
import com.ixrelor.util.CollectTask;
import com.ixrelor.util.DataStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InfoDetailActivity extends BaseActivity implements View.OnClickListener{
	GestureDetector gestureDetector;
	String articleId;
	TextView titleText;
	TextView autherText;
	TextView editTimeText;
	WebView contentWebView;
	
	private ImageButton returnButton;
	private ToggleButton favButton;
	SharedPreferences hintPreferences;
	ArticleInfo articleInfo = new ArticleInfo();
	/**
	 * Read once in onCreate; addFav and the favourite click read the preference again instead of
	 * using this field.
	 */
	String userAccount = "";
	boolean fromPush = false;
	Runnable detailRunnable = new InfoDetailRunnable(this);
	
	private void addFav(String infoId)
	{
		List params = new ArrayList();
		
		String userAccount = getSharedPreferences("USER_INFO", MODE_PRIVATE).getString("userAccount", "");
		
		params.add(new BasicNameValuePair("username", userAccount));
		params.add(new BasicNameValuePair("id", infoId));
		params.add(new BasicNameValuePair("type", "3"));
		params.add(new BasicNameValuePair("siteid", "5"));
		new CollectTask(this, "http://wap.demo-info.example/channel/1.2.3/collect.ashx", params,
				new InfoDetailCollectHandler(this), new InfoDetailCollectDoneHandler(this)).execute();
	}
	
	final JSONObject parseJson(String s)
	{
		JSONObject json;
		try {
			json = new JSONObject(s);
		} catch (Exception e1) {
			e1.printStackTrace();
			json = null;
		}
		return json;
	}

	@Override
	public void onClick(View view) {
		
		// One handler serves the return button, the favourite toggle, the root layout and the
		// title, author and time texts; the last four do nothing.
		switch (view.getId()) {
		case R.id.return_img_btn:
			// From a push, WelcomeActivity is started as the launcher entry after this screen
			// finishes; REORDER_TO_FRONT brings an existing instance forward instead of stacking
			// another one.
			if(fromPush)
			{
				this.finish();
				
				Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_LAUNCHER);
	            intent.setComponent(new ComponentName(this, WelcomeActivity.class));
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
	            		| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
	            this.startActivity(intent);
			}
			else
			{
				this.finish();
			}
            
			break;
			
		case R.id.fav_img_btn:
			String userAccount = getSharedPreferences("USER_INFO", MODE_PRIVATE).getString("userAccount", "");
			// A ToggleButton flips its checked state before onClick runs, so toggle() here undoes
			// the flip for a signed-out user and the button keeps its old state.
			if(userAccount == null || userAccount.trim().equals("")){
				Toast.makeText(this, "抱歉，只有登录后才能使用收藏功能，请您登录!", Toast.LENGTH_SHORT).show();
				favButton.toggle();
			}else if (favButton.isChecked()) {
				new InfoDetailFavTask(this).execute(userAccount,articleInfo.getId()+"");
			}else{
				addFav(articleInfo.getId()+"");
			}
			
			break;
			
		case R.id.root_detail_layout:
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		gestureDetector = new GestureDetector(this, new InfoDetailGestureListener(this));
		
		articleId = getIntent().getStringExtra("id");
		fromPush = getIntent().getBooleanExtra("isfrompush", false);
		
		SharedPreferences settings = getSharedPreferences("USER_INFO", MODE_PRIVATE);
		userAccount = settings.getString("userAccount", "");
		
		new InfoDetailLoadTask(this).execute();
		
		titleText = (TextView) this.findViewById(R.id.title);
		titleText.setOnClickListener(this);
		
		autherText = (TextView) this.findViewById(R.id.auther);
		autherText.setOnClickListener(this);
		
		editTimeText = (TextView) this.findViewById(R.id.edit_time);
		editTimeText.setOnClickListener(this);
		
		contentWebView=(WebView)findViewById(R.id.webViewContent);
		WebSettings contentSettings=contentWebView.getSettings();
	    
		// LoginActivity writes "普通" on every login. That value, or any unknown label, gives NORMAL
		// text, and the other three labels map to larger or smaller sizes.
		String tSize = settings.getString("textSize", "普通");
		if(tSize.equals("普通")) {
			contentSettings.setTextSize(WebSettings.TextSize.NORMAL);
		} else if(tSize.equals("特大")) {
			contentSettings.setTextSize(WebSettings.TextSize.LARGEST); 
		} else if(tSize.equals("大")) {
			contentSettings.setTextSize(WebSettings.TextSize.LARGER); 
		} else if(tSize.equals("小")) {
			contentSettings.setTextSize(WebSettings.TextSize.SMALLER); 
		} else {
			contentSettings.setTextSize(WebSettings.TextSize.NORMAL); 
		}
		
	    
		contentWebView.setOnTouchListener(new InfoDetailTouchListener(this));
		
		contentSettings.setJavaScriptEnabled(true);
		
		contentWebView.setWebChromeClient(new InfoDetailChromeClient(this));
        contentWebView.setWebViewClient(new InfoDetailWebViewClient(this));

		favButton = (ToggleButton) this.findViewById(R.id.fav_img_btn);
		favButton.setOnClickListener(this);
		
		// With "from_fav" true, the toggle is hidden but still takes up its space.
		if(this.getIntent().getExtras() != null && getIntent().getExtras().getBoolean("from_fav", false))
		{
			favButton.setVisibility(View.INVISIBLE);
		}
		
		returnButton = (ImageButton) this.findViewById(R.id.return_img_btn);
		returnButton.setOnClickListener(this);
		
		this.findViewById(R.id.root_detail_layout).setOnClickListener(this);
		
        DataStore ds = new DataStore(this);
        
        // The order of the && checks matters: articleId is parsed only for a signed-in user, and
        // in that case it must be a decimal string or parseInt throws.
        if(userAccount != null && !userAccount.trim().equals("")
        	&& ds.isCollected(Integer.parseInt(articleId), "5", userAccount.trim()))
        {
        	favButton.setChecked(true);
        }
		
		hintPreferences=this.getSharedPreferences("HINT_PREFERENCE", MODE_PRIVATE);	
		// The hint overlay shows while IS_DETAIL_HINT_VIEWED is false or absent, and its click is
		// handled by DetailHintClickListener.
		if(!hintPreferences.getBoolean("IS_DETAIL_HINT_VIEWED", false)) {
			final View hintView = this.findViewById(R.id.slide_hint_layout);
			hintView.setVisibility(View.VISIBLE);
			hintView.setOnClickListener(new DetailHintClickListener(this));
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		// From a push, the back key is consumed (true is returned) and handled like the return
		// button. Any other key, or back when not from a push, goes to the default handling.
		if(fromPush && keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			
			
			Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(this, WelcomeActivity.class));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            		| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
            this.startActivity(intent);
		}
		else
		result = super.onKeyDown(keyCode, event);
		
		return result;
	}
	
	

}
