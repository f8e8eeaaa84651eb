/*
 * Shows a news extension item as a zoomable HTML page. onCreate reads "title" and "id" from the
 * intent extras and sets up the WebView, then loadTable sends a signed GET request with that id
 * and loads the returned info.content HTML. A WebChromeClient hides the progress bar once loading
 * reaches 100, and the error listener hides it and shows a toast. Closing goes through the
 * overridden finish, which first strips the window's views.
 */
package com.ixrelor.agri.activity.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailTableActivity extends BaseActivity {

	
	private String newsId;
	private static final int MAX_ITEMS = 20;
	private WebView webView;
	/**
	 * 通过Vibrator振动
	 */
	private void vibrate2(long milliseconds) {
		// A pattern of {0, milliseconds} starts at once and vibrates for the given time, and a
		// repeat index of -1 plays it only once.
		Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(new long[] { 0, milliseconds }, -1);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected Context getPageContext() {
		return DetailTableActivity.this;
	}

	@Override
	protected String getPageName() {
		return "启动新窗口打开图表";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_table);
		TextView top_product_txt = (TextView) findViewById(R.id.top_product_txt);
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras, because getExtras() returns null when it has none
		// and this line would then throw.
		String title = bundle.getString("title");
		// 设置标题
		top_product_txt.setText(title);
		findViewById(R.id.table_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailTableActivity.this.finish();
				DetailTableActivity.this.overridePendingTransition(
						R.anim.stay_screen, R.anim.out_to_right);
			}
		});
		newsId = getIntent().getExtras().getString("id");
		webView = (WebView) findViewById(R.id.webViewContent2);
		webView.getSettings().setBuiltInZoomControls(true);// 显示放大缩小 controler
		webView.getSettings().setSupportZoom(true); // 可以缩放
		webView.getSettings().setBuiltInZoomControls(true);// 设置出现缩放工具
														

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			/**
			 * 更新进度条，加载完成后隐藏
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				DetailTableActivity.this.setProgress(newProgress * 100);
				// The progress bar is hidden only when progress reaches exactly 100, so a page
				// that never finishes keeps it visible.
				if (newProgress == 100) {
					DetailTableActivity.this.findViewById(R.id.webProgressbar)
							.setVisibility(View.GONE);
				}
			}
		});

		
		// 长按屏蔽
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's own long-press handling
				// never runs.
				return true;
			}
		});

		loadTable();
	}
	@Override
	public void finish() {
		// 清除所有view
		ViewGroup detailView = (ViewGroup) ((DetailTableActivity.this).getWindow().getDecorView());
		// Both the close button and any other finish call pass through here, so the decor view is
		// always emptied before the activity finishes.
		detailView.removeAllViews();
		super.finish();
	}
	
	/**
	 * @Description 加载图表信息
	 */
	private void loadTable() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_type", "8");
		params.put("extend_id", newsId);
		InitApp app = InitApp.instance;
		// The two query parameters are appended to the endpoint and signed by the application
		// object, which also queues the request.
		String url = app.buildSignedUrl(
				"https://mapi.news-service.example/agri/5.0/extendcontent?", params, true);

		// 发请求
		StringRequest request = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					/* 响应成功 */
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Content is loaded only when both info and info.content exist; any
							// other well-formed response does nothing.
							if (json.has("info")) {
								JSONObject info = json.getJSONObject("info");
								if (info.has("content")) {
									String contentString = info.getString("content");
									webView.loadDataWithBaseURL("",
											contentString, "text/html",
											"UTF-8", "");
								}
							}
						} catch (Exception e1) {
							// A parse failure is only printed, so the user sees no message and the
							// progress bar stays as it was.
							e1.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DetailTableActivity.this.findViewById(R.id.webProgressbar)
								.setVisibility(View.GONE);
						Toast.makeText(DetailTableActivity.this, "图表加载失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			/**
			 * 将参数传入请求中
			 */
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_type", "8");
				map.put("extend_id", newsId);
				// The signature is computed over the map once both parameters are in it, so it
				// covers product_type and extend_id but not itself.
				map.put(
						"sign",
						((InitApp) getApplication())
								.signParams(map));
				return map;
			}
		};
		((InitApp) getApplication()).addDefaultRequest(request);
	}
}
