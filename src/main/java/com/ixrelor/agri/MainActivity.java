/*
 * Runs the app's main screen: a three-page view pager switched by three tab buttons, plus start-up
 * and resume network calls built with Volley and queued through the application object. onCreate
 * registers two local broadcast receivers, which route through a Handler to the login or privilege
 * screens. It also starts statistics and push, subscribes to EventBus, handles a browser deep
 * link, and sends requests for user permissions, a start-screen picture and quiz results. onResume
 * runs a daily sign-in post tracked in preferences; a successful sign-in leads to checkToken, then
 * checkConfirmOrder, which may open a WebView dialog through reportShareSuccess. Most state lives
 * in the USER_PRIVATE_DATA preferences, and most steps catch and drop their own exceptions so one
 * failing step does not stop the ones after it.
 */
package com.ixrelor.agri;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.activity.web.AgriExploreActivity;
import com.ixrelor.agri.activity.web.MyPrivilegeActivity;
import com.ixrelor.agri.event.ShareEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.event.BackgroundEvent;
import com.ixrelor.agri.event.ExitLoginEvent;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.db.ChannelUtil;
import com.ixrelor.agri.model.GuessBean;
import com.ixrelor.agri.fragments.account.AccountFragment;
import com.ixrelor.agri.fragments.news.HomeFragment;
import com.ixrelor.agri.fragments.news2.ProductNewsFragment;
import com.ixrelor.agri.getui.PushIntentService;
import com.ixrelor.agri.getui.PushService;
import com.ixrelor.agri.huawei.HMSAgent;
import com.ixrelor.agri.view.CustomViewPager;
import com.ixrelor.agri.view.GuessResultDialog;
import com.igexin.sdk.PushManager;
import com.meltalia.news.payproject.agri.event.FinishEvent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Action that loginReceiver listens for through the local broadcast manager; receiving it
     * always leads to LoginActivity via handler message 0.
     */
    public final static String ACTION_LOGIN = "com.meltalia.integral.login";
    /**
     * Action for privilegeReceiver; handler message 1 opens MyPrivilegeActivity when InitApp
     * reports a login, otherwise LoginActivity.
     */
    public final static String ACTION_MY_PRIVILEGE = "com.meltalia.integral.myprivilege";
    /**
     * Also passed to EventBus.register in onCreate as the subscriber priority.
     */
    public final static int REQUEST_CODE = 20;

    /**
     * Filled by initScreenSize; a first element of 0 is replaced by the fallback values 800 and
     * 480.
     */
    int[] screenSize = null;
    private LinearLayout mainLayout;
    /**
     * Static reference to the latest created instance, assigned near the end of onCreate after the
     * start-up requests are queued.
     */
    public static MainActivity instance;
    private long lastBackPressTime = 0;// 上次返回键的时间，按两次返回键退出

    /**
     * Pages in pager order: 0 home, 1 product news, 2 account. Filled once in initViews and read
     * by FragmentAdapter.
     */
    private List<Fragment> fragments = new LinkedList<>();

    private FragmentManager fragmentManager;

    public FragmentAdapter pagerAdapter;
    public CustomViewPager viewPager;
    /**
     * Options for the start-screen picture: cached in memory and on disk, EXIF orientation
     * honoured, decoded as ARGB_8888.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Holds the most recent dialog built by reportShareSuccess; each call replaces the reference.
     */
    private Dialog confirmDialog;
    /**
     * Forwards the login broadcast as handler message 0; the handler decides which activity to
     * start.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * Forwards the privilege broadcast as handler message 1, where the login state is checked.
     */
    private BroadcastReceiver privilegeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(1);
        }
    };
    private LocalBroadcastManager localBroadcastManager2;

    /**
     * Created with the activity on the main thread, so it runs on the main looper. Message 0 opens
     * login unconditionally; message 1 checks InitApp's login state first. Any other code is
     * ignored but still reported as handled by returning true.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            } else if (message.what == 1) {
                if (!InitApp.instance.isLoggedIn()) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this,
                            MyPrivilegeActivity.class));
                }
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainLayout = (LinearLayout)findViewById(R.id.ll_main);
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        // Local broadcasts are delivered only within the app process; both receivers registered
        // here are removed in onDestroy.
        localBroadcastManager2 = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOGIN);
        localBroadcastManager2.registerReceiver(loginReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(ACTION_MY_PRIVILEGE);
        localBroadcastManager2.registerReceiver(privilegeReceiver, intentFilter2);

        // Must run before onResume and the event handlers, which all read viewPager.
        initViews();

        // Statistics start-up; a failure is printed and start-up carries on.
        try {
            StatService.start(this);
            StatService.setDebugOn(true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // 推送SDK
        try {
            // ChannelUtil.isEmui() chooses between the HMSAgent push path and PushManager. The
            // HMSAgent token callback only logs its return code. Any exception from either path is
            // swallowed so the rest of onCreate still runs.
            if (ChannelUtil.isEmui()) {
                LogUtil.e("Rom", "emui");
                HMSAgent.init(this);
                HMSAgent.Push.getToken(new com.huawei.android.hms.agent.a.a.e() {
                    @Override
                    public void a(int rtnCode) {
                        LogUtil.e("huaweiget token: end code=", "==" + rtnCode);
                    }
                });
                HMSAgent.Push.enableReceiveMsg(true, (com.huawei.android.hms.agent.a.a.c_2) null);
            } else {
                // Both PushManager calls take the application context, which outlives this
                // activity.
                PushManager.getInstance().initialize(
                        this.getApplicationContext(), PushService.class);
                PushManager.getInstance().registerPushIntentService(
                        this.getApplicationContext(), PushIntentService.class);
            }
        } catch (Exception e) {
        }

        // Subscribes this activity's onEvent methods with REQUEST_CODE as priority. This lets
        // FinishEvent, ShareEvent, ExitLoginEvent, BackgroundEvent and LogoutEvent reach it.
        try {
            // Paired with the unregister(this) call in onDestroy.
            de.greenrobot.event.EventBus.getDefault().register(this, REQUEST_CODE);
        } catch (Exception e) {
        }

        try {
            checkUpdate(this, false, mainLayout);
        } catch (Exception e) {
        }

        // 通过浏览器拉起客户端功能的实现
        try {
            // Handles a browser launch. For a VIEW intent whose data carries a non-empty newskey
            // query parameter, DetailActivity opens with newsKey, type taken from infotype, and
            // sccid; the last two may be null. The statistics event is recorded for every VIEW
            // intent, even one with no data or no newskey.
            Intent intent = getIntent();
            String action = intent.getAction();
            if ("android.intent.action.VIEW".equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String newsKey = uri.getQueryParameter("newskey");
                    String type = uri.getQueryParameter("infotype");
                    String sccid = uri.getQueryParameter("sccid");
                    if (!TextUtils.isEmpty(newsKey)) {
                        Intent i = new Intent(MainActivity.this, DetailActivity.class);
                        i.putExtra("newsKey", newsKey);
                        i.putExtra("type", type);
                        i.putExtra("sccid", sccid);
                        startActivity(i);
                    }
                }

                StatService.onEvent(this, "startapp", "浏览器调起客户端");
            }
        } catch (Exception e2) {
        }

        // Gated on a stored user id; refreshUserPower repeats the check itself, so this outer test
        // only saves the call.
        try {
            // 刷新用户权限
            if (!"".equals(PrefsUtil.getString(this,
                    "USER_PRIVATE_DATA",
                    "USER_ID_KEY", ""))) {
                refreshUserPower();
            }
        } catch (Exception e) {
        }

        // Queues the start-screen request; it runs after initViews and before instance is set.
        initScreenSize();

        instance = this;

        // Sends a request only when a user id is stored.
        loadQuizResult();
    }

    private void initScreenSize() {
        screenSize = ScreenUtil.getScreenSize(this);

        // A first element of 0 is taken as an unknown size and replaced by 800 and 480, which
        // gives the size string 800*480.
        if (screenSize[0] == 0) {
            screenSize[0] = 800;
            screenSize[1] = 480;
        }

        // The two elements are joined with '*'; for example, values 1080 and 1920 are sent as
        // 1080*1920.
        fetchStartScreen(screenSize[0] + "*" + screenSize[1]);
    }

    private void fetchStartScreen(final String size) {
        // fetchStartScreen is called only from onCreate, so an offline start skips it until the
        // activity is created again.
        boolean isConnect = NetworkUtil.isConnected(this);
        if (isConnect) {
            final String url = String.format(
                    "https://api.example/agri/5.0/getstartscreen?devicetype=%s&producttype=%s&size=%s",
                    "0", "8", size);

            StringRequest request = new StringRequest(
                    Request.Method.GET, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String code = object.getString("code");
                                // Any code other than 0 leaves the stored start-screen values as
                                // they are.
                                if ("0".equals(code)) {
                                    JSONObject info = object.getJSONObject("info");

                                    String oldStartpicHashContent = PrefsUtil.getString(MainActivity.this, "USER_PRIVATE_DATA", "START_SCREEN_PICHASH", "");

                                    // Stores the values only when a non-empty pichash differs from
                                    // the stored one and picurl is non-empty. Example: stored H1
                                    // with response H1 does nothing; response H2 with a picurl
                                    // overwrites endtime, pichash and picurl. A missing key throws
                                    // before the first put, so nothing is stored.
                                    if (!TextUtils.isEmpty(info.getString("pichash"))
                                            && !info.getString("pichash").equals(oldStartpicHashContent)
                                            && !TextUtils.isEmpty(info.getString("picurl"))) {

                                        PrefsUtil.putString(MainActivity.this, "USER_PRIVATE_DATA", "START_SCREEN_ENDTIME", info.getString("endtime"));
                                        PrefsUtil.putString(MainActivity.this, "USER_PRIVATE_DATA", "START_SCREEN_PICHASH", info.getString("pichash"));
                                        // After the three values are written, the picture at
                                        // picurl is loaded with imageOptions into an ImageView
                                        // that is never added to a layout. Those options cache the
                                        // picture in memory and on disk.
                                        PrefsUtil.putString(MainActivity.this, "USER_PRIVATE_DATA", "START_SCREEN_PICURL", info.getString("picurl"));

                                        ((InitApp) getApplication()).getImageLoader().displayImage(info.getString("picurl"), new ImageView(MainActivity.this), imageOptions, null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };

            ((InitApp) getApplication()).addDefaultRequest(request);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从新闻详情界面注册登录返回
        boolean isLauncherHome = PrefsUtil.getBoolean(this, "USER_PRIVATE_DATA", "IS_LAUNCHER_KEY", false);
        // The flag is cleared before the relaunch; otherwise the new instance would see it in its
        // own onResume and relaunch again. The checks below are left to the new instance.
        if (isLauncherHome && viewPager.getCurrentItem() == 0) {
            PrefsUtil.putBoolean(this, "USER_PRIVATE_DATA", "IS_LAUNCHER_KEY", false);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        //签到功能
        try {
            // userId here holds the value stored under USER_NAME_KEY, while postUserSign checks
            // USER_ID_KEY. The sign record is a JSON object keyed by yyyy-MM-dd dates, each
            // mapping to an array of names already signed in on that day.
            String userId = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
            String usersign = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", "");
            if (!TextUtils.isEmpty(usersign)) {
                // An empty name returns from onResume here, which also skips loadMessageRemind
                // below.
                if (userId.equals("")) {
                    return;
                }
                JSONObject usersignJSONObject = new JSONObject(usersign);
                // A key other than today's date triggers postUserSign and stops the scan. Today's
                // key triggers it only if the name is missing from that day's array. Example: with
                // the record holding only today's key and [u1], name u1 posts nothing, while name
                // u2 posts.
                for (Iterator localIterator = usersignJSONObject.keys(); localIterator.hasNext(); ) {
                    String key = (String) localIterator.next();
                    if (new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(key)) {
                        JSONArray userArray = (JSONArray) usersignJSONObject.get(key);
                        boolean isHave = false;
                        for (int i = 0; i < userArray.length(); i++) {
                            String user = (String) userArray.get(i);
                            if (userId.equals(user)) {
                                isHave = true;
                                break;
                            }
                        }
                        if (!isHave) {
                            postUserSign(userId);
                            break;
                        }
                    } else {
                        //请求服务器
                        postUserSign(userId);
                        break;
                    }
                }
            } else {
                // No record yet: post whenever a name is stored.
                if (!userId.equals("")) {
                    postUserSign(userId);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // Reminders are fetched on each resume that reaches this point with a stored user id.
            String userId = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            if (!TextUtils.isEmpty(userId)) {
                loadMessageRemind();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "主页";
    }

    /**
     * 签到功能
     *
     * @param userId
     */
    private void postUserSign(final String userId) {
        final String userSignUrl = "https://api.example/agri/5.0/usersign";
        // Needs both a stored USER_ID_KEY and a connection. Otherwise nothing is sent, and the
        // local record is not updated, since that happens only in the response handler.
        boolean isLoggedIn = !"".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        boolean isConnected = NetworkUtil.isConnected(this);
        if (isLoggedIn && isConnected) {
            StringRequest request = new StringRequest(
                    Request.Method.POST, userSignUrl,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.e("signsign", response);
                                JSONObject json = new JSONObject(response);
                                String code = json.getString("code");
                                // On code 0, a need_alert of 1 opens the alert_url page through
                                // reportShareSuccess with type 1, and checkToken then starts the
                                // token and confirm-order chain. A missing info or need_alert
                                // throws, is caught, and skips the record update below.
                                if ("0".equals(code)) {
                                    JSONObject info = json.getJSONObject("info");
                                    int needAlert = info.getInt("need_alert");
                                    if (1 == needAlert) {
                                        reportShareSuccess(1, info.getString("alert_url"));
                                    }
                                    checkToken();
                                }
                                // The local sign record is updated after any parsed response,
                                // whatever its code, as long as nothing above threw.
                                String usersign = PrefsUtil.getString(MainActivity.this, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", "");
                                if (!TextUtils.isEmpty(usersign)) {
                                    JSONObject usersignJSONObject = new JSONObject(usersign);
                                    // With today's key present, the name is appended only if
                                    // absent, and the record is then saved. If the first key met
                                    // is not today, the whole record is replaced by a new object
                                    // holding only today and this name. Example: a record with an
                                    // earlier date and [u1] becomes today with [u2] once u2 signs
                                    // in.
                                    for (Iterator localIterator = usersignJSONObject.keys(); localIterator.hasNext(); ) {
                                        String key = (String) localIterator.next();
                                        if (new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(key)) {
                                            JSONArray userArray = (JSONArray) usersignJSONObject.get(key);
                                            boolean isHave = false;
                                            for (int i = 0; i < userArray.length(); i++) {
                                                String user = (String) userArray.get(i);
                                                if (userId.equals(user)) {
                                                    isHave = true;
                                                    break;
                                                }
                                            }
                                            if (!isHave) {
                                                userArray.put(userId);
                                                usersignJSONObject.put(key, userArray);
                                                PrefsUtil.putString(MainActivity.this, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", usersignJSONObject.toString());
                                                break;
                                            }
                                        } else {
                                            JSONObject useSignJSON = new JSONObject();
                                            JSONArray userArray = new JSONArray();
                                            userArray.put(userId);
                                            useSignJSON.put(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), userArray);
                                            PrefsUtil.putString(MainActivity.this, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", useSignJSON.toString());
                                            break;
                                        }
                                    }
                                } else {
                                    // No record yet: start one holding today's date and this name.
                                    JSONObject useSignJSON = new JSONObject();
                                    JSONArray userArray = new JSONArray();
                                    userArray.put(userId);
                                    useSignJSON.put(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), userArray);
                                    PrefsUtil.putString(MainActivity.this, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", useSignJSON.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The body holds the stored values, fixed device_type 0 and product_type 8,
                    // version, and device info as model;SDK level;release. It adds vender as 1
                    // when ChannelUtil.isEmui() is true and 0 otherwise, and the system version.
                    // sign is computed over all the other entries and added last, so it is not
                    // part of its own input.
                    String clientId = PrefsUtil.getString(MainActivity.this, "APP_STATIC_PREF", "PREF_CLIENT_ID", "");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token", PrefsUtil.getString(MainActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    params.put("client_id", clientId);
                    params.put("device_token", PrefsUtil.getString(MainActivity.this, "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", ""));
                    params.put("device_type", "0");
                    params.put("product_type", "8");
                    params.put("user_id", PrefsUtil.getString(MainActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("version", InitApp.APP_VERSION);
                    params.put("device_info", android.os.Build.MODEL + ";" + android.os.Build.VERSION.SDK_INT + ";" + android.os.Build.VERSION.RELEASE);
                    if (ChannelUtil.isEmui()) {
                        params.put("vender", "1");
                    } else {
                        params.put("vender", "0");
                    }
                    params.put("phone_sys_version", ChannelUtil.getSystemVersion());
                    String sign = ((InitApp) getApplication()).signParams(params);
                    params.put("sign", sign);
                    return params;
                }
            };
            ((InitApp) getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * Posted through EventBus; refreshes permissions only when a user id is stored.
     */
    public void onEvent(BackgroundEvent event) {
        // 刷新用户权限
        if (!"".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            refreshUserPower();
        }
    }

    /**
     * Same guard as the BackgroundEvent handler.
     */
    public void onEvent(LogoutEvent event) {
        // 刷新用户权限
        if (!"".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            refreshUserPower();
        }
    }

    /**
     * 获取用户的权限信息
     */
    private void refreshUserPower() {
        // Logged in here means a non-empty USER_ID_KEY; without one no request is sent.
        boolean isLoggedIn = !TextUtils.isEmpty(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        if (isLoggedIn) {
            final String userPowerUrl = "https://api.example/agri/5.0/userpower";
            StringRequest request = new StringRequest(
                    Request.Method.POST, userPowerUrl,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject userJSON = new JSONObject(response);
                                // Code 0 stores the full response text under USER_PERMISSION_KEY3.
                                // Codes 1011 and 1012 show msg in a confirm dialog: both buttons
                                // dismiss it and clear the user cache, and only the first also
                                // opens LoginActivity with a slide-in. Any other code, or a body
                                // without code, is ignored.
                                if (userJSON.has("code")) {
                                    if ("0".equalsIgnoreCase(userJSON.getString("code"))) {
                                        PrefsUtil.putString(MainActivity.this,
                                                "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", response);
                                    } else if ("1011".equalsIgnoreCase(userJSON.getString("code")) || "1012".equalsIgnoreCase(userJSON.getString("code"))) {
                                        InitApp.showConfirmDialogWithNegative(MainActivity.this,
                                                userJSON.getString("msg"), "重新登录", "取消",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(MainActivity.this);
                                                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                                        overridePendingTransition(R.anim.in_from_right,
                                                                R.anim.stay_screen);
                                                    }
                                                },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(MainActivity.this);
                                                    }
                                                });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Form body: user id, access token, product_type 8 and cmd 2, then a sign
                    // computed over those four entries.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", PrefsUtil.getString(MainActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("access_token", PrefsUtil.getString(MainActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    params.put("product_type", "8");
                    params.put("cmd", "2");
                    String sign = ((InitApp) getApplication()).signParams(params);
                    params.put("sign", sign);
                    return params;
                }
            };
            ((InitApp) getApplication()).addDefaultRequest(request);
        }
    }

    // 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Presses more than 2000 ms apart only show the toast and restart the window; a second
            // press within it finishes. Example: presses at 0 ms and 1500 ms finish; presses at 0
            // ms and 2500 ms show the toast again. Because lastBackPressTime starts at 0, the
            // first press after launch always shows the toast.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "连续点击返回键将退出客户端", Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // The back key is always consumed here, so super.onKeyDown never sees it.
            isConsumed = true;
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    private void initViews() {
        viewPager = (CustomViewPager) findViewById(R.id.masterViewPager);

        fragmentManager = getSupportFragmentManager();
        // The list order fixes the pager positions that the tab listeners and event handlers
        // address by index.
        fragments.add(HomeFragment.newInstance(null, null));
        fragments.add(ProductNewsFragment.newInstance(null, null));
        fragments.add(new AccountFragment());
        pagerAdapter = new FragmentAdapter(fragmentManager);
        // With three pages, a limit of 3 keeps every page attached while paging, so moving between
        // tabs destroys none.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        findViewById(R.id.collectTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to page 1 first. Then, when no user id is stored, LoginActivity opens
                // over it with type 1.
                viewPager.setCurrentItem(1);
                if (TextUtils.isEmpty(PrefsUtil.getString(MainActivity.this,
                        "USER_PRIVATE_DATA",
                        "USER_ID_KEY", ""))) {
                    Intent loginIntent = new Intent(MainActivity.this,
                            LoginActivity.class);
                    loginIntent.putExtra("type", 1);
                    startActivity(loginIntent);
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                }
            }
        });

        findViewById(R.id.accountTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        // A launch intent whose from extra is 1, with a stored user id, selects page 1 by clicking
        // collectTab 300 ms later. The click is posted on a Handler created here on the main
        // thread, so it runs after onCreate returns.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {

                String typeStr = intent.getExtras().getString("from");
                if (!TextUtils.isEmpty(typeStr)) {
                    if ("1".equals(typeStr)
                            && !TextUtils.isEmpty(PrefsUtil.getString(this,
                            "USER_PRIVATE_DATA",
                            "USER_ID_KEY", ""))) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.collectTab).performClick();
                            }
                        }, 300);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so no instance state is saved
    }

    /**
     * Keeps the fragment created for each position until the matching destroyItem(container,
     * position, object) call removes it.
     */
    public abstract class BaseFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position; an entry exists only between instantiateItem and destroyItem
         * for that position.
         */
        private SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

        public BaseFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns either the fragment already held by the manager or one
            // built from getItem, and the cache is updated in both cases.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, f);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before super runs, so getCachedFragment returns null from the moment
            // destruction starts.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for a position never instantiated or already destroyed.
         */
        public Fragment getCachedFragment(int position) {
            return fragmentCache.get(position);
        }

    }

    public class FragmentAdapter extends BaseFragmentAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returning POSITION_NONE for every object makes notifyDataSetChanged drop and re-create
         * every page.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return -2;
        }

        @Override
        public int getCount() {
            // The count follows the list size, but getItem(int) below returns pages only for positions 0
            // to 2.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each position reads the same index of fragments. The pages are therefore the
            // instances created in initViews, not new ones built on each call.
            Fragment fragment = null;
            if (position == 0) {
                fragment = fragments.get(position);
            } else if (position == 1) {
                fragment = fragments.get(position);
            } else if (position == 2) {
                fragment = fragments.get(position);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

    }

    @Override
    protected void onDestroy() {
        // Undoes the three registrations made in onCreate: EventBus and both local receivers.
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        localBroadcastManager2.unregisterReceiver(loginReceiver);
        localBroadcastManager2.unregisterReceiver(privilegeReceiver);
    }

    /**
     * Selects the home tab and page 0, then refreshes permissions; refreshUserPower does its own
     * logged-in check.
     */
    public void onEvent(FinishEvent event) {
        ((RadioButton) findViewById(R.id.homeTab)).toggle();
        viewPager.setCurrentItem(0);
        // 刷新用户权限
        refreshUserPower();
    }

    /**
     * Selects the collect tab and page 1. toggle does not fire the click listener, so the login
     * check in collectTab's listener is skipped.
     */
    public void onEvent(ShareEvent event) {
        ((RadioButton) findViewById(R.id.collectTab)).toggle();
        viewPager.setCurrentItem(1);
    }

    /**
     * 消息提醒
     */
    private void loadMessageRemind() {
        // Signed GET with user id, product_type 8, device_type 0, version and InitApp.deviceToken;
        // no connectivity check is made here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        params.put("product_type", "8");
        params.put("device_type", "0");
        params.put("version", InitApp.APP_VERSION);
        params.put("token", InitApp.deviceToken);
        final String url = InitApp.buildSignedUrl("https://api.example/integral/message_remind?", params, true);
        StringRequest request = new StringRequest(
                Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("code").equals("0")) {
                                int messageId = PrefsUtil.getInt(MainActivity.this, "USER_PRIVATE_DATA", "MESSAGE_REMIND_ID", 0);
                                // A dialog appears only for a non-zero message_id that differs
                                // from the stored one, and the id is saved before the dialog
                                // shows, so each message is offered once. Example: stored 5 with
                                // message_id 5 does nothing. message_id 7 saves 7 and shows msg;
                                // its View button opens MyPrivilegeActivity with titleFlag 1.
                                if (object.getInt("message_id") != 0 && messageId != object.getInt("message_id")) {
                                    PrefsUtil.putInt(MainActivity.this, "USER_PRIVATE_DATA", "MESSAGE_REMIND_ID", object.getInt("message_id"));
                                    InitApp.showLayoutDialog(MainActivity.this, object.getString("msg"), "查看", "忽略", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            InitApp.dismissDialog();
                                            Intent intent = new Intent(MainActivity.this, MyPrivilegeActivity.class);
                                            intent.putExtra("titleFlag", "1");
                                            startActivity(intent);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InitApp.dismissDialog();
                                        }
                                    }, R.layout.msg_dialog);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        ((InitApp) getApplication()).addDefaultRequest(request);
    }

    /**
     * 检验当前TOKEN是否被作废
     */
    public void checkToken() {
        // In this code it is called after a successful sign-in. A code 0 reply leads on to
        // checkConfirmOrder; any other reply, or an error, ends the chain without notice.
        if (NetworkUtil.isConnected(this)) {
            final String url = "https://api.example/integral/checktoken?";
            HashMap<String, String> params = new HashMap<>();
            params.put("product_type", "8");
            params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            String tokenUrl = InitApp.buildSignedUrl(url, params, true);
            StringRequest request = new StringRequest(
                    Request.Method.GET, tokenUrl,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                JSONObject json = new JSONObject(response);
                                String code = json.getString("code");
                                if ("0".equalsIgnoreCase(code)) {
                                    //检测成功
                                    checkConfirmOrder();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            ((InitApp) getApplication()).addDefaultRequest(request);
        }
    }

    public void checkConfirmOrder() {
        if (NetworkUtil.isConnected(this)) {
            final String url = "https://api.example/pay/GetConfirmOrder?";
            HashMap<String, String> params = new HashMap<>();

            // Looks up by the value under USER_NAME_KEY, not the user id. An isExists of true
            // opens the order confirmation page via reportShareSuccess with type 0.
            params.put("username", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
            String tokenUrl = InitApp.buildSignedUrl(url, params, false);

            StringRequest request = new StringRequest(
                    Request.Method.GET, tokenUrl,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                JSONObject json = new JSONObject(response);
                                String code = json.getString("code");
                                if ("0".equalsIgnoreCase(code)) {
                                    Boolean isExists = json.getBoolean("isExists");
                                    if (isExists) {
                                        reportShareSuccess(0, "");
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            ((InitApp) getApplication()).addDefaultRequest(request);
        }
    }

    public void reportShareSuccess(int type, String url) {
        // Builds a new dialog around a WebView on each call. With type 0 the url argument is
        // replaced by the signed order-confirmation page; with any other type the given url is
        // loaded as passed.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_order, null);
        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
        WebView myWebView = (WebView) view.findViewById(R.id.wv);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView progress runs from 0 to 100 and Activity.setProgress expects 0 to 10000,
                // so 50 becomes 5000.
                setProgress(newProgress * 100);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returns true for every link, so the WebView never follows one on its own. http
                // and https links load into the same view, any url containing tel: opens the
                // dialer, and anything else is dispatched on its host.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // 如果有网页则进入网页处理
                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                    myWebView.setVisibility(View.VISIBLE);
                    myWebView.loadUrl(url);
                } else {

                    // 判断电话号码
                    if (url.indexOf("tel:") != -1) {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } else {
                        Uri uri = Uri.parse(url);
                        String host = uri.getHost();
                        // open_new_view opens AgriExploreActivity with the title and link query
                        // parameters. user_confirm_order only shows a toast, and
                        // close_confirm_order and unknown hosts add nothing before the shared step
                        // below.
                        if ("open_new_view".equals(host)) {
                            Intent intent = new Intent(MainActivity.this, AgriExploreActivity.class);
                            intent.putExtra("flag", "");
                            intent.putExtra("title", uri.getQueryParameter("title"));
                            intent.putExtra("url", uri.getQueryParameter("link"));
                            startActivity(intent);
                        } else if ("user_confirm_order".equals(host)) {
                            // 合同确认成功
                            Toast.makeText(MainActivity.this, "合同确认成功", Toast.LENGTH_SHORT).show();
                        } else if ("close_confirm_order".equals(host)) {
                            // 取消合同确认
                        }
                        // Every non-http, non-tel link ends here, so it always closes the dialog
                        // when one is showing. It closes the dialog created by this same call.
                        initWebViewAgreement(view, url, dialog);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                }
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        try {

            // Order-page query: stored name, token, contact phone, the contact name URL-encoded as
            // UTF-8, and the user id, signed by buildSignedUrl with false.
            Map<String, String> params = new HashMap<>();
            String userID = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
            String token = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
            String phone = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
            String customer = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
            params.put("username", userID);
            params.put("token", token);
            params.put("phone", phone);
            // If anything in this block throws, no page is loaded, but the dialog below is still
            // set up and shown.
            params.put("customer", URLEncoder.encode(customer, "utf-8"));
            params.put("userid", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            if (type == 0) {
                url = InitApp.buildSignedUrl(
                        "https://api.example/MTD_Common_Static/uncommon/order_confirm/index.html?",
                        params, false);
            }
            myWebView.loadUrl(url);
        } catch (Exception e) {

        }
        confirmDialog = dialog;
        confirmDialog.setContentView(view);

        // Outside taps do not close the dialog; it closes through the link handling above or the
        // back key.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();

    }

    /**
     * Returns to the home tab and page 0.
     */
    public void onEvent(ExitLoginEvent event) {
        ((RadioButton) findViewById(R.id.homeTab)).toggle();
        viewPager.setCurrentItem(0);
    }

    /**
     * 加载竞猜结果
     */
    private void loadQuizResult() {
        Map<String, String> params = new HashMap<>();

        // The request is sent only when a user id is stored.
        if (!TextUtils.isEmpty(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            params.put("product_type", "8");
            params.put("device_type", "0");
            params.put("version", InitApp.APP_VERSION);
            params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            final String url = InitApp.buildSignedUrl("https://api.example/research/1.0/api/quiz/result?", params, true);
            StringRequest request = new StringRequest(
                    Request.Method.GET, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                JSONObject json = new JSONObject(response);
                                String code = json.optString("code");
                                // On code 0, each info item becomes a GuessBean whose title uses
                                // the second and third parts of dt, split on '-', as month and
                                // day. A dt with fewer than three parts throws, is caught and
                                // drops the whole list, so no dialog shows. The dialog opens only
                                // when at least one bean was built.
                                if ("0".equalsIgnoreCase(code)) {
                                    JSONArray jsonArray = json.getJSONArray("info");
                                    if (jsonArray.length() > 0) {
                                        List<GuessBean> beanList = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            GuessBean guessBean = new GuessBean();
                                            guessBean.setDate(jsonObject.optString("dt"));
                                            String[] dateArray = guessBean.getDate().split("-");
                                            guessBean.setTitle(dateArray[1] + "月" + dateArray[2] + "日下注“" + jsonObject.optString("quiz_title") + "”");
                                            guessBean.setQuizId(jsonObject.getInt("quiz_id"));
                                            guessBean.setDate(jsonObject.optString("dt"));
                                            guessBean.setClassName(jsonObject.optString("class_name"));
                                            guessBean.setBetResult(jsonObject.optString("bet_result"));
                                            guessBean.setGold(jsonObject.optInt("gold"));
                                            beanList.add(guessBean);
                                        }
                                        if (beanList.size() > 0) {
                                            new GuessResultDialog(MainActivity.this, beanList).show();
                                        }
                                    }
                                } else {
                                    if ("1011".equalsIgnoreCase(json.getString("code"))) {
                                    } else if ("1012".equalsIgnoreCase(json.getString("code"))) {
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            ((InitApp) getApplication()).addDefaultRequest(request);
        }
    }
}
