/*
 * Runs the user account page: it fills the header from the USER_PRIVATE_DATA preferences on every
 * resume, sends each row tap to another screen, and runs Volley requests for daily sign-in,
 * sign-in status, an activity banner, logout and a share poster. Rows that need an account open
 * LoginActivity when no user name is stored. Several rows instead go through checkToken(Intent),
 * which asks the server to validate the stored access token and starts the target only on code
 * "0". Every request is queued through the InitApp application object, and its callback updates
 * views and preferences. Two share popups are built once in onCreateView; the second is shown by
 * the Handler after a poster has been fetched.
 */
package com.ixrelor.agri.fragments.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.account.AccountCollectActivity;
import com.ixrelor.agri.activity.account.IdeaBackActivity;
import com.ixrelor.agri.activity.account.PersonalActivity;
import com.ixrelor.agri.activity.account.PushNewsListActivity;
import com.ixrelor.agri.activity.account.SettingActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.message.MessageActivity;
import com.ixrelor.agri.activity.web.AgriExploreActivity;
import com.ixrelor.agri.activity.web.WebviewActivity;
import com.ixrelor.agri.activity.web.WebviewBaseActivity;
import com.ixrelor.agri.db.AppInfo;
import com.ixrelor.agri.db.DialogUtil;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PosterSaver;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.ExitEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.view.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedImageView;
import com.meltalia.integral.mymodule.app2.activity.IntegralNewMainActivity;
import com.meltalia.news.payproject.agri.NewOrdersActivity;
import com.umeng.socialize.UMShareListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * 用户中心页面
 */
