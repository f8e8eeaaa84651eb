/*
 * Shows price pages in a WebView and turns links clicked inside them into app actions. onCreate
 * reads the intent extras into fields, registers a local refresh receiver for the home-price page,
 * and builds the views in initViews; it then loads the URL unless the flag is steel, metal or the
 * empty tag. Every load goes through loadCurrentUrl: it checks connectivity, then probes the URL's
 * HTTP status on a background task before the WebView loads it or an error layout is shown.
 * shouldOverrideUrlLoading intercepts each in-page link. It loads http and https links in place or
 * in a browser; the later branches start a dial intent or dispatch on the link's host. The flag
 * field is shared state that decides the header layout, back navigation and whether the menu can
 * reload the page.
 */
package com.ixrelor.agri.activity.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.FullScreenActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.PointMenuAdapter;
import com.ixrelor.agri.db.ImageSaveUtils;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.CollectPriceEvent;
import com.ixrelor.agri.event.ReloginEvent;
import com.ixrelor.agri.model.MenuItem;
import com.ixrelor.agri.view.ImageLabelView;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity that implements OnClickListener for the share and help header buttons; other views use
 * their own anonymous listeners.
 */
public class PriceExploreActivity extends BaseActivity implements OnClickListener {

    public static final String TYPE_EMPTY = "";

    /**
     * Flag values are compared against both the "flag" extra and the host of in-page links, so one
     * value can name a page kind and a link action at once.
     */
    public static final String TYPE_STEEL = "steel";
    public static final String TYPE_METAL = "metal";
    /**
     * Link host whose new page takes its title from this page's subtitle text.
     */
    public static final String TYPE_PRICE_DETAIL = "pricedetail";
    /**
     * Only this flag registers the refresh receiver, shows the home price image and copies
     * product_name from each finished page into the subtitle.
     */
    public static final String TYPE_HOME_PRICE = "homeprice";
    public static final String TYPE_WEEK_AVE_PRICES = "weekaveprices";
    public static final String TYPE_MONTH_AVE_PRICES = "monthaveprices";
    public static final String TYPE_PRICE_NEWS = "price_news";

