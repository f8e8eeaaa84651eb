/*
 * Hosts a web page in a fragment and turns the page's non-web links into native screen launches.
 * onCreateView inflates the layout, sets up the WebView and the error panel, and registers for the
 * local "FOUND_REFRESH" broadcast. That broadcast, onResume, refresh and a tap on the error text
 * all lead to loadHomePage, which checks connectivity through showNetworkErrorIfOffline.
 * loadUrlIfAvailable then probes the page's HTTP status in the background and either loads it or
 * shows an error panel. The WebView and the error layout share visibility state: the paths here
 * that show one also hide the other, and the error paths also hide the progress bar.
 */
package com.ixrelor.agri.fragments.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.FullScreenActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.newsurvey.NewsurveyListActivitys;
import com.ixrelor.agri.activity.persion.PersonalCenterActivity;
import com.ixrelor.agri.activity.research.RechargeActivity;
import com.ixrelor.agri.activity.research.SurveyReportActivity;
import com.ixrelor.agri.activity.surveystart.SurveystartListActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.fragments.BaseErrorFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Needs a host activity that is both a MainActivity and a BaseActivity, since getActivity() is
 * cast to each of them.
 */
public class BusinessFragment extends BaseErrorFragment {

    private WebView webView;
    private View progressBar;
    /**
     * Set in onCreateView and read by initWebView and initErrorViews, so both must run after the
     * inflate.
     */
    private View rootView = null;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorDetailText, errorText;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Reloads the home page whenever a "FOUND_REFRESH" local broadcast arrives; it is registered
     * in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHomePage();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_business_main, container, false);
        initWebView();
        initErrorViews();
        // 刷新主页的广播
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("FOUND_REFRESH");
        localBroadcastManager.registerReceiver(refreshReceiver, filter);
        return rootView;
    }

    private void initWebView() {
        webView = (WebView) rootView.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // 在这里配置webView的缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 找到进度条
        progressBar = rootView.findViewById(R.id.webProgressbar);
        // Starts visible so the bar shows before the first progress callback arrives.
        progressBar.setVisibility(View.VISIBLE);
        // 监听进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress callbacks can arrive after the fragment is detached; with no activity
                // there is nothing to update.
                if (getActivity() == null) {

                } else {
                    // Scales WebView progress (0–100) to the activity's 0–10000 range, so 45
                    // becomes 4500.
                    getActivity().setProgress(newProgress * 100);
                    // At 100 the bar hides, and any lower value shows it again, so a new
                    // navigation after a finished one brings it back.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // 监听网址
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("businessUrl:", url);
                // Web links load in this same WebView rather than an external browser, but only
                // when online; offline, showNetworkErrorIfOffline has already swapped in the error
                // panel.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (!showNetworkErrorIfOffline(getActivity())) {
                        errorLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(url);
                    }
                } else if (url.indexOf("tel:") != -1) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Any other URL is treated as a command: its host picks the action and its
                    // query parameters carry the arguments, e.g. host goVideo with a video_url
                    // parameter.
                    Uri uri1 = Uri.parse(url);
                    String host = uri1.getHost();
                    if ("login".equals(host)) {
                        Intent intent = new Intent(getActivity(),
                                LoginActivity.class);
                        startActivity(intent);

                    } else if ("open_new_view".equals(host)) {
                        String title = uri1.getQueryParameter("title");
                        String link = uri1.getQueryParameter("link");
                        // Any non-empty value, even "0", becomes "1" in the extra; only an absent
                        // or empty parameter gives "0".
                        String isHideNavBar = uri1.getQueryParameter("kWebViewShouldHideNavigationBar");
                        Intent intent = new Intent(getActivity(), BusinessActivity.class);
                        intent.putExtra("title", uri1.getQueryParameter("title"));
                        if (TextUtils.isEmpty(isHideNavBar)) {
                            intent.putExtra("kWebViewShouldHideNavigationBar", "0");
                        } else {
                            intent.putExtra("kWebViewShouldHideNavigationBar", "1");
                        }
                        intent.putExtra("url", link);
                        startActivity(intent);

                    } else if ("login_another_device".equals(host)) {
                        // Confirming opens the login screen. Cancelling clears every WebView
                        // cookie and then the user cache through the MainActivity cast.
                        InitApp.showConfirmDialog(getActivity(), "您的账号可能已在其他设备登录,为了您的账号安全请重新登录", "重新登录", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CookieManager.getInstance().removeAllCookie();
                                        ((MainActivity) getActivity()).clearUserCache(getActivity());
                                    }
                                });

                    } else if ("goSurveyReport".equals(host)) {// 跳转到调研报告页
                        Intent intent = new Intent(getActivity(), SurveyReportActivity.class);
                        intent.putExtra("flag", 0);
                        startActivity(intent);

                    } else if ("goMyself".equals(host)) { // 跳转到个人中心，未登录则先登录
                        // The login check relies on the host activity being a BaseActivity;
                        // logged-out users are sent to login instead of the personal center.
                        if (((BaseActivity) getActivity()).getUserLogin()) {
                            Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }

                    } else if ("goNewSurvey".equals(host)) { // 跳转到最新调研列表页
                        Intent intent = new Intent(getActivity(), NewsurveyListActivitys.class);
                        startActivity(intent);

                    } else if ("goSurveyInitiated".equals(host)) { // 跳转到发起列表页
                        startActivity(new Intent(getActivity(), SurveystartListActivity.class));

                    } else if ("goHotSurvey".equals(host)) { // 跳转到热点调研详情
                        String research_id = uri1.getQueryParameter("research_id");
                        String state = uri1.getQueryParameter("state");
                        Intent intent = new Intent(getActivity(), BusinessActivity.class);
                        // research_id and state pass through unchanged, so they are null when the
                        // page left them out.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("product_type", "8");
                        params.put("device_type", "0");
                        params.put("version", InitApp.appVersion);
                        params.put("research_id", research_id);
                        params.put("state", state);
                        params.put("hidden", "0");
                        // The first time this branch runs, the stored flag is false, so it is set
                        // to true and firstLaunch=1 is added; later visits never send firstLaunch.
                        if (!PrefsUtil.getBoolean(getActivity(), "GUIDE_PRIVATE_DATA", "SURVEY_DETAIL_GUIDE_KEY", false)) {
                            PrefsUtil.putBoolean(getActivity(), "GUIDE_PRIVATE_DATA", "SURVEY_DETAIL_GUIDE_KEY", true);
                            params.put("firstLaunch", "1");
                        }
                        intent.putExtra("url", InitApp.buildUrl("http://mapi.research-portal.example/MTD_Common_Static/VisitingResearch/plan.html?", params, true));
                        startActivity(intent);

                    } else if ("goVideo".equals(host)) {
                        String video_url = uri1.getQueryParameter("video_url");
                        startActivity(new Intent(getActivity(), FullScreenActivity.class).putExtra("url", video_url));

                    } else if ("go_recharge".equals(host)) {
                        Intent intent = new Intent(getActivity(), RechargeActivity.class);
                        // An unknown or missing recharge value leaves the source extra unset, and
                        // the recharge screen still opens.
                        if ("guess".equals(uri1.getQueryParameter("recharge"))) {
                            intent.putExtra("source", "ac");
                        } else if ("sxgq".equals(uri1.getQueryParameter("recharge"))) {
                            intent.putExtra("source", "aa");
                        } else if ("contacts".equals(uri1.getQueryParameter("recharge"))) {
                            intent.putExtra("source", "ab");
                        }
                        startActivity(intent);

                    }
                }
                // Returning true tells the WebView that the app handled every URL itself.
                // Unrecognized command hosts are therefore dropped, and http(s) pages load only
                // through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void initErrorViews() {
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.layoutError);
        errorImage = (ImageView) errorLayout.findViewById(R.id.errorImageView);
        errorDetailText = (TextView) errorLayout.findViewById(R.id.detailTextView);
        errorText = (TextView) errorLayout.findViewById(R.id.errorTextView);
        // Tapping the error text retries the home page, which also re-checks connectivity.
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomePage();
            }
        });
    }

    private void loadHomePage() {
        // Starts from the request parameters supplied by MainActivity and adds first_open=1 before
        // building the URL.
        HashMap<String, String> params = ((MainActivity) getActivity()).getNetworkRequestHashMap();
        params.put("first_open", "1");
        String url = InitApp.buildUrl("http://mapi.research-portal.example/MTD_Common_Static/VisitingResearch/QuotationGuess/index.html?", params, false);
        // When offline, the probe and load are skipped, and the error panel is already showing.
        if (!showNetworkErrorIfOffline(getActivity())) {
            loadUrlIfAvailable(webView, url);
        }
    }

    /**
     * 判断当前设备是否联网
     *
     * @return true: 没有网络    false: 当前设备可以上网
     */
    private boolean showNetworkErrorIfOffline(Activity activity) {
        // Returns true when offline, after switching to the no-network panel and hiding the
        // WebView and progress bar; callers skip loading on true.
        boolean transport = false;
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            errorImage.setImageResource(R.drawable.no_network_error);
            errorDetailText.setText("没有连接网络");
            errorText.setText("请连接之后,点击屏幕刷新");
            errorText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            transport = true;
        }
        return transport;
    }

    /**
     * 加载要显示的url
     */
    private void loadUrlIfAvailable(final WebView targetView, final String url) {
        // 判断返回码
        if (url != null && !url.equals("")) {
            // The status probe runs on an AsyncTask because network access on the main thread
            // throws NetworkOnMainThreadException. A null or empty URL does nothing, and the
            // current screen stays as it is.
            new AsyncTask<String, Integer, Integer>() {
                @Override
                protected Integer doInBackground(String... params) {
                    // Stays -1 when the URL is malformed or the connection throws, which sends
                    // onPostExecute to the server-error branch.
                    int statusCode = -1;
                    HttpURLConnection urlConn = null;
                    try {
                        URL urlNew = new URL(params[0]);
                        urlConn = (HttpURLConnection) urlNew
                                .openConnection();
                        // getResponseCode performs the request; loadUrl later fetches the page
                        // again, so each successful load reaches the server twice.
                        statusCode = urlConn.getResponseCode();
                    } catch (Exception e) {

                    } finally {
                        if (urlConn != null) {
                            // Disconnecting in finally releases the connection whether or not the
                            // request succeeded.
                            urlConn.disconnect();
                        }
                    }
                    return statusCode;
                }

                @Override
                protected void onPostExecute(Integer statusCode) {
                    // 404 shows the no-data panel with the retry text INVISIBLE, so it keeps its
                    // layout space but can't be tapped. 200 loads the page. Any other code, such
                    // as 500 or -1, shows the server-error panel with retry.
                    if (statusCode == 404) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorImage.setImageResource(R.drawable.no_data_error);
                        errorDetailText.setText("抱歉，没有相关搜索结果");
                        errorText.setVisibility(View.INVISIBLE);
                        targetView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else if (statusCode == 200) {
                        errorLayout.setVisibility(View.GONE);
                        targetView.setVisibility(View.VISIBLE);
                        // Loads the url captured from the enclosing method, which is the same
                        // string that was passed to execute.
                        targetView.loadUrl(url);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorImage.setImageResource(R.drawable.no_server_error);
                        errorDetailText.setText("服务器开小差了，请稍后再试");
                        errorText.setText("点击屏幕刷新");
                        errorText.setVisibility(View.VISIBLE);
                        targetView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }.execute(url);
        }
    }

    /**
     * fragment显示就刷新
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Repeats the offline panel inline before calling loadHomePage, which checks again.
            // The page is reloaded on every resume.
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                errorImage.setImageResource(R.drawable.no_network_error);
                errorDetailText.setText("没有连接网络");
                errorText.setText("请连接之后,点击屏幕刷新");
                errorText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                loadHomePage();
            }
        }
    }

    /**
     * 清除cookie后刷新
     */
    public void refresh() {
        // Clears all WebView cookies first, so the reload is fetched without the earlier session,
        // even when the device turns out to be offline.
        CookieManager.getInstance().removeAllCookie();
        if (getActivity() != null) {
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                errorImage.setImageResource(R.drawable.no_network_error);
                errorDetailText.setText("没有连接网络");
                errorText.setText("请连接之后,点击屏幕刷新");
                errorText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                loadHomePage();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the receiver stops calling loadHomePage
        // once the fragment is destroyed.
        localBroadcastManager.unregisterReceiver(refreshReceiver);
    }

    /**
     * 取消之前得cookie 更新现在的登录状态
     *
     * @param mContext
     * @param url
     */
    public static void setUserCookie(Context mContext, String url) {
        // CookieSyncManager.getInstance throws unless createInstance has run, so this call must
        // come before the sync at the end.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Drops session cookies, then sets a user_id cookie for the given url; the sync persists
        // the change to cookie storage.
        cookieManager.removeSessionCookie();
        String userIdCookie = "user_id=''";
        cookieManager.setCookie(url, userIdCookie);
        CookieSyncManager.getInstance().sync();
    }


}