public class AccountFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Header views bound in onCreateView and rewritten by setUserName from preferences on each
     * resume.
     */
    private TextView usernameTextView = null;
    private TextView phoneTextView = null;
    private TextView contactTextView = null;


    // 分享
    private View currentView = null;
    /**
     * Share callback passed to the share calls in the first popup; it is created after both popups
     * are built, but it is only read when a share row is tapped, so it is set by then.
     */
    private UMShareListener listener = null;
    /**
     * Static, so it holds the popup from the most recent onCreateView; it has the link-share rows
     * and is shown from the messageContainer row.
     */
    public static PopupWindow popupWindow1;
    private View shareContentView1;
    /**
     * Poster popup, also static; only the handler shows it, after loading the poster file into
     * haibaoIV.
     */
    public static PopupWindow popupWindow2;
    private View shareContentView2;
    private int messageTag = 0;
    private ScheduledExecutorService messageService=null;
    /**
     * Sign-in button: an animated GIF from sign_url while not signed, a fixed drawable once
     * changeSignStyle(true) runs.
     */
    private ImageView signIV;
    /**
     * Shows tomorrow's sign-in score read from SIGN_TOMORROW_SCORE_KEY; it is visible only while a
     * user name is stored.
     */
    private TextView signDateTV;
    /**
     * Login hint, visible only while no user name is stored (see setUserName).
     */
    private TextView loginTV;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance(String param1, String param2) {
        // Neither parameter is stored and the arguments Bundle stays empty, so every instance
        // created here is alike.
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner request runs here and not in onCreateView because it casts getActivity() to
        // BaseActivity for its parameters. It also writes into currentView, which onCreateView has
        // already set by this point.
        activeremindRequest();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The token is checked only when the page becomes visible and a user id is stored. If the
        // server returns 1011 or 1012, the no-argument checkToken clears the cached user and
        // re-runs the name tap, which opens login.
        if (isVisibleToUser && !"".equals(PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            checkToken();
        }
    }

    /**
     * Binds every view field and listener that the later callbacks use. setUserName in onResume
     * and the banner and sign-in callbacks all dereference currentView or these fields, so none of
     * them may run before this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        currentView = inflater.inflate(R.layout.fragment_account, container, false);

        usernameTextView = (TextView) currentView.findViewById(R.id.usernameTextView);
        phoneTextView = (TextView) currentView.findViewById(R.id.phoneTextView);
        contactTextView = (TextView) currentView.findViewById(R.id.contactTextView);
        signIV = (ImageView) currentView.findViewById(R.id.signIV);
        signDateTV = (TextView) currentView.findViewById(R.id.signDateTV);
        loginTV = (TextView) currentView.findViewById(R.id.tv_login);

        // 注册监听器
        currentView.findViewById(R.id.settingRL).setOnClickListener(this);
        currentView.findViewById(R.id.mySubContainer).setOnClickListener(
                this);
        currentView.findViewById(R.id.pushSettingContainer).setOnClickListener(this);

        currentView.findViewById(R.id.collectContainer).setOnClickListener(
                this);
        // 注册监听器
        currentView.findViewById(R.id.integralContainer).setOnClickListener(this);

        currentView.findViewById(R.id.myOrderContainer).setOnClickListener(
                this);
        currentView.findViewById(R.id.messageContainer).setOnClickListener(
                this);

        currentView.findViewById(R.id.logoutTextView).setOnClickListener(this);


        // The name doubles as a login entry point; onClick acts on it only while no user name is
        // stored.
        currentView.findViewById(R.id.usernameTextView).setOnClickListener(this);
        // 联系方式
        currentView.findViewById(R.id.phoneContainer).setOnClickListener(this);

        // 签到
        currentView.findViewById(R.id.signIV).setOnClickListener(this);
        // 意见反馈
        currentView.findViewById(R.id.ideaBackContainer).setOnClickListener(this);

        currentView.findViewById(R.id.tv_message).setOnClickListener(this);
        currentView.findViewById(R.id.rl_introduce).setOnClickListener(this);

        // Both popups are inflated from getActivity(), so they are built here while the fragment
        // is attached. The handler and the messageContainer row rely on them already existing.
        initSharePop1();
        initSharePop2();
        listener = new UMShareListener() {

            @Override
            public void onResult(com.umeng.socialize.bean.SHARE_MEDIA media) {
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(com.umeng.socialize.bean.SHARE_MEDIA media, Throwable throwable) {

            }

            @Override
            public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA media) {

            }
        };

        return currentView;

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Most rows that need an account test USER_NAME_KEY; the integral
        // row asks InitApp.instance.isLoggedIn() instead. Rows passed to checkToken(intent) open
        // only after the server answers code "0", while the others start their screen at once.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.pushSettingContainer:
                StatService.onEvent(getActivity(), "account_pushsetting", "");
                // Push settings needs a stored name but skips the token check, unlike the collect,
                // integral and order rows.
                if (PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), PushNewsListActivity.class));
                }
                break;
            case R.id.ideaBackContainer:
                StatService.onEvent(getActivity(), "setting_feedback", "设置意见反馈");
                startActivity(new Intent(getActivity(), IdeaBackActivity.class));
                break;
            case R.id.tv_message:

                intent= new Intent(getActivity(),MessageActivity.class);
                startActivity(intent);

                break;
            case R.id.usernameTextView:
                if (PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals(""))  {
                    // Started for result with request code 20002. The header is refreshed after
                    // login by onResume calling setUserName.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20002);
                }

                break;
            case R.id.signIV://签到功能
                StatService.onEvent(getActivity(), "account_sign", "");
                if (!"".equals(PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", ""))) {
                    // Signing in needs a stored user name; addscoreRequest then posts user_id,
                    // user_name and access_token from preferences.
                    addscoreRequest();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

                break;
            case R.id.mySubContainer:
                StatService.onEvent(getActivity(), "account_mysub", "账户-我的订阅");
                if (PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals(""))  {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), PersonalActivity.class));
                }

                break;
            case R.id.collectContainer:
                StatService.onEvent(getActivity(), "account_prices_collect", "");
                if (PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals(""))  {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(),
                            AccountCollectActivity.class);
                    // fragmentType 0 is passed to AccountCollectActivity; the Intent is started
                    // only if checkToken gets code "0".
                    intent.putExtra("fragmentType", 0);
                    checkToken(intent);
                }

                break;
            case R.id.integralContainer://积分商城
                //判断登录  登录则直接跳转  未登录则去登录
                if (InitApp.instance.isLoggedIn()) {
                    StatService.onEvent(getActivity(), "my_integral", "");
                    // The stat event is logged only on the logged-in path; the target is again
                    // gated by the server token check.
                    checkToken(new Intent(getActivity(), IntegralNewMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.myOrderContainer:
                if (PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals(""))  {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), NewOrdersActivity.class);
                    // The flag extra carries InitApp.DIR_NAME to the orders screen, which is also
                    // gated by checkToken.
                    intent.putExtra("flag", InitApp.DIR_NAME);
                    checkToken(intent);
                }

                break;
            case R.id.messageContainer:
                // Shows the link-share popup full screen, anchored at the bottom of mainLL. Its
                // static field was set by initSharePop1 in onCreateView.
                popupWindow1.showAtLocation((View) currentView.findViewById(R.id.mainLL), Gravity.BOTTOM, 0,
                        0);
                break;
            case R.id.settingRL:
                StatService.onEvent(getActivity(), "account_setting", "");
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.rl_introduce:
                StatService.onEvent(getActivity(), "setting_direction", "设置使用说明");
                Intent intent1 = new Intent(getActivity(), AgriExploreActivity.class);
                intent1.putExtra("title", "");
                intent1.putExtra("url", "http://api.example/MTD_Common_Static/instruction_agri/index.html");
                startActivity(intent1);
                break;

            // 拨打电话
            case R.id.phoneContainer:
                ((MainActivity) getActivity()).call(""
                        + phoneTextView.getText().toString().trim());
                break;
            case R.id.logoutTextView://退出登录
                StatService.onEvent(getActivity(), "account_logout", "");
                // Logout is attempted only while a user name is stored; otherwise the tap does
                // nothing, and setUserName hides this view in that state anyway.
                if (!"".equals(PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", ""))) {
                    logout();
                }
                break;
        }
    }

    //签到功能
    private void addscoreRequest() {
        // Posts the daily sign-in. Code 0 means signed in now. Code 1001 also switches the button
        // to the signed style, but builds the result page from counters cached in preferences. Any
        // other code shows the server's msg in a dialog. Offline, it only toasts and sends
        // nothing.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "您的网络不给力哦~", Toast.LENGTH_SHORT).show();
            return;
        } else {
            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://api.example/integral/addscore?", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        LogUtil.e("addscoreRe", response);
                        JSONObject jsonRoot = new JSONObject(response);
                        int code = jsonRoot.getInt("code");
                        if (code == 0) { //签到成功
                            // Each getInt throws JSONException if a key is missing or not numeric.
                            // That drops straight to the catch, so no preference is written and no
                            // page opens.
                            int add_score = jsonRoot.getJSONObject("info").getInt("add_score");
                            jsonRoot.getJSONObject("info").getInt("score");
                            int score_tomorrow = jsonRoot.getJSONObject("info").getInt("score_tomorrow");
                            int login_days = jsonRoot.getJSONObject("info").getInt("login_days");
                            int signdays = jsonRoot.getJSONObject("info").getInt("signdays");
                            // Tomorrow's score must be stored before changeSignStyle(true),
                            // because that method reads SIGN_TOMORROW_SCORE_KEY from preferences
                            // rather than taking it as an argument.
                            PrefsUtil.putString(getActivity(), "USER_PRIVATE_DATA", "SIGN_TOMORROW_SCORE_KEY", score_tomorrow + "");
                            changeSignStyle(true);
                            PrefsUtil.putString(getActivity(), "USER_PRIVATE_DATA", "SIGN_TOMORROW_SCORE_KEY", score_tomorrow + "");
                            // Caching the two day counts lets a later 1001 reply (already signed)
                            // build the same result page without these numbers in the reply.
                            PrefsUtil.putString(getActivity(), "USER_PRIVATE_DATA", "SIGN_DAYS_KEY", signdays + "");
                            PrefsUtil.putString(getActivity(), "USER_PRIVATE_DATA", "LGOIN_DAYS_KEY", login_days + "");
                            Intent intent = new Intent(getActivity(), WebviewBaseActivity.class);
                            // signdays fills total_days and login_days fills continuity_days; with
                            // signdays 12 and login_days 3 the query becomes
                            // total_days=12&continuity_days=3.
                            intent.putExtra("url", String.format("http://api.example/MTD_Common_Static/agri_service/agri_sign.html?total_days=%s&continuity_days=%s", signdays, login_days));
                            intent.putExtra("message", "" + login_days + "" + add_score + "积分，明日可获得" + score_tomorrow + "");
                            startActivity(intent);
                        } else if (1001 == code) {
                            changeSignStyle(true);
                            // These strings come from the last successful sign-in or isSign reply,
                            // which both write SIGN_DAYS_KEY and LGOIN_DAYS_KEY.
                            String sign_days = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "SIGN_DAYS_KEY", "");
                            String login_days = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "LGOIN_DAYS_KEY", "");
                            Intent intent = new Intent(getActivity(), WebviewBaseActivity.class);
                            intent.putExtra("url", String.format("http://api.example/MTD_Common_Static/agri_service/agri_sign.html?total_days=%s&continuity_days=%s", sign_days, login_days));
                            intent.putExtra("message", jsonRoot.getString("msg"));
                            startActivity(intent);
                        } else {
                            DialogUtil.showMessage(getActivity(), jsonRoot.getString("msg"));
                        }
                    } catch (Exception e) {
                        // Parse failures are only printed, and the error listener is empty, so a
                        // failed request changes nothing on screen and shows no message.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // sign is put last so that signParamsTertiary receives every other field. A
                    // parameter added after that line would not be in the map when the signature
                    // is made.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("user_name", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
                    params.put("product_type", "8");
                    params.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    params.put("action", "1");
                    params.put("sign", ((InitApp) getActivity().getApplication())
                            .signParamsTertiary(params));
                    return params;
                }
            };

            // Add the request to the RequestQueue.
            ((InitApp) getActivity().getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * Fetches an optional activity banner. When code is "0" and info is a non-empty object, the
     * image view is shown, its picture is loaded, and a tap opens WebviewActivity with the
     * banner's title, link and state. An absent or empty info hides the view; any other code
     * toasts msg.
     */
    private void activeremindRequest() {

        // Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
        // pixel instead of the 4 of ARGB_8888 and has no alpha channel.
        final com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Request parameters come from the host's getNetworkRequestHashMap, so the host must be a
        // BaseActivity.
        String url = InitApp.buildSignedUrlTertiary("https://api.example/agri/5.0/other/activeremind?", ((BaseActivity) getActivity()).getNetworkRequestHashMap(), false);
        LogUtil.e("-------------", url);
        PriorityRequest request = new PriorityRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("-------------1", response);
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            String code = jsonRoot.getString("code");
                            if ("0".equalsIgnoreCase(code)) {
                                // optJSONObject returns null when info is missing or is not an
                                // object, and length() is 0 for {}; both cases take the hide
                                // branch below.
                                if (jsonRoot.optJSONObject("info") != null && jsonRoot.optJSONObject("info").length() != 0) {
                                    currentView.findViewById(R.id.activereMindImageView).setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(jsonRoot.getJSONObject("info").getString("picurl"), ((RoundedImageView) currentView.findViewById(R.id.activereMindImageView)), options);
                                    // Copied into final locals so the click listener below can
                                    // capture them. A missing key throws here and skips the
                                    // listener setup, after the view was already made visible.
                                    final String title = jsonRoot.getJSONObject("info").getString("title");
                                    final String link = jsonRoot.getJSONObject("info").getString("link");
                                    final String state = jsonRoot.getJSONObject("info").getString("state");
                                    currentView.findViewById(R.id.activereMindImageView).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(getActivity(), WebviewActivity.class).putExtra("title", title).putExtra("url", link).putExtra("flag", "1").putExtra("state", state));
                                        }
                                    });


                                } else {
                                    currentView.findViewById(R.id.activereMindImageView).setVisibility(View.GONE);
                                }

                            } else {

                                Toast.makeText(getActivity(), jsonRoot.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        ((InitApp) getActivity().getApplication()).addDefaultRequest(request);
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Guards against a detached fragment, since the dialog and the request both need the
        // activity.
        if (getActivity() == null) return;

        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), "当前无网络连接，请稍后重试", R.drawable.no_network_error);
            return;
        } else {
            // dlg
            final ProgressDialog progressDialog = new ProgressDialog(
                    getActivity());
            progressDialog.setMessage("正在退出,请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            PriorityRequest request = new PriorityRequest(Request.Method.POST, "https://api.example/agri/5.0/logout",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonRoot = new JSONObject(response);
                                // Codes 1011 and 1012 are treated like success. The local session
                                // is torn down even when the server reports the token as already
                                // invalid, so the user is never stuck logged in locally.
                                if (jsonRoot.getString("code").equals("0")
                                        || jsonRoot.getString("code").equals(
                                        "1011")
                                        || jsonRoot.getString("code").equals("1012")) {
                                    ((MainActivity) getActivity())
                                            .clearUserCache(getActivity());
                                    // LogoutEvent and ExitEvent go out on the default EventBus for
                                    // subscribers elsewhere, after the user cache has been
                                    // cleared.
                                    de.greenrobot.event.EventBus.getDefault()
                                            .post(new LogoutEvent());
                                    de.greenrobot.event.EventBus.getDefault().post(new ExitEvent());
                                    ((ScrollView) currentView
                                            .findViewById(R.id.scollView))
                                            .scrollTo(0, 0);
                                    // Runs after clearUserCache, so the header, logout button and
                                    // sign-in views are rebuilt from the preferences as that call
                                    // left them.
                                    setUserName();
                                    //清除搜索历史
                                    PrefsUtil.putString(getActivity(), "PRODUCT_HISTORY_DATA", "PRODUCT_HISTORY_LIST", "");
                                }
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Logout is signed with signParams, not the signParamsTertiary used by
                    // sign-in. Its sign field is again added last, so it sees every other
                    // parameter.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("product_type", "8");
                    params.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    params.put("device_type", "0");

                    // The app version name from AppInfo is sent along with device_type 0.
                    params.put("version", AppInfo.getVersionName(getActivity()));

                    params.put("sign", ((InitApp) getActivity().getApplication())
                            .signParams(params));
                    return params;
                }
            };

            // Add the request to the RequestQueue.
            ((InitApp) getActivity().getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * 设置用户名 + 联系电话
     */
    private void setUserName() {
        // Reads the stored user name and the contact name and phone. Every header element is then
        // set from these three strings, so the same method serves login, logout and resume.
        String username = PrefsUtil.getString(getActivity(),
                "USER_PRIVATE_DATA", "USER_NAME_KEY",
                "");
        String caretel = PrefsUtil.getString(getActivity(),
                "USER_PRIVATE_DATA",
                "PREF_CONTACT_TEL_KEY", "");
        String carename = PrefsUtil.getString(getActivity(),
                "USER_PRIVATE_DATA",
                "PREF_CONTACT_NAME_KEY", "");
        usernameTextView.setText(username.equals("") ? "您好，请登录" : ""
                + username);
        loginTV.setVisibility(username.equals("") ? View.VISIBLE : View.GONE);
        phoneTextView.setText("".equals(caretel) ? "" : caretel);
        // The hotline label is shown when no contact name is stored or when "400" appears anywhere
        // in the phone. With name X and phone 13800001111 the label is 致电客户经理(X):. The phone
        // 13840001234 also contains 400, so it gets the hotline label.
        contactTextView
                .setText((carename.equals("") || caretel.indexOf("400") != -1) ? "全国统一服务热线:"
                        : "致电客户经理(" + carename + "):");
        // The logout button is shown only while a user name is stored.
        currentView
                .findViewById(R.id.logoutTextView).setVisibility(
                username.equals("") ? View.GONE
                        : View.VISIBLE);

        // findViewById on a view returns that view itself when its own id matches, so this toggles
        // signDateTV directly.
        signDateTV.findViewById(R.id.signDateTV).setVisibility(
                !(username.equals("") ) ? View.VISIBLE
                        : View.GONE);
        // 改变签到按钮样式
        if (TextUtils.isEmpty(username)) {
            // Logged out, the button always shows the unsigned GIF, without a network call.
            Glide.with(getActivity()).load(sign_url).asGif().into(signIV);
        }

        // Logged in, the button style is decided by the issign reply. Each resume therefore sends
        // one isSign request, and the style stays as it was until that reply arrives.
        if (!TextUtils.isEmpty(username)) isSign();
    }

    /**
     * 改变签到按钮状态
     *
     * @param isSigned 是否已经签到
     */
    private void changeSignStyle(boolean isSigned) {
        // Signed state shows tomorrow's score from preferences and a fixed drawable. Unsigned
        // reloads the GIF and hides the score. Callers must write SIGN_TOMORROW_SCORE_KEY first,
        // as addscoreRequest and isSign both do.
        if (isSigned) {
            signDateTV.setVisibility(View.VISIBLE);
            String score = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "SIGN_TOMORROW_SCORE_KEY", "");
            signDateTV.setText("" + score);
            signIV.setImageResource(R.drawable.icon_yiqiandao_5);
        } else {
             Glide.with(getActivity()).load(sign_url).asGif().into(signIV);

            signDateTV.setVisibility(View.GONE);
        }
    }


    /**
     * Asset path of the unsigned-state GIF, loaded by Glide with asGif() in both setUserName and
     * changeSignStyle.
     */
    private String sign_url = "file:///android_asset/icon_signin_5.gif";


    /**
     * 检查token过期
     */
    public void checkToken(final Intent intent) {
        // Starts the given Intent only after the server confirms the stored token. On codes 1011
        // or 1012 a two-button dialog appears; both buttons clear the user cache, and one also
        // opens LoginActivity. Any other code just closes the progress dialog, and nothing opens.
        if (getActivity() == null) return;
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), "当前无网络连接，请稍后重试", R.drawable.no_network_error);
            return;
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("product_type", "8");
            hashMap.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            hashMap.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            // Only product_type, user_id and access_token are sent, signed by buildSignedUrl;
            // unlike the banner and isSign calls, no host map is used.
            String url = InitApp.buildSignedUrl("https://api.example/integral/checktoken?", hashMap, false);
            StringRequest request = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonRoot = new JSONObject(response);
                        String code = jsonRoot.getString("code");
                        if ("0".equalsIgnoreCase(code)) {
                            startActivity(intent);
                        } else if ("1011".equalsIgnoreCase(code) || "1012".equalsIgnoreCase(code)) {
                            InitApp.showConfirmDialogWithNegative(getActivity(), jsonRoot.getString("msg"), "", "", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            InitApp.dismissDialog();
                                            ((MainActivity) getActivity())
                                                    .clearUserCache(getActivity());
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            InitApp.dismissDialog();
                                            ((MainActivity) getActivity())
                                                    .clearUserCache(getActivity());
                                        }
                                    });
                        }
                        // Dismissed after every parsed reply, including codes that lead to no
                        // action, and in the catch and error paths as well.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                }
            });
            ((InitApp) getActivity().getApplication()).addDefaultRequest(request);
        }
    }


    //检查token过期
    public void checkToken() {
        // Same token check as the Intent version, but nothing is opened on code "0". On 1011 or
        // 1012 it clears the cache and re-runs the name tap. That tap opens login for result only
        // if USER_NAME_KEY is no longer stored after clearUserCache.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), "当前无网络连接，请稍后重试", R.drawable.no_network_error);
            return;
        } else {
            // dlg
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("product_type", "8");
            hashMap.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            hashMap.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            String url = InitApp.buildSignedUrl("https://api.example/integral/checktoken?", hashMap, false);

            StringRequest request = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonRoot = new JSONObject(response);
                        String code = jsonRoot.getString("code");
                        if ("0".equalsIgnoreCase(code)) {  //验证结果
                        } else if ("1011".equalsIgnoreCase(code) || "1012".equalsIgnoreCase(code)) {
                            ((MainActivity) getActivity())
                                    .clearUserCache(getActivity());
                            // Sends the name view through onClick so the login rule lives in one
                            // place.
                            onClick(currentView.findViewById(R.id.usernameTextView));
                        }
                        progressDialog.dismiss();


                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                }
            });
            ((InitApp) getActivity().getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * Builds the link-share popup. Cancel closes it, the poster row starts getPoster, and the two
     * share rows make their calls and then close both popups. The popup is sized to fill its
     * parent.
     */
    public void initSharePop1() {
        shareContentView1 = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_share_haibao1_pop_window, null);
        shareContentView1.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSharePop();
            }
        });

        shareContentView1.findViewById(R.id.haibaoLL).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                StatService.onEvent(getActivity(), "haibao", "");
                // The popup stays open while the poster is fetched; the handler closes it when it
                // shows the poster popup.
                getPoster();

            }
        });

        shareContentView1.findViewById(R.id.weixinFriendLL).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.umeng.a.a_2.a(getActivity(), ""
                        , "", ""
                        , "", "",
                        "");
                com.umeng.a.a_2.a(
                        0,
                        "",
                        getResources().getString(
                                R.string.share_content),
                        "", R.mipmap.ic_launcher,
                        listener);
                closeSharePop();
            }
        });

        shareContentView1.findViewById(R.id.weixinCircleLL).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.umeng.a.a_2.a(getActivity(), ""
                        , "", ""
                        , "", "",
                        "");
                com.umeng.a.a_2.a(
                        1,
                        "",
                        getResources().getString(
                                R.string.share_content),
                        "", R.mipmap.ic_launcher,
                        listener);
                closeSharePop();
            }
        });

        // A non-null background drawable together with focus lets the back key and touches outside
        // the content dismiss the PopupWindow.
        popupWindow1 = new PopupWindow(shareContentView1,
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        popupWindow1.setFocusable(true);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * Builds the poster popup. Its two share rows pass the poster File under base_url; an
     * exception from those calls shows a toast, and the popup still closes.
     */
    public void initSharePop2() {
        shareContentView2 = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_share_haibao2_pop_window, null);
        shareContentView2.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSharePop();
            }
        });

        shareContentView2.findViewById(R.id.weixinFriendLL).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    StatService.onEvent(getActivity(), "", "");
                    com.umeng.a.a_2.a(getActivity(), "",
                            "", "",
                            "", "", "");
                    com.umeng.a.a_2.a(
                            0,
                            "",
                            new File(base_url, haibaoName), listener);

                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "", Toast.LENGTH_SHORT)
                            .show();
                }
                // Runs whether or not the calls above threw, so a failed share never leaves the
                // popup on screen.
                closeSharePop();
            }
        });


        shareContentView2.findViewById(R.id.weixinCircleLL).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    StatService.onEvent(getActivity(), "haibao_pengyouquan", "");
                    com.umeng.a.a_2.a(getActivity(), "",
                            "", "",
                            "", "", "");
                    com.umeng.a.a_2.a(
                            1,
                            "",
                            new File(base_url, haibaoName), listener);

                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "", Toast.LENGTH_SHORT)
                            .show();
                }
                closeSharePop();
            }
        });

        popupWindow2 = new PopupWindow(shareContentView2,
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        popupWindow2.setFocusable(true);
        popupWindow2.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * Both fields are static and may be null or hidden, so each is checked before dismissing.
     * Closing both keeps one method usable from either popup.
     */
    public void closeSharePop() {
        if (popupWindow1 != null && popupWindow1.isShowing()) {
            popupWindow1.dismiss();
        }
        if (popupWindow2 != null && popupWindow2.isShowing()) {
            popupWindow2.dismiss();
        }
    }

    /**
     * Directory under external storage where the handler and both poster share rows look for the
     * poster file.
     */
    private String base_url = Environment.getExternalStorageDirectory()
            + "/Pictures/agri/";
    private String haibaoName = "";

    /**
     * Created without a Looper argument, so it runs on the thread that built the fragment. Message
     * 1 swaps the link popup for the poster popup, loading the poster file into haibaoIV first;
     * other what values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    closeSharePop();
                    Picasso.with(getActivity())
                            .load(new File(base_url, haibaoName))
                            .into(
                                    (ImageView) shareContentView2.findViewById(R.id.haibaoIV));
                    popupWindow2.showAtLocation((View) currentView.findViewById(R.id.mainLL), Gravity.BOTTOM, 0,
                            0);
                    break;
            }
        }
    };

    /**
     * Offline, it does nothing and shows no message. On code "0" the poster is handed to
     * PosterSaver with this fragment's handler, whose case 1 then shows the poster popup.
     */
    private void getPoster() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            HashMap<String, String> params = ((BaseActivity) getActivity()).getNetworkRequestHashMap();
            // Request a string response from the provided URL.
            String url = InitApp.buildSignedUrl("https://api.example/agri/5.0/get_share_poster?", params, false);
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonRoot = new JSONObject(response);
                                if ("0".equalsIgnoreCase(jsonRoot.getString("code"))) {
                                    new PosterSaver(getActivity(), handler)
                                            .download(jsonRoot.getJSONObject("info").getString(
                                                    ""));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            ((InitApp) getActivity().getApplication()).addDefaultRequest(request);

        }
    }

    //是否签到
    private void isSign() {
        // Asks the server whether today's sign-in is done and caches tomorrow's score, the sign-in
        // days and the login days. The button style is set from is_sign: "0" gives the unsigned
        // GIF, and any other value gives the signed style.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "您的网络不给力哦~", Toast.LENGTH_SHORT).show();
            return;
        } else {
            HashMap<String, String> hashMap = ((MainActivity) getActivity()).getNetworkRequestHashMap();
            // The from key is removed from the host map before it is passed to
            // buildSignedUrlTertiary, so it does not reach the URL.
            hashMap.remove("from");
            String url = InitApp.buildSignedUrlTertiary("https://api.example/integral/issign?", hashMap, true);
            LogUtil.e("isSignurl", url);
            StringRequest request = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtil.e("isSignRequest", response);
                    try {
                        JSONObject jsonRoot = new JSONObject(response);
                        if (jsonRoot.getInt("code") == 0) {
                            JSONObject json = jsonRoot.getJSONObject("info");
                            String is_sign = json.getString("is_sign");
                            // The counters are written before changeSignStyle below, which reads
                            // the score back from preferences. This reply's key is logindays,
                            // while the sign-in reply uses login_days, for the same LGOIN_DAYS_KEY
                            // entry.
                            PrefsUtil.putString(getActivity(), "USER_PRIVATE_DATA", "SIGN_TOMORROW_SCORE_KEY", json.getString("score_tomorrow"));
                            PrefsUtil.putString(getActivity(), "USER_PRIVATE_DATA", "SIGN_DAYS_KEY", json.getString("signdays"));
                            PrefsUtil.putString(getActivity(), "USER_PRIVATE_DATA", "LGOIN_DAYS_KEY", json.getString("logindays"));

                            if ("0".equals(is_sign)) {
                                changeSignStyle(false);
                            } else {
                                changeSignStyle(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            ((InitApp) getActivity().getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * Every return to this page rebuilds the header, which covers returns from login, logout and
     * the other account screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserName();
    }
}
