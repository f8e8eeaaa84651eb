/*
 * Login screen opened with a phone number and a user type. It puts the phone in the account field.
 * For user type "0" it also fills and locks the password so login is enabled at once; otherwise it
 * asks for the password and shows a contact line. Login posts signed credentials through the
 * application's request queue. On code "0" it saves the user data, posts events and broadcasts,
 * then fetches permissions. Only a successful permission response stores them and finishes the
 * screen. Two text watchers keep the login button enabled only while both fields hold text.
 */
package com.ixrelor.agri.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.ChannelUtil;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PasswordEncoder;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.event.DataRefreshEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.event.LoginStateEvent;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.CustomTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description: <p>手机号绑定</p>
 */

public class BindLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are public so the generated binder can assign them. They stay null until
     * ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.cet_account)
    public ClearEditText accountCET;
    @BindView(R.id.cet_password)
    public ClearEditText passwordCET;
    @BindView(R.id.b_login)
    public Button loginB;
    @BindView(R.id.tv_phone)
    public TextView phoneTV;

    /**
     * Used to send in-process broadcasts telling other screens to refresh after login and after
     * permissions load.
     */
    LocalBroadcastManager broadcastManager;

    private ProgressDialog progressDialog;
    /**
     * Both fields are overwritten from the intent in onCreate, so they become null if an extra is
     * absent. The checks use "0".equals and "1".equals, so a null userType takes the else branch
     * in initViews and never dials.
     */
    private String userType = "";
    private String phone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_login);
        // Binding must follow setContentView, because the binder looks views up in the decor view.
        ButterKnife.bind(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        userType = getIntent().getStringExtra("userType");
        phone = getIntent().getStringExtra("phone");

        initViews();
    }

    private void initViews() {
        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // For userType "0", account and password both become the phone number, neither field can
        // take focus, and login starts enabled.
        if ("0".equals(userType)) {
            accountCET.setText(phone);
            passwordCET.setText(phone);

            accountCET.setFocusable(false);
            passwordCET.setFocusable(false);

            accountCET.setClearIconVisible(false);
            passwordCET.setClearIconVisible(false);

            phoneTV.setText("您的账号密码已生成,均为手机号码,立即登录即可进行产品试用。");

            loginB.setClickable(true);
            loginB.setBackgroundResource(R.drawable.phone_edit4);
        } else {
            // For any other user type, only the account is locked to the phone. The button starts
            // disabled until the password watcher sees text.
            accountCET.setText(phone);
            accountCET.setFocusable(false);
            accountCET.setClearIconVisible(false);

            loginB.setClickable(false);
            loginB.setBackgroundResource(R.drawable.phone_edit5);

            // The contact name and phone stored in USER_PRIVATE_DATA are shown underlined in a
            // colored font. With both defaults empty, only the dash remains.
            String tempString = "手机号绑定成功,请输入该手机账号密码进行登录,忘记密码,请联系您的客户经理:"
                    + "<font color='#0058d3'><u>" + PrefsUtil.getString(this, "USER_PRIVATE_DATA",
                    "PREF_CONTACT_NAME_KEY", "") + "-" + PrefsUtil.getString(this, "USER_PRIVATE_DATA",
                    "PREF_CONTACT_TEL_KEY", "") + "</u></font>";
            // Html.fromHtml turns the font and u tags into styled spans.
            phoneTV.setText(Html.fromHtml(tempString));
        }

        // The two watchers keep the button enabled only while both fields are non-empty. Clearing
        // either field disables it, and typing into one enables it only if the other already has
        // text. Lengths here are not trimmed, so spaces count, unlike in login().
        accountCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || "".equals(s.toString()) || s.length() == 0) {
                    loginB.setClickable(false);
                    loginB.setBackgroundResource(R.drawable.phone_edit5);
                } else {
                    if (passwordCET.getText().toString().length() > 0) {
                        loginB.setClickable(true);
                        loginB.setBackgroundResource(R.drawable.phone_edit4);
                    }
                }
            }
        });

        passwordCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || "".equals(s.toString()) || s.length() == 0) {
                    loginB.setClickable(false);
                    loginB.setBackgroundResource(R.drawable.phone_edit5);
                } else {
                    if (accountCET.getText().toString().length() > 0) {
                        loginB.setClickable(true);
                        loginB.setBackgroundResource(R.drawable.phone_edit4);
                    }
                }
            }
        });
    }

    /**
     * The ViewBinding class wires both ids to this method through debounced click listeners.
     */
    @OnClick({R.id.b_login, R.id.tv_phone})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b_login:
                // Records a statistics event for the tap, then starts login.
                StatService.onEvent(this, "phone_bind_login", "多账号-登录");
                login();
                break;
            case R.id.tv_phone:
                // The contact line dials only for userType "1"; for other types, taps on it do
                // nothing.
                if ("1".equals(userType)) {
                    call("tel:4000000000");
                }
                break;
        }
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "手机绑定-登录";
    }

    private void login() {
        // Checks run in order: network, then trimmed account, then trimmed password. The first
        // failure shows a toast and nothing is sent.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前无网络连接，请稍后重试", Toast.LENGTH_SHORT).show();
        } else if ("".equalsIgnoreCase(accountCET.getText().toString().trim())) {
            Toast.makeText(this, "请输入会员账号", Toast.LENGTH_SHORT).show();
        } else if ("".equalsIgnoreCase(passwordCET.getText().toString().trim())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            // A new dialog that cannot be cancelled is made for each attempt. It blocks the screen
            // until the response or error listener dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在登录,请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);

            progressDialog.show();
            // 异步登录请求
            StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.example/agri/5.0/login", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only code "0" counts as success; any other code shows the server's msg.
                        // All getString reads come before any write, so a missing field throws
                        // JSONException before anything is stored, and the catch only prints it.
                        if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                            String token = jsonObject.getString("access_token");
                            String uid = jsonObject.getString("user_id");
                            String phone = jsonObject.getString("phone");
                            String name = jsonObject.getString("name");
                            String login = jsonObject.getString("is_first_login");
                            String phoneMark = jsonObject.getString("bind_tel");
                            // The local phone hides the phone field and is stored as the contact
                            // telephone, which initViews later shows. The fixed product type "8",
                            // the typed account name and the token also go to USER_PRIVATE_DATA,
                            // and the account name is copied into USER_PRIVATE_DATA_HISTORY.
                            PrefsUtil.putString(BindLoginActivity.this, "USER_PRIVATE_DATA", "BIND_TEL", phoneMark);
                            PrefsUtil.putString(BindLoginActivity.this, "USER_PRIVATE_DATA", "FIRST_LOGIN", login);
                            PrefsUtil.putString(BindLoginActivity.this, "USER_PRIVATE_DATA",
                                    "PREF_CONTACT_TEL_KEY", phone);
                            PrefsUtil.putString(BindLoginActivity.this, "USER_PRIVATE_DATA",
                                    "PREF_CONTACT_NAME_KEY", name);
                            PrefsUtil.putString(BindLoginActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", uid);
                            PrefsUtil.putString(BindLoginActivity.this, "USER_PRIVATE_DATA",
                                    "USER_PRODUCT_TYPE_KEY", "8");
                            PrefsUtil.putString(BindLoginActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY",
                                    accountCET.getText().toString().trim());
                            PrefsUtil.putString(BindLoginActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY",
                                    token);
                            PrefsUtil.putString(BindLoginActivity.this, "USER_PRIVATE_DATA_HISTORY",
                                    "USER_NAME_KEY_LINSHI", accountCET.getText().toString().trim());
                            // 登录成功广播
                            EventBus.getDefault().post(new DataRefreshEvent());
                            // After the DataRefreshEvent, four local broadcasts reach any
                            // receivers registered in this process for these actions.
                            broadcastManager.sendBroadcast(new Intent("com.meltalia.news.REFRESH_EXPLORE_VARS"));
                            broadcastManager.sendBroadcast(new Intent("com.meltalia.news.COM_SCI99_NEWS_SHANGQUAN_PAGE"));
                            broadcastManager.sendBroadcast(new Intent("FOUND_REFRESH"));
                            broadcastManager.sendBroadcast(new Intent("BUSINESS_REFRESH"));
                            // The product history list is reset to an empty string on each
                            // successful login.
                            PrefsUtil.putString(BindLoginActivity.this, "PRODUCT_HISTORY_DATA", "PRODUCT_HISTORY_LIST", "");// 为空

                            PrefsUtil.getBoolean(BindLoginActivity.this, "USER_PRIVATE_DATA", "IS_LAUNCHER_KEY", true);
                            // The permission request starts only after the user data is written.
                            // The screen stays open until that request succeeds.
                            queryPermission();

                            // Posted right after the permission request is queued, without waiting
                            // for its response.
                            EventBus.getDefault().post(new LoginStateEvent());
                        } else {
                            ToastUtil.show(jsonObject.getString("msg"), BindLoginActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors only dismiss the dialog. No message is shown, and the screen
                    // stays open for another try.
                    progressDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("user_name", accountCET.getText().toString().trim());
                    // The trimmed password is encoded with PasswordEncoder, and only the encoded
                    // form goes into the map.
                    map.put("pwd", new PasswordEncoder(passwordCET.getText().toString().trim()).encode());
                    map.put("product_type", "8");
                    map.put("device_type", "0");
                    map.put("version", InitApp.APP_VERSION);
                    map.put("device_token", InitApp.deviceToken);
                    // vender is "1" for vendor builds and "0" otherwise.
                    if (ChannelUtil.isVendorBuild()) {
                        map.put("vender", "1");
                    } else {
                        map.put("vender", "0");
                    }
                    map.put("phone_sys_version", ChannelUtil.getSystemVersion());// 系统版本
                    map.put("client_id", PrefsUtil.getString(BindLoginActivity.this, "APP_STATIC_PREF", "PREF_CLIENT_ID", ""));
                    // sign is computed last from the map as it stands, so any new parameter must
                    // be added above this line.
                    map.put("sign", ((InitApp) getApplication()).signParams(map));
                    return map;
                }
            };

            LogUtil.e("===url====", "https://mapi.example/agri/5.0/login");
            ((InitApp) getApplication()).addDefaultRequest(request);
        }
    }

    // 隐藏软键盘
    private void hideKeyboard() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window of the currently focused view.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Posts cmd "4" with the base request parameters. On code "0" it stores the raw response,
     * sends a name-refresh broadcast and a LogoutEvent, hides the keyboard and finishes. Any other
     * code or unparsable JSON leaves the screen open with no message.
     */
    private void queryPermission() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.example/agri/5.0/userpower", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    LogUtil.e("queryPermissionR", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                            // The whole response string is stored, not a parsed field.
                            PrefsUtil.putString(BindLoginActivity.this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", response);

                            broadcastManager.sendBroadcast(new Intent("com.meltalia.news.REFRESH_MY_NAME"));
                            EventBus.getDefault().post(new LogoutEvent());

                            hiddenSoftInput(phoneTV);

                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors show a message and the screen stays open, so login can be tapped again.
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show("获取权限失败,请稍后重试", BindLoginActivity.this);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Starts from the map returned by getNetworkRequestHashMap and adds cmd. sign is
                // computed only after cmd is in the map.
                HashMap<String, String> map = getNetworkRequestHashMap();
                map.put("cmd", "4");
                map.put("sign", ((InitApp) getApplication()).signParams(map));
                return map;
            }
        };

        ((InitApp) getApplication()).addDefaultRequest(request);
    }
}
