/*
 * Shows an about page in a WebView under the shared title bar, with the favourite and popup-menu
 * buttons hidden. onCreate loads the page named by a "url" extra, or a bundled asset page when
 * none is given, and a "title" extra can replace the default heading. Every touch first goes
 * through a gesture detector that is built last in onCreate. The return button is handled by a
 * separate listener that holds this activity.
 */
package com.ixrelor.agri;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutChem99Activity extends BaseActivity {
	
	ImageButton returnButton;
	GestureDetector gestureDetector;
	WebView webView;
	
	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new AboutGestureListener(this));
	}
	// events consumed by the gesture detector are not dispatched further
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// gestureDetector is only set at the end of onCreate, so it must exist before any touch
		// arrives here.
		return (gestureDetector.onTouchEvent(ev)) ? false : super.dispatchTouchEvent(ev);
	}
	
	View.OnClickListener returnClickListener = new AboutReturnClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		TextView titleText = (TextView)this.findViewById(R.id.top_product_txt);

		titleText.setText("关于示例公司");
		
		ImageButton favButton = (ImageButton)this.findViewById(R.id.top_fav_btn);
		favButton.setVisibility(View.GONE);
		
		this.findViewById(R.id.top_btn_popmenu).setVisibility(View.GONE);
		
		returnButton = (ImageButton) this.findViewById(R.id.top_return_btn);
		returnButton.setOnClickListener(returnClickListener);
		
		webView = (WebView) this.findViewById(R.id.webView);
		webView.setHorizontalScrollBarEnabled(false);//水平不显示
		webView.setVerticalScrollBarEnabled(false); //垂直不显示
		webView.getSettings().setJavaScriptEnabled(true);//支持js
		webView.getSettings().setAllowFileAccess(false);
		
		String url = null;
		// With any extras present, a "title" extra replaces the default title; when only
		// "url" was passed, the default title stays.
		if((this.getIntent().getExtras()!=null))
		{
			url = this.getIntent().getExtras().getString("url");
			String title = getIntent().getExtras().getString("title");
			if(title != null)
				titleText.setText(title);
		}

		if(url == null)
			webView.loadUrl("file:///android_asset/about.html");
		else 
			webView.loadUrl(url);
		
		initGestureDetector();
	}
}
