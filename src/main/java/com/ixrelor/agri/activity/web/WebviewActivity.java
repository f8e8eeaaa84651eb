/*
 * Shows a web page whose address, title and options arrive as intent extras, and adds login,
 * sharing and score reporting around it. onCreate sets up the WebView and reads the extras into
 * url, state and type. It then loads through loadPage, which shows the error layout when offline
 * and otherwise hands off to countOccurrences; for state "1" that method appends user and device
 * parameters and signs the address before loading. When the flag extra is "1", a share button
 * appears, and addShareScore reports viewing (action "2") on open and sharing (action "3") after a
 * share result. A login link opens LoginActivity for a result, and a RESULT_OK result reloads the
 * stored url.
 */
package com.ixrelor.agri.activity.web;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.ExitLoginEvent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebviewActivity extends BaseActivity {

    private TextView titleTextView;
    private WebView webView;
    /**
     * Address exactly as given in the extras; it is never replaced by the signed form, because
     * countOccurrences changes only its own parameter. The share button and the reload after a
     * result both start from this value.
     */
    private String url;

    /**
     * A state of "1" asks for signed user parameters on load and on share. A type of "1" makes the
     * back key post ExitLoginEvent before closing. Both stay null when those extras are missing.
     */
    private String state = null;
    private String type = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means one step back in the page history. When there is no page to go back to,
                // the left button posts ExitLoginEvent whatever type is, unlike the back key.
                if (webView.canGoBackOrForward(-1)) {
                    webView.goBackOrForward(-1);
                } else {
                    postCloseEvent();//   关闭页面
                }
            }
        });

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // 支持缩放
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        // 自适应屏幕
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity progress runs from 0 to 10000, so the page's 0-100 value is multiplied
                // by 100: 45 percent becomes 4500. The bar is hidden only at 100 and is shown
                // again by loadPage.
                WebviewActivity.this.setProgress(newProgress * 100);
                if (newProgress == 100) {
                    findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                }
            }
        });

        final Bundle  bundle= getIntent().getExtras();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String curUrl) {

                // A login link opens LoginActivity with request code 2222; onActivityResult
                // reloads the page when a RESULT_OK result comes back.
                if (curUrl.contains("mtd://login")) {
                    Intent intent = new Intent(WebviewActivity.this,LoginActivity.class);
                    WebviewActivity.this.startActivityForResult(intent,2222);
                }
                else if (curUrl.contains("")) //   type 等于1 时关闭页面
                {
                    if ("1".equals(type))
                       postCloseEvent();
                }
                else {
                    Uri uri = Uri.parse(curUrl);
                    if("share".equals(uri.getHost())){
                        String title = uri.getQueryParameter("share_title");
                        String link = uri.getQueryParameter("share_link");
                        com.umeng.a.a_2.a(WebviewActivity.this, "", "", "", "", "", "");
                        com.umeng.a.a_2.a(title, title, link, R.mipmap.ic_launcher);
                    }else{
                        initBaseWebView(curUrl);
                    }
                }
                // Returning true stops WebView from loading any link itself, so every link is
                // handled by the branches above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // 禁止长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consuming every long press means the WebView never receives one.
                return true;
            }
        });

        // Without extras nothing is loaded, and the title keeps whatever the layout gives it.
        if (getIntent() != null && getIntent().getExtras() != null) {

            // 获取title和url
            titleTextView.setText(bundle.getString("title"));
            url = bundle.getString("url");

           // 获取  state    type  参数
            try {
                // state and type are read before loadPage runs, because countOccurrences decides
                // on state while loading.
                state= bundle.getString("state");
                type= bundle.getString("type");
            } catch (NullPointerException e) {
               state = null;
            } catch (Exception e) {
               state = null;
            }

            // A missing url extra leaves the WebView blank, and the error layout is not shown
            // either.
            if (url != null) {
                loadPage(url);
            }
        }
        if(getIntent()!=null&&getIntent().getExtras() != null){
            // The share block runs only when a flag extra exists and equals "1"; for any other
            // flag the right button keeps its layout visibility.
            if(getIntent().getExtras().getString("flag")!=null) {
                String flag = getIntent().getExtras().getString("flag");
                url = getIntent().getExtras().getString("url");
                final String title = getIntent().getExtras().getString("title");
                if(flag.equals("1")){
                    findViewById(R.id.rightImageView).setVisibility(View.VISIBLE);
                    findViewById(R.id.rightImageView).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A banner's address carries the session for loading the page; the shared one does not.
                            String desUrl = url.replaceFirst("([?&])access_token=[^&]*&?", "$1");
                            if("1".equals(state)){
                                // A ? is added only when the address has none, so the parameters
                                // can follow; an address that already has a query keeps it as it
                                // is.
                                if (desUrl.lastIndexOf("?") == -1) {
                                    desUrl += "?";
                                }

                                HashMap<String, String> requestParams = new HashMap<String, String>();
                                if(!"".equals(PrefsUtil.getString(WebviewActivity.this,
                                        "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
                                    // The shared link names the user but carries no session.
                                    requestParams.put("user_id" , PrefsUtil.getString(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                                }
                                requestParams.put("device_type", "0");
                                requestParams.put("product_type", "8");
                                requestParams.put("version", InitApp.APP_VERSION);

                                // desUrl becomes whatever InitApp.buildSignedUrl returns for these
                                // parameters. Without state "1", the stripped address is shared
                                // unchanged.
                                desUrl = InitApp.instance.buildSignedUrl(desUrl, requestParams, true);

                            }
                            com.umeng.a.a_2.a(WebviewActivity.this, "", "", "", "", "", "");
                            com.umeng.a.a_2.a(title, title, desUrl, R.mipmap.ic_launcher, new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA arg0) {
                                    // A score for sharing is requested only when a user id is
                                    // stored. onError and onCancel do nothing, so only onResult
                                    // reports action "3". The desc sent is the field url, not the
                                    // stripped desUrl.
                                    if(!TextUtils.isEmpty(PrefsUtil.getString(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
                                        addShareScore(url, "3");
                                    }
                                }

                                @Override
                                public void onError(SHARE_MEDIA arg0, Throwable arg1) {
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA arg0) {
                                }
                            });
                        }
                    });
                    // Opening with flag "1" while a user id is stored requests the action "2"
                    // score once for each onCreate.
                    if(!TextUtils.isEmpty(PrefsUtil.getString(this, "USER_PRIVATE_DATA",
                            "USER_ID_KEY", ""))){
                        addShareScore(url, "2");
                    }
                }

            }

        }

    }

     // 加载网页，无网络时显示错误页
    private void loadPage(final String url) {

        // When offline, the progress bar is hidden and the shared error layout is shown with code
        // 3. Its retry click calls countOccurrences straight away, without checking the network
        // again.
        if (isNoNetwork()) {
            findViewById(R.id.webProgressbar).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    countOccurrences(state,url);
                }
            }, 3);

        } else {
            // When online, the error container is hidden and the bar shown before loading, so a
            // page that opened offline recovers on a later call.
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
            countOccurrences(state,url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBackOrForward(-1)) {
                webView.goBackOrForward(-1);
            } else {
                // Unlike the left button, the back key posts ExitLoginEvent only for type "1".
                // postCloseEvent already calls finish, and the finish and slide-out animation that
                // follow run in every case.
                if(type !=null && type.equals("1") ){
                    postCloseEvent();
                }
                finish();
                overridePendingTransition(R.anim.stay_screen,
                        R.anim.out_to_right);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        // Returns the trimmed title text, which is empty when there is no title.
        return "".equals(titleTextView.getText().toString().trim()) ? "" : titleTextView.getText().toString().trim();
    }

    /**
     * Besides giving the answer, when offline this turns off the wide viewport and overview mode
     * that onCreate turned on; no other line in this class turns them on again.
     */
    private boolean isNoNetwork() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI receives every result, including the one for login request 2222, before this
        // class looks at it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the stored url, not only the one from login. With state "1",
        // countOccurrences reads the user id and token from preferences again at that moment, so
        // the signed address reflects what is stored then.
        if (resultCode == Activity.RESULT_OK) {
            loadPage(url);
        }
    }


    // 积分
    private void addShareScore(final String desc, final String action) {
        // A form POST in which desc carries the page address and action names the task: "2" when
        // the page opens with flag "1", "3" after a share.
        StringRequest request = new StringRequest(Request.Method.POST, "http://mapi.example/integral/addscore?",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // Only code "0" with info.add_score above zero shows the banner. Its
                            // text names the viewing task for action "2" and the sharing task
                            // otherwise, and hideScoreNotification starts 3000 ms later.
                            if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                                JSONObject info = jsonObject.optJSONObject("info");
                                if (info != null) {
                                    int addScore = info.getInt("add_score");
                                    if (addScore > 0) {
                                        if("2".equals(action)) {
                                            ((TextView) WebviewActivity.this.findViewById(R.id.notifiContentTextView)).setText("今日完成查看广告任务,获得" + addScore + "");
                                        }else{
                                            ((TextView) WebviewActivity.this.findViewById(R.id.notifiContentTextView)).setText("今日完成分享资讯任务,获得" + addScore + "");
                                        }
                                        final View notification = WebviewActivity.this.findViewById(R.id.addScoreNotificationLiear);
                                        notification.setVisibility(View.VISIBLE);
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                hideScoreNotification(notification);
                                            }
                                        }, 3000);
                                    }
                                }
                            } else {
                                // Any other code only logs the server's msg. The empty error
                                // listener drops network failures, and JSON errors are printed.
                                Log.i(getClass().getSimpleName(), jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", PrefsUtil.getString(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                params.put("user_name", PrefsUtil.getString(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
                params.put("product_type", "8");
                params.put("access_token", PrefsUtil.getString(WebviewActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
               params.put("action",action);
                params.put("desc", desc);
                // The sign covers the six entries put above; sign itself is added afterwards, so
                // it is not part of what is signed.
                params.put("sign", ((InitApp) getApplication()).signParamsTertiary(params));
                return params;
            }
        };
        ((InitApp) getApplication()).addDefaultRequest(request);
    }
    // 动画隐藏 信息
    private void hideScoreNotification(final View notification) {
        // Slides the banner upward by 32 dp over 2000 ms, starting from its resting position; the
        // view becomes GONE only when the animation ends.
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(notification, "translationY", new float[]{0, -DensityUtil.dpToPx(this, 32.0F)}).setDuration(2000);
        hideAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                notification.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        hideAnim.start();
    }



    // state 为 1 时附加用户参数并签名后加载
    private void countOccurrences(String state, String url){
        // Only the parameters are reassigned here, so the field url stays unsigned. For state "1",
        // a stored user id adds both user_id and access_token; without one, only device_type "0",
        // product_type "8" and version are added.
        if("1".equals(state)){
            if(url.lastIndexOf("?") == -1){
                url += "?";
            }

            HashMap<String, String> requestParams = new HashMap<String, String>();
            if(!"".equals(PrefsUtil.getString(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
                requestParams.put("user_id", PrefsUtil.getString(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                requestParams.put("access_token", PrefsUtil.getString(WebviewActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            }
            requestParams.put("device_type", "0");
            requestParams.put("product_type", "8");
            requestParams.put("version", InitApp.APP_VERSION);

            url = InitApp.instance.buildSignedUrl(url, requestParams, true);

            // The signed address goes straight to the WebView; any other state loads the address
            // unchanged.
            webView.loadUrl(url);

        } else {
            webView.loadUrl(url);
        }
    }

    // 发送事件并关闭页面
    private void postCloseEvent() {

        // ExitLoginEvent is posted on the default EventBus first, and then the activity finishes.
        EventBus.getDefault().post(new ExitLoginEvent());
        finish();
    }

}
