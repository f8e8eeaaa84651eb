/*
 * Runs a login screen that collects an account name and password, posts them through Volley, and
 * on success stores the returned user details in preferences and sends refresh events and
 * broadcasts. onCreate registers a push provider chosen by ROM, restores the last account name,
 * wires text watchers that switch the clear icons and the login button background, sizes the
 * partner image and starts fetching its picture. login() checks the input and shows a blocking
 * progress dialog. Its success path calls checkUserPermission(), whose response or error handler
 * calls closeAfterLogin() to set RESULT_OK and finish. The back key and the title bar back icon
 * both finish with RESULT_CANCELED.
 */
package com.ixrelor.agri.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.account.PersonalActivity;
import com.ixrelor.agri.activity.web.WebviewInnerViewActivity;
import com.ixrelor.agri.activity.web.WebviewNoTitleActivity;
import com.ixrelor.agri.event.ExitEvent;
import com.ixrelor.agri.event.DataRefreshEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.event.ExitLoginEvent;
import com.ixrelor.agri.event.LoginStateEvent;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.db.ChannelUtil;
import com.ixrelor.agri.db.PasswordEncoder;
import com.ixrelor.agri.getui.PushIntentService;
import com.ixrelor.agri.getui.PushService;
import com.ixrelor.agri.huawei.HMSAgent;
import com.ixrelor.agri.view.CustomTitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.huawei.android.hms.agent.a.a.e;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick dispatches by view id for the register,
 * forgot-password, dial and clear-field actions.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    LocalBroadcastManager localBroadcastManager;
    DisplayImageOptions displayOptions;
    ImageView serviceImageView;
    /**
     * Together with the next field, this gives the 500:1330 ratio that setupServiceImage applies
     * to the screen size; float types keep 500/1330 from truncating to zero as integer division
     * would.
     */
    float serviceImageAspectWidth = 500;
    float serviceImageAspectHeight = 1330;
    /**
     * Starts as "0" and changes only from the registration page's result; only the value "1" makes
     * closeAfterLogin open PersonalActivity.
     */
    private String fromPage = "0";

    /**
     * Passed to startActivityForResult for the registration page and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_REGISTER = 1111;
    private EditText nameEdit, pwdEdit;
    /**
     * Counts server rejections for this activity instance and is only ever incremented, so once it
     * passes 3 every further rejection opens the password recovery page.
     */
    int loginFailCount = 0;
    private CustomTitleBar titleBar;
    private ProgressDialog progressDialog;
    /**
     * Read from the "type" extra; the value 1 makes both exit paths post ExitLoginEvent.
     */
    private int loginType = 0;

    @Override
    protected String getPageName() {
        return "登录";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

		// Push setup sits in a try so that any exception from either SDK is swallowed and the
		// screen still loads.
		try {
			// The same ROM check later picks the "vender" value sent with the login request.
			if (ChannelUtil.isEmui()) {
				LogUtil.e("Rom", "emui");
				// 初始化HMSAgent
				HMSAgent.init(LoginActivity.this);
				// 华为推送SDK去获取Token
				HMSAgent.Push.getToken(new e() {
					@Override
					public void a(int retCode) {
						LogUtil.e("huaweiget token: end code=", "==" + retCode);
					}
				});
				HMSAgent.Push.enableReceiveMsg(true, null);
			} else {
				// Both registrations use the application context rather than this activity.
				PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
				PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushIntentService.class);
			}
		} catch (Exception e) {

		}

        // getExtras returns null when the activity starts without extras; when "type" is absent,
        // getInt gives 0, so loginType stays 0 in both cases.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            loginType = bundle.getInt("type");
        }


        titleBar = (CustomTitleBar) findViewById(R.id.loginTitleBar);
        nameEdit = (EditText) findViewById(R.id.et_name);
        // Prefills the name saved to the history preference by the last successful login.
        nameEdit.setText(PrefsUtil.getString(this, "USER_PRIVATE_DATA_HISTORY", "USER_NAME_KEY_LINSHI", ""));
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // The watcher is added only after setText above, so the clear icon's first state has to be
        // set here by hand from the same preference.
        findViewById(R.id.nameImageView).setVisibility("".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA_HISTORY", "USER_NAME_KEY_LINSHI", "")) ? View.INVISIBLE : View.VISIBLE);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // All three checks mean an empty field. The button gets the pressed background
                // only when both fields have text, and the password watcher below applies the same
                // rule.
                if (editable == null || "".equals(editable.toString()) || editable.length() == 0) {
                    findViewById(R.id.nameImageView).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_login).setBackgroundResource(R.drawable.login_btn_normal);
                } else {
                    findViewById(R.id.nameImageView).setVisibility(View.VISIBLE);
                    findViewById(R.id.nameImageView).setVisibility(View.VISIBLE);
                    // The other field is read as well, so the background reflects both fields and
                    // not only the one just edited.
                    if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                        findViewById(R.id.btn_login).setBackgroundResource(R.drawable.login_btn_normal);
                    } else {
                        findViewById(R.id.btn_login).setBackgroundResource(R.drawable.login_btn_pressed);
                    }

                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the name watcher: the password clear icon follows this field, and the
                // button background needs the name field to be non-empty too.
                if (editable == null || "".equals(editable.toString()) || editable.length() == 0) {
                    findViewById(R.id.pwdImageView).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_login).setBackgroundResource(R.drawable.login_btn_normal);

                } else {
                    findViewById(R.id.pwdImageView).setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                        findViewById(R.id.btn_login).setBackgroundResource(R.drawable.login_btn_normal);
                    } else {
                        findViewById(R.id.btn_login).setBackgroundResource(R.drawable.login_btn_pressed);
                    }
                }
            }
        });

        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the hardware back key, this path also posts DataRefreshEvent and
                // ExitEvent, not just the explore refresh broadcast.
                de.greenrobot.event.EventBus.getDefault().post(new DataRefreshEvent());
                localBroadcastManager.sendBroadcast(new Intent("com.meltalia.news.REFRESH_EXPLORE_VARS"));
                de.greenrobot.event.EventBus.getDefault().post(new ExitEvent());

                if (loginType == 1) {
                    de.greenrobot.event.EventBus.getDefault().post(new ExitLoginEvent());
                }

                // RESULT_CANCELED is set before finish, so the caller sees that no login happened.
                setResult(RESULT_CANCELED);
                finish();
                LoginActivity.this.overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        });
        findViewById(R.id.forgetPwdBtn).setOnClickListener(this);
        findViewById(R.id.nameImageView).setOnClickListener(this);
        findViewById(R.id.pwdImageView).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        // Runs before loadCooperatePartner so serviceImageView and displayOptions are set by the
        // time the partner response tries to display into them.
        setupServiceImage();
        loadCooperatePartner();
    }

    private void setupServiceImage() {
        // Images are cached in memory and on disk, honour EXIF orientation, and decode as
        // ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        int[] screenSize = ScreenUtil.getScreenSize(this);

        // A zero in index 0 is taken as a failed measurement, and both entries are then replaced
        // with 800 and 480.
        if (screenSize[0] == 0) {
            screenSize[0] = 800;
            screenSize[1] = 480;
        }

        serviceImageView = (ImageView) findViewById(R.id.serviceIv);
        // Height is index 1 times 500/1330. For example, 1080 × 0.37594 ≈ 406.02, which the int
        // cast cuts to 406 px.
        int serviceImageHeight = (int) (screenSize[1] * (serviceImageAspectWidth / serviceImageAspectHeight));
        ViewGroup.LayoutParams params = serviceImageView.getLayoutParams();
        params.height = serviceImageHeight;
        serviceImageView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one view id. login() is reached only when the clicked view is
        // btn_login.
        if (v.getId() == R.id.btn_login) {
            login();
        } else if (v.getId() == R.id.btn_regist) {
            // 进入注册页面
            Map<String, String> map = new HashMap<String, String>();
            // The registration URL carries the same product and device type values as the login
            // request, but takes the device token from the APP_STATIC_PREF preference.
            map.put("device_type", "0");
            map.put("product_type", "8");
            map.put("version", InitApp.APP_VERSION);
            String token = PrefsUtil.getString(this, "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", "");
            map.put("device_token", token);

            InitApp application = (InitApp) getApplication();

            // The parameter map goes to InitApp.buildSignedUrl with a base URL that ends in "?".
            String url = InitApp.buildSignedUrl("https://mapi.example/register/1.0/agri/goRegister?", map, true);
            Intent i = new Intent(this, WebviewNoTitleActivity.class);
            i.putExtra("url", url);
            // Started for a result so that onActivityResult can read the "from" extra the page
            // returns.
            startActivityForResult(i, REQUEST_REGISTER);
            overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
        } else if (v.getId() == R.id.layout) {
            String phoneNumber = "4000000000";
            call("tel:" + phoneNumber);
        } else if (v.getId() == R.id.forgetPwdBtn) {
            Intent intent = new Intent(LoginActivity.this, WebviewInnerViewActivity.class);
            intent.putExtra("title", "找回密码");
            intent.putExtra("url", String.format("https://mapi.example/agri/5.0/forgotPassword.html"));
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);

        } else if (v.getId() == R.id.pwdImageView) {
            // Each clear icon empties its field, which fires that field's watcher and resets the
            // icon and button background.
            pwdEdit.setText("");
        } else if (v.getId() == R.id.nameImageView) {
            nameEdit.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fromPage changes only when registration returns RESULT_OK; any other result keeps the
        // previous value.
        if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {
            fromPage = data.getExtras().getString("from");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, while every other key goes to the superclass and returns
        // its answer.
        boolean isProcessed = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Unlike the title bar back, this path sends only the explore refresh broadcast
                // and posts no DataRefreshEvent or ExitEvent.
                localBroadcastManager.sendBroadcast(new Intent("com.meltalia.news.REFRESH_EXPLORE_VARS"));
                setResult(RESULT_CANCELED);
                if (loginType == 1) {
                    de.greenrobot.event.EventBus.getDefault().post(new ExitLoginEvent());
                }
                finish();
                LoginActivity.this.overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                break;
            default:
                isProcessed = super.onKeyDown(keyCode, event);
        }

        return isProcessed;
    }

    @Override
    protected Context getPageContext() {
        return LoginActivity.this;
    }

    private void login() {
        // The checks run in order: network, then name, then password. Each shows a toast and
        // returns before any dialog or request is created.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前无网络连接，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // The name is trimmed, so a name made only of spaces is rejected; getParams sends the same
        // trimmed values.
        if ("".equalsIgnoreCase(nameEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入会员账号", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("".equalsIgnoreCase(pwdEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // 加载提示框
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在登录,请稍候...");
        // The dialog cannot be dismissed by touch or back, so it stays up until a response or
        // error handler closes it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        // 开始登陆
        StringRequest loginRequest = new StringRequest(
                Request.Method.POST,
                "https://mapi.example/agri/5.0/login",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // When the activity is already finishing, the whole response is
                            // ignored and nothing is stored.
                            if (isFinishing()) {
                                return;
                            }

                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // The field is cleared after dismissal so that it no longer points
                                // to the closed dialog.
                                progressDialog = null;
                            } catch (Exception localException) {
                            }


                            // Any parse failure or missing key throws to the outer catch, which
                            // only prints the trace; the dialog is already gone and the screen
                            // stays open.
                            JSONObject res = new JSONObject(result);
                            // Only the result code is logged; the response carries the access token.
                            LogUtil.e("login", res.optString("code"));
                            String code = res.getString("code");

                            // Only code "0" counts as success; for any other code the server's
                            // "msg" is shown as a toast.
                            if ("0".equalsIgnoreCase(code)) {
                                // Login Informations.
                                String token = res.getString("access_token");
                                String userId = res.getString("user_id");
                                String phone = res.getString("phone");
                                String name = res.getString("name");
                                String first = res.getString("is_first_login");
                                String bindTel = res.getString("bind_tel");

                                // Save Informations
                                PrefsUtil.putString(LoginActivity.this, "USER_PRIVATE_DATA", "BIND_TEL", bindTel);
                                PrefsUtil.putString(LoginActivity.this, "USER_PRIVATE_DATA", "FIRST_LOGIN", first);
                                PrefsUtil.putString(LoginActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", phone);
                                PrefsUtil.putString(LoginActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", name);
                                PrefsUtil.putString(LoginActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", userId);
                                PrefsUtil.putString(LoginActivity.this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", "8");
                                // The trimmed name is saved twice: here as the account name, and
                                // in the history file that prefills the field on the next visit.
                                PrefsUtil.putString(LoginActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", nameEdit.getText().toString().trim());
                                PrefsUtil.putString(LoginActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", token);
                                PrefsUtil.putString(LoginActivity.this, "USER_PRIVATE_DATA_HISTORY", "USER_NAME_KEY_LINSHI", nameEdit.getText().toString().trim());

                                de.greenrobot.event.EventBus.getDefault().post(new DataRefreshEvent());

                                localBroadcastManager.sendBroadcast(new Intent("com.meltalia.news.REFRESH_EXPLORE_VARS"));
                                localBroadcastManager.sendBroadcast(new Intent("com.meltalia.news.COM_SCI99_NEWS_SHANGQUAN_PAGE"));
                                localBroadcastManager.sendBroadcast(new Intent("FOUND_REFRESH"));
                                localBroadcastManager.sendBroadcast(new Intent("BUSINESS_REFRESH"));
                                // A successful login clears the product history list and sets
                                // IS_LAUNCHER_KEY to true.
                                PrefsUtil.putString(LoginActivity.this, "PRODUCT_HISTORY_DATA", "PRODUCT_HISTORY_LIST", "");
                                PrefsUtil.putBoolean(LoginActivity.this, "USER_PRIVATE_DATA", "IS_LAUNCHER_KEY", true);

                                // A successful login closes this screen only from the permission
                                // response or, if that request fails, from its error handler.
                                checkUserPermission();
                                // Posted right after the permission request is queued, so
                                // subscribers get this event while that request is still pending
                                // and the screen is still open.
                                de.greenrobot.event.EventBus.getDefault().post(new LoginStateEvent());
                            } else {
                                Toast.makeText(LoginActivity.this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                                loginFailCount += 1;
                                // With a count that starts at 0, the fourth rejection makes it 4,
                                // which is the first value above 3 and opens the recovery page.
                                if (loginFailCount > 3) {
                                    Intent intent = new Intent(LoginActivity.this, WebviewInnerViewActivity.class);
                                    intent.putExtra("title", "找回密码");
                                    intent.putExtra("url", String.format("https://mapi.example/agri/5.0/forgotPassword.html"));
                                    startActivity(intent);
                                    LoginActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Login Informations.
                params.put("user_name", nameEdit.getText().toString().trim());
                String userPassword = pwdEdit.getText().toString().trim();
                // PasswordEncoder encodes the trimmed password, and only the encoded value goes
                // into the parameters.
                String encodePwd = new PasswordEncoder(userPassword).encode();
                params.put("pwd", encodePwd);

                // Mobile Informations.
                params.put("product_type", "8");
                params.put("device_type", "0");
                params.put("version", InitApp.APP_VERSION);
                params.put("device_token", InitApp.deviceToken);

                // "vender" is "1" on EMUI and "0" elsewhere, matching the push provider chosen in
                // onCreate.
                if (ChannelUtil.isEmui()) {
                    params.put("vender", "1");
                } else {
                    params.put("vender", "0");
                }

                params.put("phone_sys_version", ChannelUtil.getSystemVersion());
                // client_id comes from APP_STATIC_PREF and falls back to an empty string.
                params.put("client_id", PrefsUtil.getString(LoginActivity.this, "APP_STATIC_PREF", "PREF_CLIENT_ID", ""));

                InitApp application = (InitApp) getApplication();
                // The signature is computed after every other entry is in the map, so any
                // parameter put after this line would not be covered by it.
                params.put("sign", application.signParams(params));

                return params;
            }
        };

        InitApp application = (InitApp) getApplication();
        // The request is queued through the application's addDefaultRequest, and its callbacks run
        // later.
        application.addDefaultRequest(loginRequest);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus can return null when no view has focus; the catch swallows the
            // resulting exception so that closing goes on.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {

        }

    }

    private void closeAfterLogin() {
        // The result is set before finish so that the caller receives RESULT_OK.
        setResult(RESULT_OK);
        hideKeyboard();

        // Only a registration result of "1" opens PersonalActivity; this screen is finished either
        // way.
        if (fromPage != null && "1".equals(fromPage)) {
            startActivity(new Intent(LoginActivity.this, PersonalActivity.class));
            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
        }

        finish();
        overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
    }

    /**
     * Sends the user id and access token that the login success path has just stored, so it must
     * run only after those preference writes.
     */
    private void checkUserPermission() {
        StringRequest userPermissionRequest = new StringRequest(Request.Method.POST,
                "https://mapi.example/agri/5.0/userpower",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            try {
                                JSONObject res = new JSONObject(result);
                                // A reply with no code or a non-zero code returns early without
                                // storing anything, but the finally block below still closes the
                                // screen.
                                if (!res.has("code"))
                                    return;
                                String code = res.getString("code");
                                if (!"0".equalsIgnoreCase(code))
                                    return;

                                // The whole raw response is stored as the permission data under
                                // USER_PERMISSION_KEY3.
                                PrefsUtil.putString(LoginActivity.this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", result);

                                localBroadcastManager.sendBroadcast(new Intent("com.meltalia.news.REFRESH_MY_NAME"));
                                de.greenrobot.event.EventBus.getDefault().post(new LogoutEvent());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                // The finally block closes the screen after every response,
                                // whether it parsed, was rejected or threw.
                                closeAfterLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error also closes the screen, so the login completes without
                        // any stored permission data.
                        closeAfterLogin();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", PrefsUtil.getString(LoginActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                params.put("access_token", PrefsUtil.getString(LoginActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                params.put("product_type", "8");
                // The same signing step as the login request covers user_id, access_token,
                // product_type and cmd.
                params.put("cmd", "2");

                InitApp application = (InitApp) getApplication();
                params.put("sign", application.signParams(params));

                return params;
            }
        };

        InitApp application = (InitApp) getApplication();
        application.addDefaultRequest(userPermissionRequest);
    }

    /**
     * Fetches the partner picture with a GET request whose parameters are signed into the URL. It
     * only affects serviceImageView.
     */
    private void loadCooperatePartner() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("product_type", "8");
        map.put("device_type", "0");
        InitApp app = InitApp.instance;
        String partnerUrl = InitApp.buildSignedUrl("https://mapi.example/agri/5.0/cooperate_partner?", map, true);

        PriorityRequest request = new PriorityRequest(
                Request.Method.GET,
                partnerUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            String code = res.optString("code");
                            // A non-zero code is ignored without a message. The error listener
                            // below is also empty, so any failure leaves the image view as laid
                            // out.
                            if (!"0".equals(code)) {
                                return;
                            }
                            showPartnerImage(res);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        ((InitApp) getApplication()).addDefaultRequest(request);
    }

    /**
     * Nothing happens when "info" is missing. A missing "pic_url" throws JSONException to the
     * caller's catch, and an empty URL is skipped.
     */
    private void showPartnerImage(JSONObject res) throws JSONException {
        JSONObject info = res.optJSONObject("info");
        if (info != null) {
            String url = info.getString("pic_url");
            // The image goes into serviceImageView with the options from setupServiceImage, and
            // none of the listener callbacks do anything.
            if (!TextUtils.isEmpty(url)) {
                ((InitApp) getApplication()).getImageLoader().displayImage(
                        url,
                        serviceImageView,
                        displayOptions,
                        new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            }
        }

    }

}
