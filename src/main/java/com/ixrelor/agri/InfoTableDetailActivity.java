/*
 * Shows a table page: the "title" extra fills the heading and TableLoadTask is started with the
 * "url" extra, so the launch intent must carry extras. The WebView has zoom controls and
 * JavaScript turned on, and the close button is wired to TableCloseClickListener.
 */
package com.ixrelor.agri;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONObject;

public class InfoTableDetailActivity extends Activity {

	WebView contentWebView;
	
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_table_detail);
		
		((TextView)this.findViewById(R.id.top_product_txt)).setText(this.getIntent().getExtras().getString("title"));
		
		this.findViewById(R.id.table_close).setOnClickListener(new TableCloseClickListener(this));

		contentWebView=(WebView)findViewById(R.id.webViewContent2);
		
		contentWebView.getSettings().setBuiltInZoomControls(true);
		
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.setWebChromeClient(new TableChromeClient(this));
          
        new TableLoadTask(this).execute(this.getIntent().getExtras().getString("url"));
	}
}
