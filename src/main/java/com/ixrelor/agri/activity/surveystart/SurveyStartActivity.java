/*
 * Presents a form with four text fields for starting a survey request and submits it to the
 * server. Each field has a watcher that hides its placeholder label while the field holds text.
 * Tapping commit calls submitSurvey, which checks the network and calls validateForm. validateForm
 * must fill the shared params map before the POST is queued, because the request's getParams reads
 * that map and adds a signature. The commit button is disabled while the request is in flight and
 * re-enabled on every outcome except success, which opens the success screen and finishes this
 * activity.
 */
package com.ixrelor.agri.activity.surveystart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.ShareActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.event.FinishEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 发起调研
 */
public class SurveyStartActivity extends ShareActivity implements View.OnClickListener {

    /**
     * Held as a field so the Volley callbacks can re-enable it after a failed submit.
     */
    private TextView commitButton;
    /**
     * Shared between validateForm, which fills it, and the request's getParams, which signs and
     * returns it.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_start_activity);

        initViews();

    }

    private void initViews() {
        findViewById(R.id.backImage).setOnClickListener(this);
        findViewById(R.id.homeSurveyIv).setOnClickListener(this);

        commitButton = (TextView) findViewById(R.id.startCommitTv);
        commitButton.setOnClickListener(this);

        // The four watchers below follow one pattern: when the field holds at least one character
        // its label is GONE, and when it is empty the label is VISIBLE.
        EditText startNameET = (EditText) findViewById(R.id.startNameET);
        startNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString();
                // TextUtils.isEmpty counts length only, so a single space already hides the label
                // even though validation would reject it.
                if (!TextUtils.isEmpty(s)) {
                    findViewById(R.id.startNameLabel).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.startNameLabel).setVisibility(View.VISIBLE);
                }
            }
        });

        EditText startGoalET = (EditText) findViewById(R.id.startGoalET);
        startGoalET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString();
                if (!TextUtils.isEmpty(s)) {
                    findViewById(R.id.startGoalLabel).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.startGoalLabel).setVisibility(View.VISIBLE);
                }
            }
        });

        EditText startTimeET = (EditText) findViewById(R.id.startTimeET);
        startTimeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString();
                if (!TextUtils.isEmpty(s)) {
                    findViewById(R.id.startTimeLabel).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.startTimeLabel).setVisibility(View.VISIBLE);
                }
            }
        });

        EditText startAreaET = (EditText) findViewById(R.id.startAreaET);
        startAreaET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString();
                if (!TextUtils.isEmpty(s)) {
                    findViewById(R.id.startAreaLabel).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.startAreaLabel).setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "调研发起";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backImage) {
            finish();
            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
        } else if (v.getId() == R.id.homeSurveyIv) {
            EventBus.getDefault().post(new FinishEvent());
        } else if (v.getId() == R.id.startCommitTv) {
            submitSurvey();
        }
    }

    /**
     * 验证表单是否填写完整
     */
    private boolean validateForm() {
        // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and fails;
        // the trimmed text is what gets sent.
        String customerName = ((EditText) findViewById(R.id.startNameET)).getText().toString().trim();
        if (TextUtils.isEmpty(customerName)) {
            // Every field uses the same incomplete-form toast and stops at the first empty one, so
            // the user is not told which field is missing.
            ToastUtil.show("您的信息未填写完整", SurveyStartActivity.this);
            return false;
        }

        String startGoal = ((EditText) findViewById(R.id.startGoalET)).getText().toString().trim();
        if (TextUtils.isEmpty(startGoal)) {
            ToastUtil.show("您的信息未填写完整", SurveyStartActivity.this);
            return false;
        }

        String startTime = ((EditText) findViewById(R.id.startTimeET)).getText().toString().trim();
        if (TextUtils.isEmpty(startTime)) {
            ToastUtil.show("您的信息未填写完整", SurveyStartActivity.this);
            return false;
        }

        String startArea = ((EditText) findViewById(R.id.startAreaET)).getText().toString().trim();
        if (TextUtils.isEmpty(startArea)) {
            ToastUtil.show("您的信息未填写完整", SurveyStartActivity.this);
            return false;
        }

        // Clearing first keeps values from an earlier attempt out of the map, since the same map
        // is reused on every submit.
        params.clear();
        params.put("product_type", "8");
        params.put("device_type", "0");
        params.put("version", InitApp.APP_VERSION);
        // Login values come from the USER_PRIVATE_DATA preferences and fall back to empty strings
        // when nothing is stored.
        params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        params.put("user_name", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
        // The text of the name field is sent under research_class, and the goal, time and area
        // fields under the matching research_* keys.
        params.put("research_class", customerName);
        params.put("research_purpose", startGoal);
        params.put("research_time", startTime);
        params.put("research_addr", startArea);

        return true;
    }

    /**
     * 提交表单数据
     */
    private void submitSurvey() {
        // Without a network connection the form is not validated, and the button is left
        // untouched.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show("网络不给力，请稍后重试", SurveyStartActivity.this);
        } else {
            // Nothing is sent and the button stays enabled when validation fails.
            if (validateForm()) {

                // Disabling the button before queuing blocks a second tap from sending a duplicate
                // while the first request is pending.
                commitButton.setClickable(false);
                StringRequest request = new StringRequest(Request.Method.POST,
                        "https://api.service.example/research/1.0/addsponsor",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jso = new JSONObject(response);
                                    // A response without "code" only re-enables the button, and no
                                    // message is shown.
                                    if (jso.has("code")) {
                                        if ("0".equalsIgnoreCase(jso.optString("code"))) {
                                            // 发起成功
                                            Intent intent = new Intent(SurveyStartActivity.this,
                                                    SurveyStartSucessActivity.class);
                                            // On success the button is never re-enabled, because
                                            // this activity finishes right after starting the
                                            // success screen.
                                            startActivity(intent);
                                            finish();
                                        } else if ("1011".equalsIgnoreCase(jso.getString("code")) || "1012".equalsIgnoreCase(jso.getString("code"))) {
                                            clearUserCache(SurveyStartActivity.this);
                                            // The button is re-enabled before the re-login dialog
                                            // appears, so the form can be submitted again after
                                            // logging back in.
                                            commitButton.setClickable(true);
                                            InitApp.showConfirmDialogWithNegative(
                                                    SurveyStartActivity.this,
                                                    jso.getString("msg"), "重新登录", "取消",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            InitApp.dismissDialog();
                                                            startActivityForResult(
                                                                    new Intent(SurveyStartActivity.this,
                                                                            LoginActivity.class), 0);
                                                            SurveyStartActivity.this.overridePendingTransition(
                                                                    R.anim.in_from_right, R.anim.stay_screen);
                                                        }
                                                    }, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            InitApp.dismissDialog();
                                                            SurveyStartActivity.this.finish();
                                                        }
                                                    });

                                        } else {
                                            // Other codes show the server's "msg" text as-is and
                                            // allow a retry.
                                            ToastUtil.show(jso.optString("msg"), SurveyStartActivity.this);
                                            commitButton.setClickable(true);
                                        }
                                    } else {
                                        commitButton.setClickable(true);
                                    }

                                } catch (Exception e) {
                                    // This catch covers unparsable JSON and a missing "msg" in the
                                    // re-login branch, where getString throws.
                                    ToastUtil.show("服务器开小差了，请稍后再试", SurveyStartActivity.this);
                                    commitButton.setClickable(true);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any transport failure, including timeouts, gets one generic message here
                        // and makes the button clickable again.
                        ToastUtil.show("服务器开小差了，请稍后再试", SurveyStartActivity.this);
                        commitButton.setClickable(true);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams when building the POST body; on the first call
                        // the map does not yet hold "sign", so the signature covers the ten fields
                        // put by validateForm.
                        SurveyStartActivity.this.params.put("sign",
                                ((InitApp) SurveyStartActivity.this.getApplication()).signParams(SurveyStartActivity.this.params));
                        return SurveyStartActivity.this.params;
                    }

                };
                InitApp initApp = (InitApp) getApplication();
                initApp.addDefaultRequest(request);

            }
        }
    }
}
