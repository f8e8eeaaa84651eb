/*
 * Shows a web page named by intent extras (title, url, share and help switches and links), with
 * optional help and share buttons in the header. Before loading, it checks connectivity and then
 * probes the URL's HTTP status on a background thread; the result decides whether to load the page
 * or show an error layout whose retry calls loadPage again. Links inside the page that are not
 * http or https act as app commands keyed by the URI host: open a new instance of this activity
 * with query parameters as extras, share, play a video full screen, or go to login. Both the back
 * key and the back image step through WebView history before finishing.
 */
package com.ixrelor.agri.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.FullScreenActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.view.ImageLabelView;
import com.umeng.socialize.UMShareAPI;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 探行情
 */
public class AgriExploreActivity extends BaseActivity implements OnClickListener {

    public static final String PRICE_DETAIL_TYPE = "pricedetail";

    private ImageLabelView helpView,shareView;
    private TextView titleView;

    private WebView webView;

    /**
     * These defaults stay in place for any extra that is absent. shareEnabled and helpEnabled show
     * their buttons only when set to "1".
     */
    private String title = "";
    private String flag = "";
    private String url = "";
    private String shareEnabled = "0";
    private String shareTitle ="";
    private String helpEnabled = "0";
    private String helpLink = "https://mapi.market-info.example/agri/5.0/pricebench_help.html";
    private String shareLink = "";
    /**
     * Used for URL and query comparisons and as the filler arguments of the share calls.
     */
    public static final String EMPTY_VALUE = "";
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);

        // Any exception here is swallowed. If url is absent, indexOf throws and the remaining
        // extras are skipped, leaving their defaults.
        if (getIntent().getExtras() != null) {
            try{
                this.title = getIntent().getExtras().getString("title");
                this.url = getIntent().getExtras().getString("url");
                // "&from=0" is appended with an ampersand, so such URLs are expected to carry a
                // query string already.
                if(this.url.indexOf("podcastDetail") != -1){
                    this.url = this.url + "&from=0";
                }
                // flag is null when the extra is absent. Only an explicit empty string hides the
                // help button and blanks the page name.
                this.flag = getIntent().getExtras().getString("flag");
                if(getIntent().getExtras().containsKey("share")){
                    this.shareEnabled = getIntent().getExtras().getString("share");
                }
                if(getIntent().getExtras().containsKey("help")){
                    this.helpEnabled = getIntent().getExtras().getString("help");
                }
                if(getIntent().getExtras().containsKey("help_link")){
                    this.helpLink = getIntent().getExtras().getString("help_link");
                }
                if(getIntent().getExtras().containsKey("share_link")){
                    this.shareLink = getIntent().getExtras().getString("share_link");
                }
                if(getIntent().getExtras().containsKey("share_title")){
                    this.shareTitle  = getIntent().getExtras().getString("share_title");
                }
            }catch(Exception e){
            }
        }
        initViews();
        loadPage();
    }

    private void initViews() {

        this.webView = (WebView) findViewById(R.id.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);

        findViewById(R.id.backImage).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same behaviour as the back key in onKeyDown: go back in WebView history
                        // first, otherwise finish.
                        if(webView.canGoBack()){
                            webView.goBack();
                        }else{
                            finish();
                            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                        }

                    }
                });

        helpView = (ImageLabelView) findViewById(R.id.helpILV);
        helpView.setOnClickListener(this);
        shareView = (ImageLabelView) findViewById(R.id.shareILV);
        shareView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.menuNameT);
        titleView.setText(title);
        // Visibility is only raised here; when a switch is not "1", the layout's own visibility
        // stays as it is.
        if("1".equals(shareEnabled)){
            shareView.setVisibility(View.VISIBLE);
        }
        if("1".equals(helpEnabled)){
            helpView.setVisibility(View.VISIBLE);
        }
        // Checked after the help switch, so an empty flag hides help even when help is "1". Child
        // pages opened from this activity always pass an empty flag.
        if("".equals(flag)){
            helpView.setVisibility(View.INVISIBLE);
        }

        progressBar = findViewById(R.id.webProgressbar);
        progressBar.setVisibility(View.VISIBLE);

        this.webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Scales WebView progress (0 to 100) to the activity's 0 to 10000 progress range;
                // for example, 45 becomes 4500.
                setProgress(newProgress*100);
                // Hides the bar on completion and shows it again when a later load reports partial
                // progress.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Schemes other than http or https are treated as app commands. Because the method
                // always returns true, the WebView never follows any link by itself.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // URLs containing EMPTY_VALUE go to the dialer in a new task; the rest are
                    // dispatched on their host.
                    if(url.indexOf(EMPTY_VALUE) != -1){
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else{
                        Uri uri = Uri.parse(url);
                        String host = uri.getHost();
                        // Copies the query parameters into extras for a new instance. The empty
                        // flag hides the help button and blanks the page name there.
                        if("open_new_view".equals(host)){
                            Intent intent = new Intent(AgriExploreActivity.this, AgriExploreActivity.class);
                            intent.putExtra("flag", "");
                            intent.putExtra("share",uri.getQueryParameter("share"));
                            intent.putExtra("share_title",uri.getQueryParameter("share_title"));
                            intent.putExtra("title", uri.getQueryParameter("title"));
                            // When the title parameter equals EMPTY_VALUE, "&device_from=0" is
                            // appended to the link.
                            if(EMPTY_VALUE.equals(uri.getQueryParameter("title"))){
                                intent.putExtra("url", uri.getQueryParameter("link") + "&device_from=0");
                            }else{
                                intent.putExtra("url", uri.getQueryParameter("link"));
                            }

                            intent.putExtra("help", uri.getQueryParameter("help"));
                            intent.putExtra("share_link",uri.getQueryParameter("share_link"));
                            intent.putExtra("help_link",uri.getQueryParameter("help_link"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                        }else if("share".equals(host)){

                            com.umeng.a.a_2.a(AgriExploreActivity.this, EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE,
                                    EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE);
                            // The share title, text and link come from the link's query
                            // parameters.
                            com.umeng.a.a_2.a(uri.getQueryParameter("share_title"),
                                    uri.getQueryParameter("share_title"), uri.getQueryParameter("share_link"), R.mipmap.ic_launcher);
                        }else if("play_video".equals(host)){
                            try {
                                // The video parameter is URL-decoded as UTF-8 and passed to the
                                // full-screen player under the url extra.
                                startActivity(new Intent(AgriExploreActivity.this, FullScreenActivity.class).putExtra("url", URLDecoder.decode(Uri.parse(url).getQueryParameter("video"), "utf-8")));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else if("login".equals(host)){
                            // This page finishes after starting login, so returning from login
                            // does not land back here.
                            Intent intent = new Intent(AgriExploreActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    // http and https links load directly in the same WebView and skip the status
                    // probe.
                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        webView.setOnLongClickListener(new  OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
				/* return true ,阻止长按操做 */
                return true;
            }

        });
    }

    /**
     * Called on create and by every retry button in this activity.
     */
    private void loadPage() {
        // checkNetwork returns true when offline, so loading proceeds only when it reports no
        // error.
        if (!checkNetwork(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            loadUrlWithStatusCheck(webView, url);
        }
    }

    /**
     * Returns true when offline. It then shows an error layout whose retry calls loadPage, and
     * hides both the WebView and the progress bar.
     */
    private boolean checkNetwork(Activity activity) {
        boolean hasError = false;
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage();
                }
            }, 3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            hasError = true;
        }
        return hasError;
    }

    /**
     * Probes the URL before loading it. A null or empty URL shows the error layout with a retry
     * and sends no request.
     */
    private void loadUrlWithStatusCheck(final WebView targetView, final String pageUrl) {
        if (pageUrl != null && !pageUrl.equals(EMPTY_VALUE)) {
            // doInBackground runs the probe off the UI thread; onPostExecute then acts on the
            // status code on the UI thread.
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    return fetchStatusCode((String[]) objects);
                }

                @Override
                protected void onPostExecute(Object object) {
                    handleStatusCode((Integer) object);
                }

                protected Integer fetchStatusCode(String... parameters) {
                    // Stays at -1 when opening the connection or reading the status fails. The
                    // exception is swallowed, and -1 takes the final else branch in
                    // handleStatusCode.
                    int statusCode = -1;
                    String url = parameters[0];
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        statusCode = connection.getResponseCode();
                    } catch (Exception exception) {
                    } finally {
                        if (connection != null) {
                            // The connection is released whether or not the status could be read.
                            connection.disconnect();
                        }
                    }
                    return statusCode;
                }

                protected void handleStatusCode(Integer statusCode) {
                    // On 404 the WebView is hidden behind the error layout. On 500 and 502 the
                    // error layout is shown but the WebView keeps its visibility.
                    if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPage();
                            }
                        }, 1);
                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        targetView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else if (statusCode == HttpURLConnection.HTTP_OK) {
                        // On 200 the progress bar stays up until onProgressChanged reaches 100.
                        targetView.loadUrl(pageUrl);
                    } else if (statusCode == HttpURLConnection.HTTP_BAD_GATEWAY || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPage();
                            }
                        }, 0);
                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // Any other code, including -1 or a redirect such as 301, still loads the
                        // page. The bar is hidden at once, and onProgressChanged shows it again
                        // while the page loads.
                        targetView.loadUrl(pageUrl);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }.execute(new String[]{pageUrl});
        } else {
            // A missing URL gets the same error layout, with a retry that calls loadPage.
            showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage();
                }
            }, 0);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.helpILV:
            // Opens helpLink in a new instance with share "0" and an empty flag, so the help page
            // shows neither button.
            Intent intent = new Intent(AgriExploreActivity.this, AgriExploreActivity.class);
            intent.putExtra("flag", "");
            intent.putExtra("share","0");
            intent.putExtra("title", "什么是标杆价格");
            intent.putExtra("url", helpLink);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            break;
        case R.id.shareILV:
            com.umeng.a.a_2.a(AgriExploreActivity.this, EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE,
                   EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE);
            // The share uses the share_title and share_link extras this page was opened with.
            com.umeng.a.a_2.a(shareTitle,
                   shareTitle, shareLink, R.mipmap.ic_launcher);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that share flows started from this page receive them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        // Pages opened with an empty flag report an empty page name; others report their title.
        return "".equals(this.flag) ? "" : title;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. It steps back in WebView history while possible, then
        // finishes with the slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView.canGoBack()){
                webView.goBack();
            }else{
                finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
