/*
 * Shows one business news item in a WebView and lets the user collect it. onCreate builds image
 * options, wires the WebView and title-bar buttons, computes a picture size, then reads the intent
 * extras and fetches the item with a signed POST. A successful response fills the title, time,
 * content and picture fields; buildHtml turns them into one page, and the font-size dialog reuses
 * them to rebuild that page. Links inside the page are intercepted, so picture links open a
 * zoomable pager dialog and tel: links open the dialer. initViews must run before readExtras
 * because the response callbacks use webView and collectLabel.
 */
package com.ixrelor.agri.activity.business;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.event.ForceLogoutEvent;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.ExtendedViewPager;
import com.ixrelor.agri.view.ImageLabelView;
import com.ixrelor.agri.view.ToastUtil;
import com.ixrelor.agri.view.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BusinessNewsContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by initImageSize from ScreenUtil; a first entry of 0 is treated as unknown and
     * replaced by a fixed pair.
     */
    int[] screenSize = null;
    /**
     * Built once in onCreate and passed to every picture load so the images are cached in memory
     * and on disk.
     */
    DisplayImageOptions imageOptions;

    /**
     * Sent as the newskey parameter in both requests and used as the key for local database
     * updates.
     */
    private String newsKey = "";
    /**
     * Replaced by the intent extra; only the value "0" makes a successful load update the local
     * news record.
     */
    private String homeType = "1";
    private String newsType = "";
    private String classId = "";
    private String sccId = "";

    private ImageLabelView collectLabel;//收藏控件

    private String title = "";
    private String publishTime = "";
    private String content = "";
    /**
     * Replaced in initViews by the stored contact number when that preference is non-empty;
     * buildHtml puts it into the page's tel: link.
     */
    private String contactTel = "400-000-0000";
    /**
     * Comma-separated picture URLs from the server, or the literal text "null" when there are
     * none.
     */
    private String pics = "";

    /**
     * Recreated on every successful load and never attached to a layout; they only hold the
     * downloaded drawables for the picture dialog, and a tag of "1" marks that a picture belongs
     * to them.
     */
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView telephoneText;

    /**
     * Picture edge length in dp, used as both width and height of every img tag.
     */
    private float imageSize;
    private WebView webView;
    // 图片的dialog
    private Dialog pictureDialog;
    private ExtendedViewPager pictureViewPager;
    /**
     * Backing list shared with ImagePagerAdapter; cleared and refilled before each showing of the
     * picture dialog.
     */
    private List<Drawable> pictureDrawables = new ArrayList<>();

    /**
     * 收藏状态 0: 未收藏，1: 已收藏
     */
    private String collectState = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_news_content);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        // Must run before readExtras, because loadContent's callbacks call into webView and
        // collectLabel.
        initViews();
        initImageSize();
        readExtras();
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "商讯详情";
    }

    private void initViews() {
        initPictureDialog();
        webView = (WebView) findViewById(R.id.webView);
        collectLabel = ((CustomTitleBar) findViewById(R.id.titleBar)).getCollectILV();
        // The page contains no scripts of its own, but the server content is inserted as raw HTML
        // and may include some.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // 拦截页面中的电话和图片链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // Uses indexOf, so a keyword anywhere in the URL matches. Every branch falls
                // through to return true, so the WebView never navigates away from the generated
                // page.
                if (url.indexOf("tel:") != -1) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (url.indexOf("leftIV") != -1) {
                    // A tap on the left picture opens the pager at page 0; the right drawable is
                    // added only when rightImage is tagged "1", which happens only for exactly two
                    // pictures.
                    pictureDrawables.clear();
                    pictureDrawables.add(leftImage.getDrawable());
                    if ("1".equals(rightImage.getTag())) {
                        pictureDrawables.add(rightImage.getDrawable());
                    }
                    // A fresh adapter is set so the pager re-reads the refilled list's size.
                    pictureViewPager.setAdapter(new ImagePagerAdapter());
                    pictureDialog.show();
                } else if (url.indexOf("rightIV") != -1) {
                    // The rightIV link is only generated when there are two pictures, so both
                    // drawables are added and the pager starts on the second page.
                    pictureDrawables.clear();
                    pictureDrawables.add(leftImage.getDrawable());
                    pictureDrawables.add(rightImage.getDrawable());
                    pictureViewPager.setAdapter(new ImagePagerAdapter());
                    pictureViewPager.setCurrentItem(1);
                    pictureDialog.show();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The error container is hidden here as well, so a successful retry clears an
                // earlier error view.
                findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                findViewById(R.id.errorContainer).setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Activity.setProgress takes a 0 to 10000 scale, so the WebView's 0 to 100
                // percentage is multiplied by 100.
                setProgress(progress * 100);
                if (progress == 100) {
                    findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                }
            }
        });
        // Consuming the long click keeps the WebView from starting text selection or a context
        // menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        if (!TextUtils.isEmpty(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", ""))) {
            contactTel = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
        }
        ((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current state; the icon and collectState change
                // only when the server answers.
                setCollect("1".equals(collectState) ? "0" : "1");
            }
        });
        ((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(BusinessNewsContentActivity.this)) {
                    ToastUtil.show(BusinessNewsContentActivity.this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
                } else {
                    // FONT_SIZE stores a pixel offset of 8, 4 or 0. It maps to dialog rows in
                    // reverse: 8 to row 0 (large), 4 to row 1, 0 to row 2. Any other stored value
                    // leaves row 1 checked.
                    int fontSize = PrefsUtil.getInt(BusinessNewsContentActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);
                    int checkItem = 1;
                    if (fontSize == 0) {
                        checkItem = 2;
                    } else if (fontSize == 4) {
                        checkItem = 1;
                    } else if (fontSize == 8) {
                        checkItem = 0;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(BusinessNewsContentActivity.this);
                    builder.setTitle("设置正文字体大小");
                    builder.setSingleChoiceItems(new String[]{"大号字体", "中号字体", "小号字体"}, checkItem, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the offset for the chosen row. buildHtml reads the preference
                            // again, so choosing large gives body text of 16+8=24px and tables of
                            // 15+8=23px.
                            switch (which) {
                                case 0:
                                    PrefsUtil.putInt(BusinessNewsContentActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 8);
                                    break;
                                case 1:
                                    PrefsUtil.putInt(BusinessNewsContentActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);
                                    break;
                                case 2:
                                    PrefsUtil.putInt(BusinessNewsContentActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 0);
                                    break;
                            }
                            // Rebuilds from the fields of the last successful response; no new
                            // request is made.
                            String html = buildHtml(title, publishTime, content, pics);
                            // Uses the same base URL as the first load, so relative links in the
                            // content resolve the same way.
                            webView.loadDataWithBaseURL("http://api.news.example/agri/5.0/", html, "text/html", "UTF-8", "");
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

            }
        });
    }

    private void readExtras() {
        Bundle extras = this.getIntent().getExtras();
        // Expects the launching intent to carry these extras; a missing homeType leaves it null,
        // which then never equals "0".
        newsKey = extras.getString("newsKey");
        newsType = extras.getString("newsType");
        classId = extras.getString("classId");
        sccId = extras.getString("sccId");
        homeType = extras.getString("homeType");
        // Starts the first fetch only after the keys are read, since getParams reads newsKey.
        loadContent();

    }

    /**
     * 图片宽高
     */
    private void initImageSize() {
        screenSize = ScreenUtil.getScreenSize(this);
        // Falls back to a fixed pair when the screen width comes back as 0.
        if (screenSize[0] == 0) {
            screenSize[0] = 800;
            screenSize[1] = 480;
        }
        float topHeight = ScreenUtil.dpToPx(30, this);
        // Half of the second screen entry after subtracting a 30dp strip, then converted to dp.
        // With 1920 there, a 90px strip and a divide-by-3 conversion, this gives (1920-90)/2 =
        // 915px, or 305dp.
        imageSize = (screenSize[1] - topHeight) / 2;
        imageSize = DensityUtil.pxToDp(this, imageSize);
    }

    private void loadContent() {
        // 判断网络链接情况
        if (!NetworkUtil.isNetworkAvailable(this)) {
            findViewById(R.id.webProgressbar).setVisibility(View.GONE);
            findViewById(R.id.scollView).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadContent();
                }
            }, 3);
            return;
        }
        // When the app reports no login, the cached user data is cleared and a dialog is shown.
        // Re-login is started with request code 1, which onActivityResult turns into a reload, and
        // cancel closes the page.
        if(!((InitApp) getApplication()).isLoggedIn()){
            //用户在其它终端登录，通知用户验证登录密码
            clearUserCache(this);
            InitApp.showConfirmDialogWithNegative(this, "你的账号可能已在其他设备登录,为了您的账号安全请重新登录", "重新登录", "取消", new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    InitApp.dismissDialog();
                    startActivityForResult(new Intent(BusinessNewsContentActivity.this, LoginActivity.class), 1);
                    overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                }
            },new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    InitApp.dismissDialog();
                    finish();
                }
            });
        }else{
            // Posted through the application's default queue; the params, including the sign, come
            // from getParams below.
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://api.news.example/agri/5.0/sx/info", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // A code of "0" means success; any other code goes to the branches in the
                        // else block.
                        if ("0".equalsIgnoreCase(responseObject.getString("code"))) {
                            findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                            findViewById(R.id.scollView).setVisibility(View.VISIBLE);
                            findViewById(R.id.errorContainer).setVisibility(View.GONE);
                            if ("0".equals(homeType)) {
                                // Only items opened with homeType "0" update the local news record
                                // for this key.
                                new NewsDbHelper(BusinessNewsContentActivity.this).updateNewsDetail(-1, newsKey, "", "", "");
                            }
                            JSONObject object = responseObject.getJSONObject("info");
                            //判断是否收藏过该新闻
                            if (object.getString("collected").equals("true")) {
                                collectLabel.setImageIcon(R.drawable.ic_nav_collection_selected);
                                collectState = "1";
                            }

                            title = object.getString("title");
                            // pubtime is in seconds, so it is multiplied by 1000 for Date. It is
                            // formatted in the device's default time zone.
                            publishTime = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                                    .format(new Date(object.getLong("pubtime") * 1000));
                            content = object.getString("content");
                            pics = object.getString("pics");

                            String html = buildHtml(title, publishTime, content, pics);

                            webView.loadDataWithBaseURL("http://api.news.example/agri/5.0/", html, "text/html", "UTF-8", "");

                            // This local list shadows the pics field. For example, "a.jpg,b.jpg"
                            // yields two entries, and the literal "null" yields none.
                            String picStr = object.getString("pics");
                            List<String> pics = new ArrayList<String>();
                            if (!"null".equals(picStr)) {
                                for (int i = 0; i < (picStr.split(",")).length; i++) {
                                    pics.add(picStr.split(",")[i]);
                                }
                            }
                            leftImage = new ImageView(BusinessNewsContentActivity.this);
                            rightImage = new ImageView(BusinessNewsContentActivity.this);
                            ImageView[] imageViews = new ImageView[2];
                            imageViews[0] = leftImage;
                            imageViews[1] = rightImage;
                            // The tags tell shouldOverrideUrlLoading whether the right drawable
                            // holds a picture.
                            if (pics.size() == 1) {
                                leftImage.setTag("1");
                            } else if (pics.size() == 2) {
                                leftImage.setTag("1");
                                rightImage.setTag("1");
                            }
                            // Loads at most two pictures into the holder views; the listener does
                            // nothing, so failures only leave a view without a drawable.
                            for (int i = 0; i < pics.size() && i < imageViews.length; i++) {
                                ((InitApp) getApplication()).getImageLoader().displayImage(pics.get(i), imageViews[i], imageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                            }
                        } else {
                            // Codes 1011 and 1012 clear the user cache, post a ForceLogoutEvent
                            // with the server message and close this page.
                            if ("1011".equalsIgnoreCase(responseObject.getString("code")) || "1012".equalsIgnoreCase(responseObject.getString("code"))) {
                                //用户在其它终端登录，通知用户验证登录密码
                                clearUserCache(BusinessNewsContentActivity.this);
                                de.greenrobot.event.EventBus.getDefault().post(new ForceLogoutEvent(responseObject.getString("msg")));
                                finish();
                                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                            }else if("1013".equalsIgnoreCase(responseObject.getString("code"))){
                                // Code 1013 shows the permission dialog, which closes the page
                                // whichever button is chosen.
                                showNoPermissionDialog2();
                            } else {
                                findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                                // For any other code, the server message is shown and the page
                                // closes when the toast is dismissed.
                                ToastUtil.showWithListener(BusinessNewsContentActivity.this, responseObject.getString("msg"), R.drawable.ic_middle_haspraised, new ToastUtil.OnToastDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                        overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Covers bad JSON, missing keys and errors thrown while filling the views;
                        // the error container is shown without a retry listener being set here.
                        e.printStackTrace();
                        findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        findViewById(R.id.scollView).setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.scollView).setVisibility(View.GONE);
                    // A timeout gets retry style 2 and a network error gets style 0; any other
                    // Volley error only shows the container, without a retry listener being set
                    // here.
                    if (error instanceof com.android.volley.TimeoutError) {
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadContent();
                            }
                        }, 2);
                    } else if (error instanceof NetworkError) {
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadContent();
                            }
                        }, 0);
                    }
                }

            }) {

                // Volley calls this when it builds the request body. The sign is computed over
                // every other parameter, so it must be put last.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", PrefsUtil.getString(BusinessNewsContentActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("producttype", "8");
                    params.put("devicetype", "0");
                    params.put("newskey", newsKey);
                    params.put("Access_Token",  PrefsUtil.getString(BusinessNewsContentActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    params.put("version", InitApp.APP_VERSION);
                    String sign = ((InitApp) getApplication()).signParams(params);
                    params.put("sign", sign);
                    return params;
                }
            };
            ((InitApp) getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * Reads the font preference on each call. The title is HTML-encoded, while the time, content
     * and contact number are inserted as they are. A float imageSize is printed with a decimal,
     * for example "305.0".
     */
    private String buildHtml(String title, String settime, String info, String pics) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><meta content=\"telephone=no\" name=\"format-detection\" /><head><style>\n")
                .append("body {margin-left:auto; margin-right:auto; word-break:break-all;}\n")
                .append(".about_we {\n" +
                        "            margin-top: 20px;\n" +
                        "            color:#393939;\n" +
                        "            width: 100%;\n" +
                        "            height: 30px;\n" +
                        "            line-height: 30px;\n" +
                        "            background-color: #F3F3F3;\n" +
                        "            font-size: 18px;\n" +
                        "            text-indent: 6px;\n" +
                        "        }\n" +
                        "        .red-line {\n" +
                        "            float: left;\n" +
                        "            height: 16px;\n" +
                        "            width: 4px;\n" +
                        "            margin-top: 6px;\n" +
                        "            margin-left: 8px;\n" +
                        "            background-color: #F4756F;\n" +
                        "        }")
                .append(".scrolldiv {width:100%;overflow:scroll;-webkit-overflow-scrolling: touch}\n")
                .append("::-webkit-scrollbar "
                        + "{width: 0px;height: 4px;}\n"
                        + "::-webkit-scrollbar-thumb "
                        + "{border-radius: 8px;background-color: #000;border: 2px solid #666;}\n"
                        + "::-webkit-scrollbar-track "
                        + "{-webkit-box-shadow: inset 0 0 6px rgba(0,0,0,0.2);}\n");
        // Table text uses a 15px base plus the stored offset, one pixel smaller than body text.
        sb.append("table {table-layout:fixed;border-collapse:collapse;margin-bottom:10px; font-size:")
                .append(String.format("%1$dpx;}\n", (15 + PrefsUtil.getInt(this, "USER_PRIVATE_DATA",
                        "FONT_SIZE", 4))))
                .append("table td{text-overflow:ellipsis;overflow:hidden;white-space:nowrap;}\n");
        sb.append("</style>\n")
                .append("</head>")
                .append("<body>")
                .append("<div style='height:auto;width:auto;padding:0;margin:0'>");
        sb.append("<div style='word-wrap:break-word;word-break:break-all;text-align:justify;padding-left:5px;padding-right:5px;padding-top:10px;padding-bottom:5px;margin:0 auto'>"
                + "<span style=\"font-family:'Adobe 黑体 Std R';color:#393939; font-size:")
                .append(String.format("%1$dpx;\">", 22));
        sb.append(TextUtils.htmlEncode(title)).append("</span></div>");
        sb.append("<div style='padding-left:5px;padding-right:5px;padding-bottom:15px;margin:0 auto;'>"
                + "<span  style=\"font-family:'Adobe 黑体 Std R'; display:block; float:left; color:#8b8e8e;  font-size:")
                .append(String.format("%1$dpx;\">", 16));
        sb.append(settime).append("</span></div>")
                .append("<hr style=\"background-color:#d8d8d8; height: 1px; border: none;margin-left:5px;margin-right:5px\"/>");
        sb.append("</div>")
                .append("<div style='clear:both'></div>");
        sb.append("<div style='line-height:150%;word-wrap:break-word;word-break:break-all;text-align:justify;padding-left:5px;padding-right:5px;color:#393939;font-size:")
                .append(String.format("%1$dpx;'>", 16 + PrefsUtil.getInt(this, "USER_PRIVATE_DATA",
                        "FONT_SIZE", 4)))
                .append(info)
                .append("</div>");
        // Parses pics the same way as the response handler, so the link names match the drawables
        // loaded there.
        List<String> picStr = new ArrayList<>();
        if (!"null".equals(pics)) {
            for (int i = 0; i < (pics.split(",")).length; i++) {
                picStr.add(pics.split(",")[i]);
            }
        }
        // Only one or two pictures are rendered; three or more produce no image block at all.
        if (picStr.size() == 1) {
            sb.append("<div align=\"center\">").append("<a href=\"leftIV\"><img src=\"").append(TextUtils.htmlEncode(picStr.get(0))).
                    append("\" height=\"").append(imageSize).append("\" width=\"").append(imageSize).append("\"  />").append("</a></div>");
        } else if (picStr.size() == 2) {
            // The left link is named leftIV and the right one rightIV; shouldOverrideUrlLoading
            // picks the starting pager page from these names.
            sb.append("<div align=\"center\">").append("<a href=\"leftIV\"><img src=\"").append(TextUtils.htmlEncode(picStr.get(0))).
                    append("\" height=\"").append(imageSize).append("\" width=\"").append(imageSize).append("\" style='margin-right:5px' href=\"leftIV\"/></a>");
            sb.append("<a href=\"rightIV\"><img src=\"").append(TextUtils.htmlEncode(picStr.get(1))).append("\" height=\"").append(imageSize).append("\" width=\"").append(imageSize).append("\" />").append("</a></div>");
        }
        // A fixed disclaimer and contact footer appended to every item.
        sb.append("<div style='line-height:150%;word-wrap:break-word;word-break:break-all;text-align:justify;padding-left:5px;padding-right:5px;color:#999999;font-size:20px;'><p>\n" +
                "    联系客户时请说明是在示例商城上看到的。</p>\n" +
                "    </div>\n" +
                "\t<div style='line-height:150%;word-wrap:break-word;word-break:break-all;text-align:justify;color:#E85349;font-size:16px;background-color:#f3f3f3'>\n" +
                "\t<div style='text-align:justify;padding-left:5px;padding-right:5px;color:#E85349;font-size:20px;padding-top:5px'><p>\n" +
                "    示例商城所展示的产品供求信息由买卖双方自行提供其真实性、准确性和合法性由买卖双方负责。示例商城不提供任何保证、不承担任何法律责任。</p>\n" +
                "    </div>\n" +
                "\t<div style='text-align:center;padding-left:5px;padding-right:5px;color:#393939;font-size:20px;'><p>\n" +
                "    接收更多或开通推广，请联系客服或致电</p>\n" +
                "    </div>");
        // The tel: link is intercepted by shouldOverrideUrlLoading and opened in the dialer.
        sb.append("<div style='text-align:center;padding-left:5px;padding-right:5px;color:#E85349;font-size:16px;'>\n" +
                "\t<p> <img height=\"15\" width=\"15\" src=\"file:///android_asset/ic_telephone_r.png\"  vertical-align=\"center\"/>")
                .append("<a href=\"tel:")
                .append(contactTel).append("\" style='color:#E85349'><u>").append(contactTel)
                .append("</u></a></p>\n" +
                        "    </div>\n" +
                        "    </div>");
        sb.append("</body></html>");
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; backImage closes the page and telephoneTV dials the number shown
        // in telephoneText.
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.telephoneTV:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneText.getText().toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void initPictureDialog() {
        // Created once; its pager starts with an adapter over the still-empty drawable list and
        // gets a new adapter before each showing.
        pictureDialog = new Dialog(this, R.style.Transparent);
        View pictureContentView = View.inflate(this, R.layout.dialog_see_picture, null);
        pictureViewPager = (ExtendedViewPager) pictureContentView.findViewById(R.id.view_pager);
        pictureViewPager.setAdapter(new ImagePagerAdapter());
        pictureDialog.setContentView(pictureContentView);
    }

    /**
     * 设置收藏状态 0: 未收藏，1: 已收藏
     */
    private void setCollect(final String setValue) {

        // 判断网络链接情况
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
        } else {
            // setValue "1" asks the server to collect the item and "0" asks it to remove it.
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://api.news.example/agri/5.0/newscollect", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        if (responseObject.has("code") && responseObject.getString("code").equals("0")) {
                            // Success is split by message text. Only the exact success text for
                            // collecting marks the item collected; any other success message
                            // counts as removal and deletes local record type 6 for this key.
                            if (responseObject.getString("msg").equals("收藏成功")) {
                                collectState = "1";
                                collectLabel.setImageIcon(R.drawable.ic_nav_collection_selected);
                            } else {
                                collectState = "0";
                                collectLabel.setImageIcon(R.drawable.ic_nav_collection_normal);
                                // 删除数据库中收藏的新闻
                                NewsDbHelper dbHelper = new NewsDbHelper(BusinessNewsContentActivity.this);
                                dbHelper.deleteNews(6, newsKey);
                            }
                            // The toast icon follows the requested setValue, not the state the
                            // server reported.
                            ToastUtil.show(BusinessNewsContentActivity.this, responseObject.getString("msg"),
                                    ("0".equals(setValue) ? R.drawable.ic_middle_collection_unselected
                                            : R.drawable.ic_middle_collection_selected));
                        } else if ("1011".equalsIgnoreCase(responseObject.getString("code")) || "1012".equalsIgnoreCase(responseObject.getString("code"))) {
                            //用户在其它终端登录，通知用户验证登录密码
                            clearUserCache(BusinessNewsContentActivity.this);
                            InitApp.showConfirmDialogWithNegative(BusinessNewsContentActivity.this, responseObject.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InitApp.dismissDialog();
                                    clearUserCache(BusinessNewsContentActivity.this);
                                    startActivity(new Intent(BusinessNewsContentActivity.this, LoginActivity.class));
                                    finish();
                                    overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InitApp.dismissDialog();
                                    clearUserCache(BusinessNewsContentActivity.this);
                                    finish();
                                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                                }
                            });
                        } else {
                            // Other codes show the server message with icon 0.
                            ToastUtil.show(BusinessNewsContentActivity.this, responseObject.getString("msg"), 0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Request failures are only logged, so the icon and collectState stay as they
                    // were.
                    error.printStackTrace();
                }

            }) {

                // Uses the same signing order as loadContent but adds setvalue and infotype and
                // leaves out the version.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("producttype", "8");
                    params.put("userid", PrefsUtil.getString(BusinessNewsContentActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("newskey", newsKey);
                    params.put("setvalue", setValue);
                    params.put("infotype", "11");
                    params.put("Access_Token",  PrefsUtil.getString(BusinessNewsContentActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    String sign = ((InitApp) getApplication()).signParams(params);
                    params.put("sign", sign);
                    return params;
                }
            };
            ((InitApp) getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * Reads the shared pictureDrawables list directly, so the count is the list's size at the time
     * the pager asks.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictureDrawables.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPictureView(container, position);
        }

        public View createPictureView(ViewGroup container, final int position) {
            final ZoomImageView imageView = new ZoomImageView(container.getContext());
            // Each page is a ZoomImageView over a drawable from the holder views; tapping it
            // dismisses the dialog.
            imageView.setImageDrawable(pictureDrawables.get(position));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pictureDialog.dismiss();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the view itself, so the object can be removed directly, and
            // isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the login launched from loadContent; only a RESULT_OK return
        // reloads the item.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadContent();
        }
    }


    private void showNoPermissionDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message and the dial action both read the stored contact number, with the same
        // fallback.
        builder.setMessage("您尚未开通权限,开通请致电:\n" + PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "4000000000"));
        builder.setPositiveButton("拨打电话",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + PrefsUtil.getString(BusinessNewsContentActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "4000000000")));
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("不，谢谢",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        // Not cancelable, so the user must press a button, and both buttons close the page.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // getWindow is non-null once create has run, so the dialog can be centred before show.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
}
