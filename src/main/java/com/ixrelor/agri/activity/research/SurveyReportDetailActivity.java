/*
 * Shows one research survey report in a WebView and lets the user collect it or pay to read the
 * rest. On each resume, loadReportDetail fetches the report named by the report_id and research_id
 * intent extras. It stores the title, date, summary or full content and access flag in fields, and
 * buildHtml turns those fields into a page for the WebView. When access is missing, the page
 * carries a continue button that calls load through the "android" JavaScript bridge, leading
 * through startPayment's token check to payForReport and the cash payment screen. Scroll positions
 * of readable reports are saved to preferences on pause and restored when the page finishes
 * loading.
 */
package com.ixrelor.agri.activity.research;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.db.DialogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.ScrollListener;
import com.ixrelor.agri.view.ScrollListenerWebView;
import com.ixrelor.agri.view.ToastUtil;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.event.UnpaidOrderEvent;
import com.meltalia.news.payproject.agri.model.PayOrder;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SurveyReportDetailActivity extends BaseActivity {

	/**
	 * Renders the HTML built by buildHtml and supplies the scroll offset that onPause saves and
	 * onPageFinished restores.
	 */
	private ScrollListenerWebView webView;
	/**
	 * Read from the report_id extra; sent with every request and used as the id part of each saved
	 * "reportId-scrollY" entry.
	 */
	private String reportId="";
    private String researchId="";
	/**
	 * Copied from has_power in the detail response. A value of 1 enables scroll restore and save.
	 * It stays 0 until the first response arrives, so pausing before then saves nothing.
	 */
	private int hasPower;	
	private View progressBar;
	/**
	 * Holds the summary when access is missing, or the full content otherwise; buildHtml inserts
	 * it into the page as raw markup.
	 */
	private String reportSummary="";
	private String reportTitle;
	private String publishDate;
	private String htmlContent="";
	private ImageView collectButton;
	/**
	 * Value sent as collect on the next toggle, always the inverse of the current state: 1 while
	 * the report is not collected, 0 while it is.
	 */
	private int collectStatus=0;
	/**
	 * Set only when has_power is "0"; the price text shown in the prompt that load opens.
	 */
	private String payHint="";
	/**
	 * Dialog created by showProgressDialog and dismissed and nulled by payForReport's listeners;
	 * startPayment uses its own local dialog instead.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Registration lets onEvent receive UnpaidOrderEvent; any exception here is swallowed,
			// and onDestroy unregisters.
			EventBus.getDefault().register(this);
		}catch (Exception e){
		}
		setContentView(R.layout.activity_report_detail);
		initViews();
	}
		
	private void initViews() {
        
		 findViewById(R.id.leftImageView).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				   finish();	
				}
			});
		 findViewById(R.id.homeIV).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
                // Besides closing this screen, posts FinishEvent so any subscribed screens can
                // close as well.
                EventBus.getDefault().post(new FinishEvent());
            }
		});
		reportId = getIntent().getStringExtra("report_id");
        researchId=getIntent().getStringExtra("research_id");
		collectButton=(ImageView) findViewById(R.id.collectIV);
		collectButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Collecting needs a logged-in user; otherwise LoginActivity opens, and the detail
				// reload in onResume refreshes state on return.
				if(!getUserLogin()){
				  startActivity(new Intent(SurveyReportDetailActivity.this,LoginActivity.class));	
				}else{
					collectReport();
				}
			}
		});
		
		progressBar=findViewById(R.id.webProgressbar);
		// The bar stays visible until the WebChromeClient reports 100 or the detail request fails.
		progressBar.setVisibility(View.VISIBLE);
		
		webView = (ScrollListenerWebView) findViewById(R.id.webView);
		webView = (ScrollListenerWebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity's @JavascriptInterface methods, here load, to page script as
		// window.android.
		webView.addJavascriptInterface(this, "android");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				  // Activity progress runs from 0 to 10000, so the WebView's 0 to 100 is scaled by
				  // 100; for example, 50 becomes 5000.
				  SurveyReportDetailActivity.this.setProgress(newProgress*100);
				  if(newProgress==100)
					    progressBar.setVisibility(View.GONE);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
		
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every path returns true, so the WebView never navigates on its own: a URL
				// containing tel: opens the dialer, and any other link is dropped.
				if (url.indexOf("tel:") != -1) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else if ("open_new_view".equals(Uri.parse(url).getHost())) {
				} 
				return true;
			}
			
			public void onPageFinished(WebView view, String url) {
				// Restores position only for readable reports. The first entry whose id part
				// matches reportId supplies the y offset; for example, "12-300,15-80" with
				// reportId 15 scrolls to y 80.
				if(hasPower==1){
				  String cutPositionStr=PrefsUtil.getString(SurveyReportDetailActivity.this,"USER_PRIVATE_DATA","RESEARCH_DETAIL_POSITION_KEY","");
				  if(!TextUtils.isEmpty(cutPositionStr)){
					 List<String> reportList=Arrays.asList(cutPositionStr.split(","));
					 for(int i=0;i<reportList.size();i++){
						 if(reportList.get(i).split("-")[0].equals(reportId)){
						   view.scrollTo(0, Integer.parseInt(reportList.get(i).split("-")[1]));
						   break;
						 }
					 }
				  }
				}
			}
		});
		
		webView.setScrollListener(webView, new ScrollListener() {
			
			@Override
			public void onScrollUp() {
				
			}
			
			@Override
			public void onScrollBottom() {
				
			}
			
			@Override
			public void onScrollTop() {
				
			}

			@Override
			public void onScroll(ScrollListenerWebView view, int x, int y,int oldx, int oldy, int direction) {
			   // Content height is scaled to pixels and compared with the bottom edge of the
			   // viewport; a difference of zero means the view is scrolled to the very end.
			   float contentHeight=	webView.getContentHeight()*webView.getScale();		   
			   float webViewBottom=webView.getHeight()+webView.getScrollY();	
			   if((contentHeight-webViewBottom)==0){

			   }
			}

			@Override
			public void onScrollDown() {
				
			}
		});
		
		
		findViewById(R.id.videoIV).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logs an analytics event before opening the list screen with flag 0 and this
				// report's research id.
				StatService.onEvent(SurveyReportDetailActivity.this,"baogao_yingxiang","调研报告-影像");
			   Intent intent=new Intent(SurveyReportDetailActivity.this,ResearchBaseListView.class);
				intent.putExtra("flag",0);
				intent.putExtra("research_id",researchId);
				startActivity(intent);
			}
		});
	
	}

	
	/**
	 * Fetches the report detail, updates the collect icon, video button and fields, then builds
	 * and loads the page. It runs on every resume.
	 */
	private void loadReportDetail() {
		String url = "";
		try {
		 	// Common request parameters plus both ids are signed into the query string. If
		 	// building throws, url stays empty and the request is still queued.
		 	HashMap<String, String> params = getNetworkRequestHashMap();
		 	params.put("report_id", reportId);
            params.put("research_id",researchId);
		 	url =  InitApp.buildSignedUrl(" http://mapi.example/research/1.0/reportdetail?", params, true);
		} catch (Exception e) {
		}
		Request<String> request = new StringRequest(Request.Method.GET, url,	
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{
							JSONObject obj=new JSONObject(response);
							// Only code "0" is handled. Any other code, or a parse failure, leaves
							// the WebView unloaded and the progress bar showing.
							if(obj.has("code")&&"0".equalsIgnoreCase(obj.getString("code"))){
							  JSONObject detailInfo=obj.getJSONObject("info");
							  // is_collect "0" means not collected, so the next toggle should send
							  // 1 and the icon shows the normal state.
							  if("0".equals(detailInfo.getString("is_collect"))){
								 collectStatus=1;
								 collectButton.setImageResource(R.drawable.ic_nav_collection_normal);
							  }else{
								  collectStatus=0;
								  collectButton.setImageResource(R.drawable.ic_nav_collection_selected);
							  }
                              if("0".equals(detailInfo.getString("show_video"))){
                                findViewById(R.id.videoIV).setVisibility(View.GONE);
                              }
							  reportTitle=obj.getJSONObject("info").getString("title");
							  SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");	    
							  // add_date is in seconds and Date takes milliseconds, hence the
							  // multiplication by 1000; the result is formatted in the device's
							  // time zone.
							  publishDate= formatter.format(new Date(obj.getJSONObject("info").getLong("add_date")*1000));
							  hasPower=detailInfo.getInt("has_power");
							  // has_power is read as an int for the field but compared as the
							  // string "0" here and in buildHtml.
							  if("0".equals(detailInfo.getString("has_power"))){
								  reportSummary=obj.getJSONObject("info").getString("summary");
								  payHint="阅读此报告需支付¥"+obj.getJSONObject("info").getString("total_fee")+"元";
							  }else{
							  	  reportSummary=obj.getJSONObject("info").getString("content");
							  }
							  // buildHtml reads reportTitle, publishDate and reportSummary, so it
							  // must run after all three are assigned above.
							  buildHtml(detailInfo.getString("has_power"));
							  webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On network failure, the bar is hidden and a retry toast is shown; the
						// page stays empty.
						progressBar.setVisibility(View.GONE);
						Toast.makeText(SurveyReportDetailActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
		
		((InitApp)getApplication()).addDefaultRequest(request);
	}

	/**
	 * Builds the whole report page into htmlContent: inline CSS, title, date, body text, and a
	 * continue button when access is missing.
	 */
	private void buildHtml(String hasPower){   	
    	StringBuilder sb=new StringBuilder();
		sb.append("<html><meta content=\"telephone=no\" name=\"format-detection\" /><head><style>\n");
	    sb.append("body,html {margin:0; word-break:break-all;}\n");
	    sb.append(".about_we {\n" +
                "            margin-top: 10px;\n" +
                "            color:#000000;\n" +
                "            width: 100%;\n" +
                "            height: 36px;\n" +
                "            line-height: 36px;\n" +
                "            background-color: #ececec;\n" +
                "            font-size: 18px;\n" +
                "            text-indent: 10px;\n" +
                "        }\n" +
                "        .red-line {\n" +
                "            float: left;\n" +
                "            height: 16px;\n" +
                "            width: 4px;\n" +
                "            margin-top: 10px;\n" +
                "            margin-left: 8px;\n" +
                "            background-color: #F4756F;\n" +
                "        }\n");
         sb.append(" .cornerbtn {  margin-right: 10px; \n margin-left: 10px;\n font-size: 20px;\n font-color: #e85349;\n text-align:center;\n color:#e85349;\n margin-top:16px;\n padding-left:16px;\n padding-right:16px;\n padding-top:6px;\n padding-bottom:6px;\n border: 1px solid #e85349;\n -webkit-border-top-left-radius: 6px;\n -webkit-border-top-right-radius: 6px;\n -webkit-border-bottom-right-radius: 6px;\n -webkit-border-bottom-left-radius: 6px;\n       }\n");
	    sb.append(".scrolldiv {width:100%;overflow:scroll;-webkit-overflow-scrolling: touch}\n");
	    sb.append("::-webkit-scrollbar {width: 0px;height: 4px;}\n");
	    sb.append("::-webkit-scrollbar-thumb {border-radius: 8px;background-color: #000;border: 2px solid #666;}\n");
	    sb.append("::-webkit-scrollbar-track {-webkit-box-shadow: inset 0 0 6px rgba(0,0,0,0.2);}\n");
	    sb.append("table {table-layout:fixed;border-collapse:collapse;margin-bottom:10px; font-size:");
	    // Tables use a fixed 15px font regardless of the user's font size preference.
	    sb.append(String.format("%1$dpx;}\n",15));
	    sb.append("table td{text-overflow:ellipsis;overflow:hidden;white-space:nowrap;}\n");
	    sb.append("</style>\n</head>");
	    sb.append("<body><div style='height:auto;width:auto;padding:0;margin:0'>");
        sb.append("<div style='word-wrap:break-word;word-break:break-all;text-align:justify;padding-left:5px;padding-right:5px;padding-top:10px;padding-bottom:5px;margin:0 auto'><span style=\"font-family:'Adobe 黑体 Std R';color:#393939; font-size:");	
        sb.append(String.format("%1$dpx;\">",22));
	    // The title is HTML-escaped and null becomes empty, whereas publishDate and reportSummary
	    // are appended as they are.
	    sb.append(TextUtils.htmlEncode(reportTitle == null ? "" : reportTitle)).append("</span></div>");
        sb.append("<div style='padding-left:5px;padding-right:5px;padding-bottom:15px;margin:0 auto;'><span  style=\"font-family:'Adobe 黑体 Std R'; display:block; float:left; color:#8b8e8e;  font-size:");
        sb.append(String.format("%1$dpx;\">",16));
	    sb.append(publishDate).append("</span></div>");
        sb.append("</div><div style='clear:both'></div>");
        sb.append("<div style='line-height:150%;word-wrap:break-word;word-break:break-all;text-align:justify;padding-left:5px;padding-right:5px;color:#393939;font-size:");
        // Body font is 16px plus the stored FONT_SIZE, default 4; for example, the default gives
        // 20px and a stored 2 gives 18px.
        sb.append(String.format("%1$dpx;'>",16+PrefsUtil.getInt(this,"USER_PRIVATE_DATA", "FONT_SIZE",4)));
        sb.append(reportSummary).append("</div>");
	    // The continue button appears only without access; its onclick calls
	    // window.android.load(), reaching load through the bridge added in initViews.
	    if("0".equals(hasPower)){			  
	       sb.append("<div style='background:#64ac88;color:#fff;font-size:16px;height:48px;line-height:48px;text-align:center;margin-top:15px' onclick=\"window.android.load()\">继续阅读</div>");
         }
	    sb.append("</body></html>");     
	    htmlContent=sb.toString();
	}
	

	/**
	 * Toggles the collected state on the server using collectStatus, then updates the icon and
	 * collectStatus from the reply. It does nothing but toast when offline.
	 */
	private void collectReport() {
    if(!NetworkUtil.isNetworkAvailable(this)){
      ToastUtil.showToast(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);		
    }else{
		Request<String> request = new StringRequest(Request.Method.POST, " http://mapi.example/research/1.0/reportcollect?", new Response.Listener<String>(){
		@Override
		public void onResponse(String response) {
			try {
				JSONObject obj = new JSONObject(response);
				// The new state depends on which of two fixed message texts comes back: the first
				// leaves the report collected, the second not collected. Any other msg only toasts
				// and leaves collectStatus unchanged.
				if (obj.has("code") &&obj.getString("code").equals("0")) {
					if (obj.getString("msg").equals("收藏成功")) {
						collectStatus=0;
						collectButton.setImageResource(R.drawable.ic_nav_collection_selected);
					} else if(obj.getString("msg").equals("取消收藏成功")) {
						collectStatus=1;
						collectButton.setImageResource(R.drawable.ic_nav_collection_normal);
					}
				    Toast.makeText(SurveyReportDetailActivity.this,obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}else if("1011".equalsIgnoreCase(obj.getString("code"))||"1012".equalsIgnoreCase(obj.getString("code"))){
					clearUserCache(SurveyReportDetailActivity.this);
		   			InitApp.showConfirmDialog(SurveyReportDetailActivity.this, obj.getString("msg"), "重新登录", "取消", new OnClickListener() {
				
					@Override
					public void onClick(View arg0) {
						InitApp.dismissDialog();
						clearUserCache(SurveyReportDetailActivity.this);
						startActivity(new Intent(SurveyReportDetailActivity.this,LoginActivity.class));	
						finish();
						overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
					}
				}, new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					InitApp.dismissDialog();
					clearUserCache(SurveyReportDetailActivity.this);
					 finish();
					 overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
					}
				});
				  }
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			 arg0.printStackTrace();
		}
	}) {
		@Override
		protected Map<String, String> getParams() {
			// getParams runs when the request is sent, so it reads the current collectStatus. The
			// sign is computed last so that it covers report_id and collect.
			HashMap<String, String> params = getNetworkRequestHashMap();
			params.put("report_id", reportId);
			params.put("collect", collectStatus+"");
			params.put("sign", ((InitApp)getApplication()).signParams(params));
			return params;
		}
	};
	((InitApp)getApplication()).addDefaultRequest(request);
 }
}
	

/**
 * Creates a payment order for this report and hands it to CashPayActivity. When not connected, it
 * returns without any message.
 */
private void payForReport() {
	if(NetworkUtil.isConnected(this)) {
		showProgressDialog();
		Request<String> infoRequest = new StringRequest(Request.Method.POST, "http://mapi.example/research/1.0/payforreport", new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				// The dialog from showProgressDialog is closed and nulled first, so the later
				// checks in the catch block find nothing to dismiss.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog=null;
				}
				Log.e("payforreportResponse:",arg0);
				try {
					JSONObject obj = new JSONObject(arg0);
					if ("0".equals(obj.getString("code"))){
						// Copies the order fields from info into a PayOrder, which is passed as
						// the order extra together with InitApp.DIR_NAME as flag.
						PayOrder order = new PayOrder();
						JSONObject jobj = obj.getJSONObject("info");
						order.setEPayId(jobj.getString(("e_pay_id")));
						order.setPayId(jobj.getString("pay_id"));
						order.setPrice(jobj.getString("price"));
						order.setEffectiveDate(jobj.getString("effective_date"));
						order.setOrderType(jobj.getString("order_type"));
						order.setPros(jobj.getString("pros"));
						
						Intent intent = new Intent(SurveyReportDetailActivity.this, CashPayActivity.class);
						intent.putExtra("flag", InitApp.DIR_NAME);
						intent.putExtra("order", order);
						startActivity(intent);
					} else if ("1011".equalsIgnoreCase(obj.getString("code"))
							|| "1012".equalsIgnoreCase(obj.getString("code"))) {
						// On codes 1011 and 1012, both buttons clear cached user data: cancel also
						// finishes this screen, while re-login opens LoginActivity and leaves this
						// screen open.
						InitApp.showAlertDialog(SurveyReportDetailActivity.this, obj.getString("msg"), "", "取消", "重新登录", new OnClickListener() {

							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();
								clearUserCache(SurveyReportDetailActivity.this);
								finish();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();
								clearUserCache(SurveyReportDetailActivity.this);
								startActivity(new Intent(SurveyReportDetailActivity.this, LoginActivity.class));
							}
						}, null, false);
					} else {
						// Any other code shows the server's msg as a toast.
						Toast.makeText(SurveyReportDetailActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A parse failure only closes the dialog and shows no message.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog=null;
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = getNetworkRequestHashMap();
				params.put("report_id", reportId);
				params.put("research_id",researchId);
				// Signed after report_id and research_id are added, so the sign covers both ids.
				params.put("sign", InitApp.instance.signParams(params));
				return params;
			}
		};
		((InitApp)getApplication()).addDefaultRequest(infoRequest);
	}
}
	
@Override
     protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes access, collect state and page content after
        // returning from login or payment.
        loadReportDetail();
     }

 @Override
	protected void onPause() {
		super.onPause();
     // Saves position only for readable reports. For example, with stored "12-300,15-80", reportId
     // 15 and scrollY 400, the result is "12-300,15-400".
     if(hasPower==1){
      int currentPostion=webView.getScrollY();  
     // Positions are kept as comma-separated "reportId-scrollY" entries
     String cutPositionStr=PrefsUtil.getString(SurveyReportDetailActivity.this, "USER_PRIVATE_DATA","RESEARCH_DETAIL_POSITION_KEY","");  
      if(!TextUtils.isEmpty(cutPositionStr)){
        List<String> reportPostionList=Arrays.asList(cutPositionStr.split(","));
        StringBuffer sb=new StringBuffer();
        boolean isNo=false;
        for(int i=0;i<reportPostionList.size();i++){
          // Rebuilds the list in order, replacing the matching entry's offset with the current one
          // and keeping all other entries as they were.
          if(reportPostionList.get(i).split("-")[0].equals(reportId)){
           sb.append(reportId+"-"+currentPostion);
          }else{
           sb.append(reportPostionList.get(i));
          }
          if(i!=reportPostionList.size()-1){
             sb.append(",");
          }
        }
        // isNo ends true only when no entry matches; for example, reportId 20 with scrollY 400
        // turns "12-300,15-80" into "12-300,15-80,20-400".
        for(int k=0;k<reportPostionList.size();k++){
          if(reportPostionList.get(k).split("-")[0].equals(reportId)){
            isNo=false;
           break;
          }
          if(k==reportPostionList.size()-1){
           isNo=true;
          }	
        }
	    if(isNo){
		   sb.append(",");
	       sb.append(reportId+"-"+currentPostion);
	    }
	    PrefsUtil.putString(SurveyReportDetailActivity.this,"USER_PRIVATE_DATA","RESEARCH_DETAIL_POSITION_KEY",sb.toString());      	
	    }else{
	     // With nothing stored yet, the list becomes this single entry.
	     StringBuffer sb=new StringBuffer();
	    sb.append(reportId+"-"+currentPostion);
	    PrefsUtil.putString(SurveyReportDetailActivity.this,"USER_PRIVATE_DATA","RESEARCH_DETAIL_POSITION_KEY",sb.toString());      	
	    }
      }
	}
 
  /**
   * Back can cancel the dialog but an outside tap cannot; it is kept in the field so that
   * payForReport's listeners can dismiss it.
   */
  private void showProgressDialog() {
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	} 
	
	/**
	 * Returns this activity as the context for BaseActivity's hook.
	 */
	@Override
	protected Context getPageContext() {
		return SurveyReportDetailActivity.this;
	}

	/**
	 * Returns the fixed page name for BaseActivity's hook.
	 */
	@Override
	protected String getPageName() {
		return "调研报告详情";
	}


	/**
	 * Called from the page's continue button through the bridge. It logs an event and sends users
	 * who are not logged in to LoginActivity; others get a prompt with payHint whose pay button
	 * calls startPayment.
	 */
	@JavascriptInterface
    public void load(){
	  StatService.onEvent(SurveyReportDetailActivity.this,"baogao_jixuyuedu","调研报告-继续阅读");	
	  if(!getUserLogin()){
			startActivity(new Intent(SurveyReportDetailActivity.this,LoginActivity.class));
	  }else{
		InitApp.showAlertDialog(this, payHint,"", "取消", "立即支付", new OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				StatService.onEvent(SurveyReportDetailActivity.this,"baogao_lijizhifu","调研报告-立即支付");	
				InitApp.dismissDialog();
				startPayment();
			  }
			}, null, true);
		  }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers UnpaidOrderEvent here by the onEvent method name; the handler shows a
	 * dialog pointing to the order list.
	 */
	public void onEvent(UnpaidOrderEvent event){
		DialogUtil.showDialog(this,"您有一笔尚未支付的订单，前往我的订单支付");
	}

	/**
	 * Checks the stored token before paying, and calls payForReport only when the check returns
	 * code "0".
	 */
	public void startPayment(){
		if(!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.showToast(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
		}else{
			// This local dialog cannot be cancelled and is separate from the field; payForReport
			// later shows its own.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
			HashMap<String, String> params = new HashMap<String, String>();
			// Sends product_type 8 with user_id and access_token from preferences, each an empty
			// string if nothing is stored.
			params.put("product_type", "8");
			params.put("user_id",PrefsUtil.getString(this,"USER_PRIVATE_DATA","USER_ID_KEY", ""));
			params.put("access_token", PrefsUtil.getString(this,"USER_PRIVATE_DATA","ACCESS_TOKEN_KEY", ""));
			String url = InitApp.buildSignedUrl("https://mapi.example/integral/checktoken?",params,false);
			Request<String> request = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						Log.e("checkToken1", response);
						JSONObject jobj = new JSONObject(response);
						if ("0".equalsIgnoreCase(jobj.getString("code"))) {
							payForReport();
						} else if ("1011".equalsIgnoreCase(jobj.getString("code"))
								|| "1012".equalsIgnoreCase(jobj.getString("code"))) {
							// On codes 1011 and 1012, re-login clears the cache and opens
							// LoginActivity, while cancel only clears the cache.
							InitApp.showConfirmDialog(SurveyReportDetailActivity.this, jobj.getString("msg"), "重新登录", "取消", new OnClickListener() {

								@Override
								public void onClick(View v) {
									InitApp.dismissDialog();
									clearUserCache(SurveyReportDetailActivity.this);
									startActivity(new Intent(SurveyReportDetailActivity.this, LoginActivity.class));
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									InitApp.dismissDialog();
									clearUserCache(SurveyReportDetailActivity.this);
				   	 }
						});
		   			}
		   			// Runs after whichever branch was taken, so every parsed response closes the
		   			// dialog; the catch block and the error listener close it as well.
		   			progressDialog.dismiss();
				 	} catch (Exception e) {
						e.printStackTrace();
						progressDialog.dismiss();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					progressDialog.dismiss();
				}
			});
			((InitApp)getApplication()).addDefaultRequest(request);
		}
	}
}
