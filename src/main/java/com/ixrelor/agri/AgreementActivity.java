/*
 * Shows the user registration agreement, a bundled HTML asset, in a WebView under the shared title
 * bar with the favourite and popup-menu buttons hidden; only the return button stays active.
 */
package com.ixrelor.agri;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class AgreementActivity extends Activity {
	
	ImageButton returnButton;
	
	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		
		TextView titleText = (TextView)this.findViewById(R.id.top_product_txt);

		titleText.setText("用户注册协议");
		
		ImageButton favButton = (ImageButton)this.findViewById(R.id.top_fav_btn);
		favButton.setVisibility(View.GONE);
		
		this.findViewById(R.id.top_btn_popmenu).setVisibility(View.GONE);
		
		returnButton = (ImageButton) this.findViewById(R.id.top_return_btn);
		// Unlike the about page, the return listener is created here in onCreate rather than held
		// in a field.
		returnButton.setOnClickListener(new AgreementReturnClickListener(this));
		
		webView = (WebView) this.findViewById(R.id.webView);
		webView.setHorizontalScrollBarEnabled(false);//水平不显示
		webView.getSettings().setJavaScriptEnabled(true);//支持js
		webView.loadUrl("file:///android_asset/agreement.html");

	}

}
