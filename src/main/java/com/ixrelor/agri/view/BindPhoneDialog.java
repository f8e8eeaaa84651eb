/*
 * Shows a dialog where the user enters a mobile number, requests a verification code and submits
 * it to bind the phone. Field watchers enable the code button only for a number matching the
 * mobile pattern (which is then saved to preferences) and the login button only for a
 * six-character code. The code button starts a 60-second countdown and calls sendCode; the login
 * button calls verifyCode. Both POST form parameters that are signed by the application and queued
 * through it. A successful verification closes the dialog and opens BindLoginActivity. The host
 * Activity must be a BaseActivity whose Application is an InitApp, since both are cast without
 * checks.
 */
package com.ixrelor.agri.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.BindLoginActivity;
import com.ixrelor.agri.db.CountDownButtonTimer;
import com.ixrelor.agri.db.DialogUtil;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Clicks arrive through the binding class, which routes taps on the code button, login button and
 * close icon to onClick.
 */
public class BindPhoneDialog extends Dialog implements View.OnClickListener {
    @BindView(R.id.cet_phone)
    public ClearEditText phoneCET;
    @BindView(R.id.cet_code)
    public ClearEditText codeCET;
    @BindView(R.id.b_code)
    public Button codeB;
    @BindView(R.id.b_login)
    public Button loginB;

    private Button commitButton;

    private Activity activity;
    private CountDownButtonTimer countDownTimer = null;
    private ImageView closeIV;

    private int retryCount;
    private int timerSeconds;