    /**
     * Drop-down menu built once in initMenuPopup; choosing an item hides it, then reloads the page
     * for menu-driven flags.
     */
    private PopupWindow menuPopup;
    private PointMenuAdapter menuAdapter;
    private ImageView homePriceImage;
    private WebView webView;
    private ImageLabelView helpView;
    private ImageLabelView shareView;
    private View progressBar;
    private String title = "";// 顶部工具栏显示的内容
    /**
     * Page kind read from the "flag" extra; it chooses header views, back behaviour, receiver
     * registration and whether onCreate loads at all.
     */
    private String flag = EMPTY_TAG;
    /**
     * Target of the next load; onCreate, reloadUserUrl, menu selection and in-page http links
     * replace it, and loadCurrentUrl reads it at call time.
     */
    private String url = "";
    private ListView menuList;
    private TextView titleText;
    private TextView subtitleText;
    private TextView rightText;
    /**
     * Only the exact string "1" makes the share button visible; the same holds for helpFlag and
     * the help button.
     */
    private String shareFlag = "0";
    private String shareTitle = "";
    private String helpFlag = "0";
    /**
     * Default help page, replaced when the help_link extra is present.
     */
    private String helpLink = "https://mobile.example/agri/5.0/pricebench_help.html";
    private String shareLink = "";
    private String selectedCode = "";
    /**
     * Non-null only once the receiver has been registered, which lets onDestroy skip unregistering
     * on every other page kind.
     */
    private LocalBroadcastManager localBroadcastManager4;
    /**
     * When "1", plain http links open in an external browser instead of this WebView.
     */
    private String newWindowFlag = "0";
    public static final String EMPTY_TAG = "";
    public static final String EMPTY_LINK = "";
    /**
     * Backing list handed to the menu adapter, so both share the same items.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<>();

    /**
     * Each extra is read only when its key is present, so absent keys keep the field defaults
     * above. An extra that is present but holds null does overwrite the default with null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);
        if (getIntent().getExtras() != null) {
            // An exception while reading extras is swallowed, leaving the fields read so far and
            // defaults for the rest.
            try {
                if (getIntent().getExtras().containsKey("title")) {
                    title = getIntent().getExtras().getString("title");
                }
                if (getIntent().getExtras().containsKey("url")) {
                    url = getIntent().getExtras().getString("url");

                    // Appends a query parameter and assumes the URL already has a query, so a link
                    // ending in "?id=7" becomes "?id=7&from=0".
                    if (!TextUtils.isEmpty(url) && url.indexOf("podcastDetail") != -1) {
                        url = url + "&from=0";
                    }

                }
                if (getIntent().getExtras().containsKey("flag")) {
                    flag = getIntent().getExtras().getString("flag");
                }
                if (getIntent().getExtras().containsKey("new_window")) {
                    newWindowFlag = getIntent().getExtras().getString("new_window");
                }
                if (getIntent().getExtras().containsKey("share")) {
                    shareFlag = getIntent().getExtras().getString("share");
                }
                if (getIntent().getExtras().containsKey("help")) {
                    helpFlag = getIntent().getExtras().getString("help");
                }
                if (getIntent().getExtras().containsKey("help_link")) {
                    helpLink = getIntent().getExtras().getString("help_link");
                }
                if (getIntent().getExtras().containsKey("share_link")) {
                    shareLink = getIntent().getExtras().getString("share_link");
                }
                if (getIntent().getExtras().containsKey("share_title")) {
                    shareTitle = getIntent().getExtras().getString("share_title");
                }
            } catch (Exception e) {
            }

        }


        // Registration happens only for home-price pages; onDestroy pairs with it by checking
        // localBroadcastManager4 for null.
        if (flag.equals(TYPE_HOME_PRICE)) {
            localBroadcastManager4 = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.meltalia.news.REFRESH_EXPLORE_VARS");
            localBroadcastManager4.registerReceiver(refreshReceiver, intentFilter);
        }
        // initViews must run before loading because it assigns webView and progressBar, which
        // loadCurrentUrl and checkNetworkError use.
        initViews();
        // Steel, metal and empty-tag pages start without a load; their URL arrives later through a
        // menu selection in initMenuPopup.
        if (!flag.equals(TYPE_STEEL) && !flag.equals(TYPE_METAL) && !flag.equals(EMPTY_TAG)) {
            loadCurrentUrl();
        }
    }

    /**
     * Receives the refresh broadcast registered in onCreate and rebuilds the user entry URL.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadUserUrl();
        }
    };

    /**
     * Builds the entry URL from the stored user ID and access token, with product type 8 and
     * device type 0. Missing preferences give empty values rather than failing.
     */
    private void reloadUserUrl() {

        url = String.format("https://mobile.example/agri/1/appentrance?userid=%s&Access_Token=%s&producttype=%s&devicetype=%s", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""), PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""), "8", "0");

        // When offline, checkNetworkError already shows the error layout; otherwise loadCurrentUrl
        // runs and checks connectivity a second time.
        if (!checkNetworkError(this)) {
            loadCurrentUrl();
        }
    }

    /**
     * Wires the WebView, header views, progress bar and link handling; it must finish before any
     * load because the listeners read the fields it sets.
     */
    @SuppressWarnings("ConstantConditions")
    private void initViews() {
        initMenuPopup();
        webView = (WebView) this.findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);

        this.findViewById(R.id.backImage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These page kinds close straight away. Other pages close when the title is blank
                // and otherwise walk back through WebView history first. Unlike onKeyDown, price
                // news is in this list.
                if (flag.equals(TYPE_HOME_PRICE) || flag.equals("pricedetail") || flag.equals(TYPE_STEEL) || flag.equals(TYPE_METAL) || flag.equals(EMPTY_TAG) || flag.equals(TYPE_PRICE_NEWS)) {
                    finish();
                } else {
                    if ("".equals(title)) {
                        finish();
                    } else {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                }

            }
        });

        helpView = (ImageLabelView) findViewById(R.id.helpILV);
        helpView.setOnClickListener(this);
        shareView = (ImageLabelView) findViewById(R.id.shareILV);
        shareView.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.menuNameT);
        subtitleText = (TextView) findViewById(R.id.subtitleText);
        homePriceImage = (ImageView) findViewById(R.id.homePriceImage);
        rightText = (TextView) findViewById(R.id.rightText);
        titleText.setText(title);

        // 是否显示分享按钮
        if ("1".equals(shareFlag)) {
            shareView.setVisibility(View.VISIBLE);
        }

        // 是否显示帮助按钮
        if ("1".equals(helpFlag)) {
            helpView.setVisibility(View.VISIBLE);
        }

        // Home price swaps the title for an image and subtitle; steel and metal also show
        // rightText; the empty tag shows only the subtitle. Any other flag keeps the title text.
        if (flag.equals(TYPE_HOME_PRICE)) {
            homePriceImage.setVisibility(View.VISIBLE);

            subtitleText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else if (flag.equals(TYPE_STEEL) || flag.equals(TYPE_METAL)) {
            subtitleText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
        } else if (flag.equals(EMPTY_TAG)) {
            subtitleText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.webProgressbar);
        // Visible before the first load; onProgressChanged hides it at 100 and shows it again when
        // a later load begins.
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            // The WebView reports 0 to 100 and the window progress scale runs to 10000, so 45
            // becomes 4500.
            @SuppressWarnings("deprecation")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setProgress(newProgress * 100);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Re-shows the bar only if an earlier load had hidden it, so partial progress
                    // updates don't toggle it repeatedly.
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Page titles are passed to the default handler only; the header keeps the title from
            // the intent.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // webview所有操作都在该方法，即是h5页面的所有链接都经过该方法判断
        webView.setWebViewClient(new WebViewClient() {
            // Every path that completes returns true, so the WebView never follows a link by
            // itself, and each in-place load is an explicit loadUrl call.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("priceurl1==", url);

                // On aboutLink pages, http links go to an external viewer and are never loaded in
                // place.
                if (url.startsWith("http://") && "aboutLink".equals(flag)) {// 打开浏览器链接
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (url.startsWith("http://")) {
                    // Storing the link in the activity's url field makes later retries and reloads
                    // target this page.
                    PriceExploreActivity.this.url = url;
                    if ("1".equals(newWindowFlag)) {// 通过浏览器打开网页
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        // Without that browser, the link opens in any browser.
                        if (getPackageManager().resolveActivity(intent, 0) == null) {
                            // Clearing the component leaves an implicit VIEW intent, so the system
                            // picks any installed browser.
                            intent.setComponent(null);
                        }
                        startActivity(intent);
                    } else {
                        // Hides a leftover error layout, which otherwise would stay over the
                        // reloaded WebView.
                        findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);

                        webView.loadUrl(url);
                    }
                } else if (url.startsWith("https://")) {
                    // Unlike the http branch, the url field is left unchanged here, so a retry
                    // through loadCurrentUrl reloads the earlier URL.
                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    webView.loadUrl(url);

                } else if (url.indexOf(EMPTY_LINK) != -1) {
                    // 拨打电话
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    // A new-task flag is set on the dial intent.
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialIntent);
                } else {
                    Intent intent;
                    Uri uri = Uri.parse(url);
                    String intentTitle = "";// 将要跳转到html5页面的标题
                    // The host acts as the action name, so a link whose host is pricedetail
                    // selects the price-detail branch below.
                    String type = uri.getHost();// 将要跳转的html5页面的标示
                    // The url_link query parameter carries the address of the next page, used only
                    // by the fallthrough at the end of this branch.
                    String finalPageUrl = uri.getQueryParameter("url_link");// html5页面链接

                    if (TYPE_PRICE_DETAIL.equals(type)) {
                        intentTitle = subtitleText.getText().toString().trim();
                    } else if (TYPE_WEEK_AVE_PRICES.equals(type)) {
                        intentTitle = "";
                    } else if (TYPE_MONTH_AVE_PRICES.equals(type)) {
                        intentTitle = "";
                    } else if ("open_new_view".equals(type)) {
                        // Opens a fresh instance with the empty-tag flag and copies share, help,
                        // new_window and link settings from the link's query parameters.
                        intent = new Intent(PriceExploreActivity.this, PriceExploreActivity.class);
                        intent.putExtra("flag", EMPTY_TAG);
                        intent.putExtra("share", uri.getQueryParameter("share"));
                        intent.putExtra("share_title", uri.getQueryParameter("share_title"));
                        intent.putExtra("title", uri.getQueryParameter("title"));

                        if ("".equals(uri.getQueryParameter("title"))) {
                            // In this case "&device_from=0" is appended, assuming the link already
                            // carries a query.
                            intent.putExtra("url", uri.getQueryParameter("link") + "&device_from=0");
                        } else if ("".equals(uri.getQueryParameter("title"))) {
                            intent.putExtra("flag", "aboutLink");
                            intent.putExtra("url", uri.getQueryParameter("link"));
                        } else {
                            intent.putExtra("url", uri.getQueryParameter("link"));
                        }

                        intent.putExtra("help", uri.getQueryParameter("help"));
                        intent.putExtra("new_window", uri.getQueryParameter("new_window"));
                        intent.putExtra("share_link", uri.getQueryParameter("share_link"));
                        intent.putExtra("help_link", uri.getQueryParameter("help_link"));
                        startActivity(intent);
                        // Slides the new page in from the right while this one stays put.
                        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                        return true;
                    } else if ("share".equals(type)) {
                        com.umeng.a.a_2.a(PriceExploreActivity.this, EMPTY_LINK, EMPTY_LINK, EMPTY_LINK, EMPTY_LINK, EMPTY_LINK, EMPTY_LINK);
                        // Share text and target come from the link's share_title and share_link
                        // parameters; the title doubles as the description.
                        com.umeng.a.a_2.a(uri.getQueryParameter("share_title"),

                                uri.getQueryParameter("share_title"), uri.getQueryParameter("share_link"), R.mipmap.ic_launcher);
                        return true;
                    } else if ("play_video".equals(type)) {
                        // The video parameter is URL-decoded as UTF-8 and handed to
                        // FullScreenActivity as its url extra.
                        try {
                            startActivity(new Intent(PriceExploreActivity.this, FullScreenActivity.class)
                                    .putExtra("url", URLDecoder.decode(Uri.parse(url).getQueryParameter("video"), "utf-8")));
                            return true;
                        } catch (UnsupportedEncodingException e) {
                            // After this failure the chain ends and control falls through to open
                            // a new page with the host as its flag.
                            e.printStackTrace();
                        }
                    } else if ("login".equals(type)) {
                        // 跳转到登录界面
                        intent = new Intent(PriceExploreActivity.this, LoginActivity.class);
                        // Opens login on top of this page without finishing it.
                        startActivity(intent);
                        return true;
                    } else if ("go_back".equals(type)) {
                        // 返回上一级
                        finish();
                        // Closes only this page, matching a back press with no history.
                        return true;
                    } else if ("collect_price".equals(type)) {
                        // Posts the event on the default EventBus and stays on this page.
                        EventBus.getDefault().post(new CollectPriceEvent());
                        return true;
                    } else if ("back_relogin".equals(type)) {
                        // The event is posted before finish so it is queued while this activity
                        // still exists.
                        EventBus.getDefault().post(new ReloginEvent());
                        finish();
                        return true;
                    } else if ("save_img".equals(type)) {// 保存图片到本地

                        try {
                            // Keeps everything after the first comma, so
                            // "data:image/png;base64,AAAA" yields "AAAA"; with no comma, indexOf
                            // gives -1 and the whole link is kept.
                            String imgUrl = url.substring(url.indexOf(",") + 1);
                            String fileFullPath = Environment.getExternalStorageDirectory() + "/Pictures/pricesnap/";
                            // Names follow IMG_yyyy_MM_dd_HH_mm_ss_SSS.png, so saves made in
                            // different milliseconds get distinct files.
                            String fileName = new SimpleDateFormat("'IMG'_yyyy_MM_dd_HH_mm_ss_SSS").format(new Date()) + ".png";
                            boolean isSuccess = ImageSaveUtils.saveBase64Image(imgUrl, fileFullPath, fileName);

                            if (isSuccess) {
                                Uri uri2 = Uri.fromFile(new File(fileFullPath, fileName));
                                // Asks the media scanner to index the new file so it shows up in
                                // gallery apps.
                                Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri2);
                                PriceExploreActivity.this.sendBroadcast(updateIntent);

                                Toast.makeText(PriceExploreActivity.this, "图片已下载到手机", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PriceExploreActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Any exception, such as an unwritable directory, ends in the same
                            // failure toast as a false result.
                            Toast.makeText(PriceExploreActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    } else
                        intentTitle = uri.getQueryParameter("name");
                    // Reached by price detail, week and month averages, a failed video decode and
                    // any unknown host; the next page gets the host as its flag and url_link as
                    // its URL.
                    intent = new Intent(PriceExploreActivity.this, PriceExploreActivity.class);
                    intent.putExtra("title", intentTitle);
                    intent.putExtra("url", finalPageUrl);
                    intent.putExtra("flag", type);
                    startActivity(intent);
                }
                return true;
            }

            // For home price, the product_name parameter of each finished URL becomes the
            // subtitle, so it follows in-page navigation.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (flag.equals(TYPE_HOME_PRICE)) {
                    Uri mUri = Uri.parse(url);
                    subtitleText.setText(mUri.getQueryParameter("product_name"));
                }
            }

        });

        // 禁止长按处理触发的事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consuming every long press suppresses the WebView's default long-press handling.
                return true;
            }
        });
    }

    /**
     * Uses the url field as it is at call time, so callers assign url first; offline,
     * checkNetworkError has already shown the error layout.
     */
    private void loadCurrentUrl() {
        if (!checkNetworkError(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            loadUrlWithStatusCheck(webView, url);
        }
    }

    /**
     * Returns true when offline, after showing the error layout with a retry that calls
     * loadCurrentUrl and hiding the WebView and progress bar.
     */
    private boolean checkNetworkError(final Activity activity) {

        if (!NetworkUtil.isConnected((Context) activity)) {
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadCurrentUrl();
                }
            }, 3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * The parameter hides the url field, so the task keeps the value from when it started even if
     * the field changes before the task returns. A null or empty URL shows the error layout with
     * nothing loaded.
     */
    private void loadUrlWithStatusCheck(final WebView webView, final String url) {
        if (url != null && !url.equals("")) {
            new AsyncTask<String, Void, Integer>() {
                // Runs the status probe off the UI thread, because network access is not allowed
                // on the main thread.
                @Override
                protected Integer doInBackground(String... params) {
                    return getStatusCode(params);
                }

                // Back on the UI thread, so view changes in handleStatusCode are allowed.
                @Override
                protected void onPostExecute(Integer result) {
                    handleStatusCode(result);
                }

                // Opens a separate connection just to read the response code, and the WebView
                // requests the page again afterwards. Any exception leaves the code at -1, and
                // finally always disconnects.
                protected Integer getStatusCode(String... params) {
                    int result = -1;
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(params[0]);
                        connection = (HttpURLConnection) url.openConnection();
                        result = connection.getResponseCode();
                    } catch (Exception e) {
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return result;
                }

                // 404 hides the WebView; 500 and 502 show the error layout but leave the WebView
                // visible. 200 loads and leaves the bar to onProgressChanged. Any other code,
                // including -1, still loads the page but hides the bar at once.
                protected void handleStatusCode(Integer result) {
                    if (result == 404) {
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadCurrentUrl();
                            }
                        }, 1);
                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

                        webView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else if (result == 200) {
                        webView.loadUrl(url);
                    } else if (result == 502 || result == 500) {
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadCurrentUrl();
                            }
                        }, 0);
                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

                        progressBar.setVisibility(View.GONE);
                    } else {
                        webView.loadUrl(url);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }.execute(url);
        } else {
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadCurrentUrl();

                }
            }, 0);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Share uses the share extras read in onCreate; help opens a new instance with the help link,
     * the empty-tag flag and sharing off.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.shareILV:
                // The arguments passed here are empty strings.
                com.umeng.a.a_2.a(PriceExploreActivity.this, "", "", "", "", "", "");
                com.umeng.a.a_2.a(shareTitle,

                        shareTitle, shareLink, R.mipmap.ic_launcher);
                break;
            case R.id.helpILV:
                intent = new Intent(this, PriceExploreActivity.class);
                intent.putExtra("flag", "");
                intent.putExtra("share", "0");
                // Fixed Chinese title shown on the help page.
                intent.putExtra("title", "什么是标杆价格");
                intent.putExtra("url", helpLink);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                break;
        }
    }

    /**
     * Forwards results to UMShareAPI so share flows started from this page can complete; its
     * exceptions are swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters only when onCreate registered, which happened only for home-price pages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager4 != null) {
            localBroadcastManager4.unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * The back key is always consumed and returns true; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            // Unlike the back image handler, price news is missing here, so a titled price-news
            // page steps back through WebView history first.
            if (flag.equals(TYPE_HOME_PRICE) || flag.equals("pricedetail") || flag.equals(TYPE_STEEL) || flag.equals(TYPE_METAL) || flag.equals(EMPTY_TAG)) {
                finish();
            } else {
                if ("".equals(title)) {
                    finish();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                        // The slide-out animation runs only when the page closes because its
                        // history is exhausted.
                        overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                    }
                }

            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected android.content.Context getPageContext() {
        return this;
    }

    /**
     * Guards against a null title, which an extra stored as null can leave in the field.
     */
    @Override
    protected String getPageName() {
        return title == null ? "" : title;
    }

    /**
     * Builds the menu once; item clicks hide the popup, mark the selection and, for steel, metal
     * and empty-tag pages, load the item's URL.
     */
    private void initMenuPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.menupopwindow, null);
        menuList = (ListView) contentView.findViewById(R.id.menuList);
        menuAdapter = new PointMenuAdapter(menuItems, this);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideMenuPopup();
                menuAdapter.setSelectedPosition(position);
                menuAdapter.notifyDataSetChanged();
                // Other page kinds only change the highlight; the loaded page stays as it is.
                if (flag.equals(TYPE_STEEL) || flag.equals(TYPE_METAL) || flag.equals(EMPTY_TAG)) {
                    selectedCode = ((MenuItem) parent.getItemAtPosition(position)).getCode();
                    subtitleText.setText(((MenuItem) parent.getItemAtPosition(position)).getName());
                    // The url field is replaced before loadCurrentUrl, which reads it at call
                    // time.
                    url = ((MenuItem) parent.getItemAtPosition(position)).getUrl();
                    loadCurrentUrl();
                }
            }
        });

        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with focusable and outside-touchable, lets touches
        // outside the popup dismiss it.
        menuPopup.setBackgroundDrawable(new ColorDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
    }

    /**
     * Anchors the popup directly below the layout view.
     */
    private void showMenuPopup() {
        menuPopup.showAsDropDown(findViewById(R.id.layout));
        menuPopup.update();
    }

    /**
     * Safe to call before the popup exists or while it is hidden.
     */
    private void hideMenuPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

}
