package com.ixrelor.agri.fragments.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.OrderNewsActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.fragments.BaseFragment;
import com.ixrelor.agri.model.Product;

import java.net.HttpURLConnection;
import java.net.URL;

public class RankingFragment extends BaseFragment {

	//our root view
	private View rootView=null;
	
	//web view to hold mtd item list
	private WebView webView;
	
	//loading progress view
	private View progressBar;
	
	//default ranking url, need login and without login is different
	private String url = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_quotation, container,false);
		
		// The check avoids registering the same instance twice when the view is recreated while
		// the fragment survives, since unregistering happens only in onDestroy.
		if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
			de.greenrobot.event.EventBus.getDefault().register(this);
		}
		
		// initWebView must run first, because loadRankingUrl and its error paths use webView and
		// progressBar.
		initWebView();

		loadRankingUrl();
	
		return rootView;
	}
	
	/*
	 * Sets up the web view which loads the mtd items
	 */
	private void  initWebView()
	{
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        progressBar = rootView.findViewById(R.id.webProgressbar);
    	
        // The spinner starts visible and is hidden either by the chrome client at 100 percent or
        // by an error path.
        progressBar.setVisibility(View.VISIBLE);
        
        // set chrome client to show normal page loading progress
        webView.setWebChromeClient(new WebChromeClient() {
          public void onProgressChanged(WebView view, int newProgress) {
        	  
        	// Progress callbacks can arrive after the fragment is detached; the null check skips
        	// them then.
        	if(getActivity()!=null)
        	{
	              // Activity progress runs from 0 to 10000, so the WebView's percentage is scaled
	              // by 100; for example, 45 becomes 4500.
	              getActivity().setProgress(newProgress * 100);
	              if (newProgress == 100) {
	            	  progressBar.setVisibility(View.GONE);
	              }else
	              {
	            	  // If a new load starts after a finished one, progress below 100 brings the
	            	  // hidden spinner back.
	            	  if(progressBar.getVisibility()==View.GONE)
	            	  {
	            		  progressBar.setVisibility(View.VISIBLE);
	            	  }
	              }
        	}
            
          }
        });
        // set clients to handle url load request
        webView.setWebViewClient(new WebViewClient() {
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        if (url.contains("mtd://rankingList")) {
	        	if(getActivity()!=null)
				{
					StatService.onEvent(getActivity(), "home_datas", "首页数据项内容总点击量");
				}
	        	//redirect to OrderNewsActivity page to list news
	    		Uri uri=Uri.parse(url);
	
	    		String class_id=uri.getQueryParameter("class_id");
	    		String ptype=uri.getQueryParameter("site_id");
	    		String cname=uri.getQueryParameter("classname");
	    		String pname=uri.getQueryParameter("pname");
	    		String pid=uri.getQueryParameter("pid");
	    		String class_status=uri.getQueryParameter("class_status");
	
	    		Product product=new Product();
	    		product.setClassId(class_id);
	    		product.setSiteId(ptype);
	    		// The product name prefers pname and falls back to classname when pname is null or
	    		// empty.
	    		product.setName(!TextUtils.isEmpty(pname)?pname:cname);
	    		product.setProductId(pid);
	    		if(!TextUtils.isEmpty(class_status))
	    		{
	    			// class_status is parsed only when present; a non-numeric value throws
	    			// NumberFormatException out of this callback.
	    			product.setClassStatus(Integer.parseInt(class_status));
	    		}
	    		
	    		Intent intent = new Intent(getActivity(),OrderNewsActivity.class);
	    		intent.putExtra("product", product);
	    		getActivity().startActivity(intent);
	            
	        } 
	        return true;
          }
          
          public void onPageFinished(WebView view, String url) {
        	  super.onPageFinished(view, url);
          }
        });
	}
	
    /**
     * Load Url with error checking
     * If network not available, will show retry page
     */
    private void loadRankingUrl()
    {
    	//forge request uri,add user id parameter if logined
    	String user_id=PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
    	// Without a stored user id the page is requested with no parameters. Otherwise the id is
    	// appended; for example, id 42 gives ranking.html?user_id=42.
    	if(TextUtils.isEmpty(user_id))
    	{
    		url = "http://mapi.ranking.example/MTD_Common_Static/agri_service/ranking.html";
    	}else
    	{
    		url = "http://mapi.ranking.example/MTD_Common_Static/agri_service/ranking.html?user_id="+user_id;
    	}
    	//if network not available,show retry page
    	if(!showNetworkErrorIfOffline(getActivity()))
    	{
	    	//if network is available,show contents
	    	rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
	    	// The WebView is made visible before the reachability probe returns.
	    	webView.setVisibility(View.VISIBLE);
	    	//load url
			checkUrlAndLoad(webView, url);
	    	
    	}
    }
    
    /**
     * Show error retry page if network not connected
     * 
     * @param activity
     *            Activity
     */
    private boolean showNetworkErrorIfOffline(Activity activity) {	
    	
        // Returns true only when offline, after showing error code 3 with a retry listener; the
        // caller then skips loading.
        boolean networkDown = false;
        
    	if (!NetworkUtil.isNetworkAvailable((Context) activity)) {
            
            showErrorByCode(rootView.findViewById(R.id.errorContainer),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	//try reload url
                        	loadRankingUrl();
                        }
                    }, 3);
    		
        	rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
    		webView.setVisibility(View.GONE);
    		progressBar.setVisibility(View.GONE);
        	
            networkDown = true;
            
        }
    	return networkDown;
    }	
    
    //check url reachability and http code before show page
    private void checkUrlAndLoad(final WebView webView, final String url) {
        // if url is empty show error
    	if(url==null || url.equals(""))
    	{
        	// Code 0 selects the server-error image and tap-to-refresh prompt.
        	showErrorByCode(rootView.findViewById(R.id.errorContainer),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	//try reload url
                        	loadRankingUrl();
                        }
                    }, 0);
    		
        	rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
    		progressBar.setVisibility(View.GONE);
    		return;
    	}
 
        // if url is not empty, check if page is available
 
        new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // -1 stands for any failure to connect or read a status, since the exception is
                // swallowed. It then reaches the final else branch and the page is loaded anyway.
                int code = -1;
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(params[0])
                            .openConnection();
                    // getResponseCode sends the request and blocks until the status arrives, which
                    // is why it runs in doInBackground rather than on the main thread.
                    code = con.getResponseCode();
                } catch (Exception e) {
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                return code;
            }
            @Override
            protected void onPostExecute(Integer result) {
                // Runs on the main thread. A 404, 500 or 502 shows the code-0 panel, a 200 loads
                // the page, and any other value, including -1, loads the page and hides the
                // spinner.
                if (result == 404) {
                	showErrorByCode(rootView.findViewById(R.id.errorContainer),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	//try reload url
                                	loadRankingUrl();
                                }
                            }, 0);
            		
                	rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            		webView.setVisibility(View.GONE);
            		progressBar.setVisibility(View.GONE);
                } else if (result == 200) {
                    webView.loadUrl(url);
                } else if (result == 502 || result == 500) {
                	showErrorByCode(rootView.findViewById(R.id.errorContainer),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	//try reload url
                                	loadRankingUrl();
                                }
                            }, 0);
            		
                	rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            		progressBar.setVisibility(View.GONE);
                } else {
                    // The spinner is hidden at once here, though progress callbacks below 100 can
                    // show it again.
                    webView.loadUrl(url);
                    progressBar.setVisibility(View.GONE);
                }
 
            }
 
        }.execute(url);
    }

	/**
	 * EventBus delivers LogoutEvent here by the onEvent method name. Once the stored id has been
	 * cleared, the reload drops the user_id parameter.
	 */
	public void onEvent(LogoutEvent e) {
		
		//reload page
		loadRankingUrl();
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Unregistering here pairs with the registration in onCreateView.
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}
	

}