    public BindPhoneDialog(Activity activity) {
        super(activity, R.style.orderDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with the host activity's inflater and no parent, then set as the
        // whole dialog content.
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_bind_phone, null));
        // Binding must follow setContentView, because the views are looked up in the dialog window
        // and every line below uses the bound fields.
        ButterKnife.bind(this);
        // Both actions start disabled, so nothing can be sent until the watchers below see valid
        // input.
        codeB.setEnabled(false);
        loginB.setEnabled(false);
        // A previously saved number is filled in before the watcher is attached, so the watcher
        // does not run for it and the code button must be enabled here by hand.
        if (!TextUtils.isEmpty(PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "BIND_PHONE_KEY", ""))) {
            phoneCET.setText(PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "BIND_PHONE_KEY", ""));
            codeB.setEnabled(true);
            codeB.setBackgroundResource(R.drawable.change_phone1);
            codeB.setTextColor(Color.parseColor("#ffffff"));
        }
        phoneCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 11-digit mobile number; a valid one is remembered and enables the code button
                boolean isRegex = TextUtils.isEmpty(phoneCET.getText().toString().trim()) ? false : phoneCET.getText().toString().trim().matches("[1][34578]\\d{9}");
                // Example: "13812345678" has 11 digits and a second digit in 3,4,5,7,8, so it is
                // saved and enables the button; "12812345678" fails on its second digit and
                // "1381234567" fails for having 10 digits. Invalid input greys the button but
                // leaves the saved number as it was.
                if (phoneCET.getText().toString().trim().length() == 11 && isRegex) {
                    PrefsUtil.putString(activity, "USER_PRIVATE_DATA", "BIND_PHONE_KEY", phoneCET.getText().toString().trim());
                    codeB.setEnabled(true);
                    codeB.setBackgroundResource(R.drawable.change_phone1);
                    codeB.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    codeB.setEnabled(false);
                    codeB.setBackgroundResource(R.drawable.phone_edit2);
                    codeB.setTextColor(Color.parseColor("#b2b1b1"));
                }
            }
        });
        codeCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the trimmed length is checked: exactly six characters of any kind enable
                // login, and any other length disables it again.
                if (codeCET.getText().toString().trim().length() == 6) {
                    loginB.setEnabled(true);
                    loginB.setBackgroundResource(R.drawable.phone_edit4);
                } else {
                    loginB.setEnabled(false);
                    loginB.setBackgroundResource(R.drawable.phone_edit5);
                }
            }
        });

    }

    @Override
    @OnClick({R.id.b_login, R.id.b_code, R.id.iv_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            // The code request goes out only when a network is available; otherwise a message is
            // shown and no countdown starts.
            case R.id.b_code:
                StatService.onEvent(activity, "phone_login", "多账号-提交");
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    DialogUtil.showMessage(activity, activity.getResources().getString(R.string.change_notwork));
                    return;
                }
                // Any running countdown is cancelled before it is replaced, so two timers never
                // update codeB at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The countdown runs 60000 ms in 1000 ms steps on codeB and starts before the
                // request is sent, so it keeps running even if the server rejects the number.
                countDownTimer = new CountDownButtonTimer(60000, 1000, codeB, activity);
                countDownTimer.start();
                sendCode();
                break;
            case R.id.b_login:
                StatService.onEvent(activity, "phone_code", "多账号-验证码");
                ((BaseActivity) activity).hiddenSoftInput(loginB);
                verifyCode();
                break;
            default:
        }
    }

    /**
     * Posts the trimmed phone number to the send-code endpoint. If the network check fails,
     * nothing is sent and no message is shown here, because onClick has already reported that
     * case.
     */
    private void sendCode() {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.agri.example/agri/5.0/sendcode?", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        LogUtil.e("sendCode", s);
                        JSONObject json = new JSONObject(s);
                        // A reply without "code" is ignored. A code other than "0" shows the
                        // server's "msg" as a long toast.
                        // Parse errors, including a missing "msg", end in the catch and show
                        // nothing.
                        if (!json.has("code"))
                            return;
                        if (!"0".equalsIgnoreCase(json.getString("code"))) {
                            String errorMessage = json.getString("msg");
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogUtil.showMessage(activity, activity.getResources().getString(R.string.change_notwork));
                }
            }) {
                // request parameters, signed by the application
                @Override
                protected Map<String, String> getParams() {
                    // The signature is computed after "mobile" is added and stored last, so it
                    // covers the base parameters and the number but not itself.
                    HashMap<String, String> hashMap = ((BaseActivity) activity).getNetworkRequestHashMap();
                    hashMap.put("mobile", phoneCET.getText().toString().trim());
                    hashMap.put("sign", ((InitApp) activity.getApplication()).signParams(hashMap));
                    return hashMap;
                }
            };

            ((InitApp) activity.getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * Posts the phone number and the entered code; the server reply decides whether the bind flow
     * continues.
     */
    private void verifyCode() {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.agri.example/agri/5.0/verifycode?", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        LogUtil.e("verifyCode", s);
                        JSONObject json = new JSONObject(s);
                        if (json.has("code")) {
                            // On code "0" the dialog closes and BindLoginActivity receives the
                            // server's "user_type" and the trimmed phone number as extras.
                            if ("0".equalsIgnoreCase(json.getString("code"))) {
                                dismiss();
                                Intent intent = new Intent(activity, BindLoginActivity.class);
                                intent.putExtra("userType", json.getString("user_type"));
                                intent.putExtra("phone", phoneCET.getText().toString().trim());
                                activity.startActivity(intent);
                            } else {
                                String errorMessage = json.getString("msg");
                                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogUtil.showMessage(activity, activity.getResources().getString(R.string.change_notwork));
                }
            }) {
                // request parameters, signed by the application
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> hashMap = ((BaseActivity) activity).getNetworkRequestHashMap();
                    hashMap.put("mobile", phoneCET.getText().toString().trim());
                    // The code typed by the user is sent under the key "qrcode", beside the same
                    // "mobile" value used when requesting the code.
                    hashMap.put("qrcode", codeCET.getText().toString().trim());
                    hashMap.put("sign", ((InitApp) activity.getApplication()).signParams(hashMap));
                    return hashMap;
                }
            };
            ((InitApp) activity.getApplication()).addDefaultRequest(request);
        }
    }
}
