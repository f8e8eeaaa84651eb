/*
 * Shows the details of one survey request, chosen by the integer "id" extra of the launching
 * intent. onCreate wires the buttons, and when extras exist it calls loadDetail. loadDetail sends
 * a signed GET through the application's request queue, fills five text views from the response's
 * "info" object and keeps its research_class in researchClass. The share button later reads
 * researchClass as the share title, so it depends on a successful load having already run.
 * Response codes 1011 or 1012 trigger the inherited clearUserCache and a re-login prompt; any
 * other non-zero code is shown as a toast.
 */
package com.ixrelor.agri.activity.surveystart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import org.json.JSONObject;

public class MySurveystartDetailActivity extends ShareActivity implements View.OnClickListener {

    /**
     * Taken from the "id" extra; stays 0 when the intent carries no extras, and then no detail
     * request is made at all.
     */
    private int sponsorId;
    /**
     * researchClass is assigned only inside a successful detail response and is read when the
     * share button is tapped.
     */
    private String researchClass, researchTitle, sponsorTitle;
    private String sponsorName;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * A new dialog is built on each loadDetail call and dismissed by whichever Volley listener
     * runs first.
     */
    private ProgressDialog progressDialog;
    private TextView nameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysurvey_start_detail_activity);

        initViews();
        initSharePop();

    }

    private void initViews() {
        findViewById(R.id.backImage).setOnClickListener(this);
        findViewById(R.id.homeSurveyIv).setOnClickListener(this);
        findViewById(R.id.shareSurveyIv).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without "id" still
            // triggers a load, with sponsor id 0.
            sponsorId = bundle.getInt("id");

            loadDetail();
        }
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backImage) {
            finish();
            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
        } else if (v.getId() == R.id.homeSurveyIv) {
            // This branch does not call finish itself; closing is left to whatever receives the
            // posted FinishEvent.
            EventBus.getDefault().post(new FinishEvent());
        } else if (v.getId() == R.id.shareSurveyIv) {
            try {
                String userId = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
                // A stored user id equal to the empty string, which is also the fallback passed to
                // PrefsUtil, sends the user to the login screen instead of sharing.
                if ("".equalsIgnoreCase(userId)) {
                    Intent intent = new Intent(MySurveystartDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {

                    HashMap<String, String> shareParams = new HashMap<>();
                    shareParams.put("user_id",
                            PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    // Concatenating with an empty string turns the int into its decimal text, e.g.
                    // 42 becomes "42".
                    shareParams.put("id", sponsorId + "");
                    shareParams.put("product_type", "8");
                    shareParams.put("version", InitApp.APP_VERSION);
                    // The share link is built by a different signing helper than the detail
                    // request, from these four parameters, and is passed twice below as both link
                    // arguments.
                    String openUrl = InitApp.buildSignedUrlTertiary(
                            "http://api.service.example/integral/share/sponsor?", shareParams, true);

                    // researchClass is used both in the title, with a fixed suffix, and as the
                    // description, so the share text reflects the last loaded detail.
                    openSharePop(
                            getWindow().getDecorView(),
                            researchClass + "[示例公司走访调研]",
                            researchClass, openUrl, openUrl, "l",
                            sponsorId + "");

                }
            } catch (Exception e) {

            }

        }
    }

    public void loadDetail() {

        // Without a network connection only a toast is shown, and no dialog or request is created.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            try {
                ToastUtil.show("当前无网络连接，请稍后重试", this);
            } catch (Exception e) {

            }
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍候，正在加载中...");

            if (this.progressDialog != null) {
                progressDialog.show();
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("product_type", "8");
            params.put("device_type", "0");
            params.put("version", InitApp.APP_VERSION);
            params.put("sponsor_id", sponsorId + "");
            // The user id is sent even when empty, so the detail can load for a user who is not
            // logged in.
            params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));

            // The signing helper receives all five parameters and builds the GET URL from them.
            String url = InitApp.buildSignedUrl(
                    "https://api.service.example/research/1.0/getsponsordetail?", params, true);
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismissing before parsing hides the spinner on every outcome,
                            // including malformed JSON that lands in the catch below.
                            progressDialog.dismiss();
                            try {
                                JSONObject jso = new JSONObject(response);
                                // getString throws when "code" is missing, which falls into the
                                // catch and shows the generic server-error toast.
                                if ("0".equalsIgnoreCase(jso.getString("code"))) {
                                    // optJSONObject returns null when "info" is absent or not an
                                    // object; then no view changes. Missing fields inside it
                                    // display as empty strings.
                                    JSONObject data = jso.optJSONObject("info");
                                    if (data != null) {
                                        ((TextView) findViewById(R.id.startNameET)).setText(data.optString("cust_name"));
                                        ((TextView) findViewById(R.id.startProductET)).setText(data
                                                .optString("research_class"));
                                        // Stored so the share branch of onClick can build its
                                        // title and description from it.
                                        researchClass = data
                                                .optString("research_class");
                                        ((TextView) findViewById(R.id.startGogalET)).setText(data
                                                .optString("research_purpose"));
                                        ((TextView) findViewById(R.id.startTimeET)).setText(data
                                                .optString("research_time"));
                                        ((TextView) findViewById(R.id.startAreaET)).setText(data
                                                .optString("research_addr"));

                                    }
                                } else if ("1011".equalsIgnoreCase(jso.getString("code")) || "1012".equalsIgnoreCase(jso.getString("code"))) {
                                    // The cache is cleared before the dialog appears, so the stale
                                    // login is gone whichever button the user then picks.
                                    clearUserCache(MySurveystartDetailActivity.this);
                                    InitApp.showConfirmDialogWithNegative(
                                            MySurveystartDetailActivity.this,
                                            jso.getString("msg"), "重新登录", "取消",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    InitApp.dismissDialog();
                                                    // Login opens with request code 0 and a slide-in
                                                    // animation while this detail screen stays
                                                    // underneath.
                                                    startActivityForResult(
                                                            new Intent(MySurveystartDetailActivity.this,
                                                                    LoginActivity.class), 0);
                                                    MySurveystartDetailActivity.this.overridePendingTransition(
                                                            R.anim.in_from_right, R.anim.stay_screen);
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    InitApp.dismissDialog();
                                                    // Cancelling the re-login closes the detail screen,
                                                    // since it cannot be shown without valid data.
                                                    MySurveystartDetailActivity.this.finish();
                                                }
                                            });

                                } else {
                                    String msg = jso.getString("msg");
                                    // An empty "msg" is replaced by a generic server-error text so
                                    // the toast is never blank.
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = "服务器异常";

                                    }
                                    ToastUtil.show(msg, MySurveystartDetailActivity.this);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show("服务器异常", MySurveystartDetailActivity.this);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // Timeouts get the poor-network string resource; every other Volley error gets
                    // the generic retry message.
                    if (error instanceof com.android.volley.TimeoutError) {
                        ToastUtil.show(getResources().getString(R.string.net_notgood_text), MySurveystartDetailActivity.this);
                    } else {
                        try {
                            ToastUtil.show("服务器开小差了，请稍后再试", MySurveystartDetailActivity.this);
                        } catch (Exception e) {

                        }
                    }

                }
            });
            // The request runs only after being queued on the application object; Volley delivers
            // both listeners on the main thread.
            InitApp initApp = (InitApp) getApplication();
            initApp.addDefaultRequest(request);
        }
    }

    @Override
    protected String getPageName() {
        return "我的调研详情";
    }

}
