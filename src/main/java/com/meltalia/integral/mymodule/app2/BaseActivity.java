/*
 * Gives subclasses helpers that work together. initTitleBar and showErrorView set up shared views
 * found by fixed ids, userParams turns the stored user into request parameters, and
 * showExchangeResult builds a whole result screen. That screen sets its layout and title, then
 * loadExchangeResult checks connectivity, sends a Volley GET for the record named by the intent
 * extras and fills the views from the reply's info object. Each failure path hides the content and
 * shows the error view, whose tap reruns the same load with the same rows.
 */
package com.meltalia.integral.mymodule.app2;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.meltalia.integral.mymodule.app2.e.ApiUrls;
import com.meltalia.integral.mymodule.app2.e.HttpHelper;
import com.meltalia.integral.mymodule.app2.e.ParamEncoder;

import java.util.HashMap;

import org.json.JSONObject;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Base of the points module's screens: refresh header, title bar, error view, the user's
 * parameters, and the exchange result page that the three result screens share.
 */
public class BaseActivity extends FragmentActivity {

    /** Gives a list page the classic pull header and the default load-more view. */
    public void bindRefreshViews(PtrFrameLayout ptrFrame, LoadMoreListViewContainer loadMoreContainer) {
        // The header is registered both as the pull view and as a UI handler, so it receives the
        // pull-state changes it draws.
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        loadMoreContainer.useDefaultHeader();
    }

    /** The title bar of the module's layouts: backImage closes the screen, titleTextView shows title. */
    protected void initTitleBar(String title) {
        ((TextView) findViewById(R.id.titleTextView)).setText(title);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** user_id, user_name, product_type and access_token of the stored user. */
    protected HashMap<String, String> userParams() {
        // Missing preferences become empty strings, so all four keys are always present in a
        // request.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        params.put("user_name", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
        params.put("product_type", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", ""));
        params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        return params;
    }

    /** Shows container for the code (0 request error, 3 offline) with retry on a tap, as the pages do. */
    protected void showErrorView(View container, View.OnClickListener retry, int code) {
        // Only code 3 selects the offline image and texts; any other code, not only 0, shows the
        // server error.
        int image = code == 3 ? R.drawable.no_network_error : R.drawable.no_server_error;
        String detail = code == 3 ? "没有连接网络" : "服务器开小差了，请稍后再试";
        String hint = code == 3 ? "请连接之后，点击屏幕刷新" : "点击屏幕刷新";
        container.setVisibility(View.VISIBLE);
        ((ImageView) container.findViewById(R.id.errorImageView)).setImageResource(image);
        ((TextView) container.findViewById(R.id.detailTextView)).setText(detail);
        TextView hintView = (TextView) container.findViewById(R.id.errorTextView);
        hintView.setText(hint);
        // Both hints here are non-empty, so the hint view is always made visible.
        hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        // The whole container is the retry target.
        container.setOnClickListener(retry);
    }

    /**
     * Result screen of one exchange record (extras "type", "exchange_id"): fetches the record and
     * shows its status, name, score and date, then one line per {label, info field} of rows.
     */
    protected void showExchangeResult(String title, String[][] rows) {
        // The shared layout is set first, because initTitleBar and the load find their views in
        // it.
        setContentView(R.layout.integral_activity_exchange_result);
        initTitleBar(title);
        loadExchangeResult(rows);
    }

    private void loadExchangeResult(final String[][] rows) {
        final View errorContainer = findViewById(R.id.errorContainer);
        final View content = findViewById(R.id.resultContent);
        final View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-enters this method, so connectivity, the extras and the listeners are
                // all taken afresh.
                loadExchangeResult(rows);
            }
        };
        // When offline, no request is sent and the offline error (code 3) is shown.
        if (!NetworkUtil.isConnected(this)) {
            content.setVisibility(View.GONE);
            showErrorView(errorContainer, retry, 3);
            return;
        }
        HashMap<String, String> params = userParams();
        // A missing extra is sent as an empty string rather than left out.
        params.put("exchange_id", nonNull(getIntent().getStringExtra("exchange_id")));
        params.put("type", nonNull(getIntent().getStringExtra("type")));
        String url = ParamEncoder.encode(ApiUrls.EXCHANGE_DETAIL, params, true);
        HttpHelper.send(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply whose code is not "0" only shows msg in a toast. The content and
                    // error views keep whatever visibility they had.
                    if (!"0".equals(json.optString("code"))) {
                        Toast.makeText(BaseActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // getJSONObject throws when info is missing or not an object. Like invalid
                    // JSON, that goes to the catch and shows the server error.
                    JSONObject info = json.getJSONObject("info");
                    errorContainer.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.statusTextView)).setText(info.optString("status_msg"));
                    ((TextView) findViewById(R.id.nameTextView)).setText(info.optString("name"));
                    ((TextView) findViewById(R.id.scoreTextView)).setText("消耗" + info.optString("score") + "积分");
                    ((TextView) findViewById(R.id.dateTextView)).setText("兑换时间：" + info.optString("add_time"));
                    LinearLayout details = (LinearLayout) findViewById(R.id.detailContainer);
                    // Cleared first, so each load replaces the detail lines instead of appending
                    // to them.
                    details.removeAllViews();
                    for (String[] row : rows) {
                        TextView line = new TextView(BaseActivity.this);
                        // Each row is {label, info key}, joined by a full-width colon. {"Address",
                        // "address"} with info address "X" gives "Address：X", and a missing key
                        // shows an empty value.
                        line.setText(row[0] + "：" + info.optString(row[1]));
                        // Raw pixels, not dp.
                        line.setPadding(0, 8, 0, 8);
                        details.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    content.setVisibility(View.GONE);
                    showErrorView(errorContainer, retry, 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors hide the content and show the server error (code 0).
                content.setVisibility(View.GONE);
                showErrorView(errorContainer, retry, 0);
            }
        }), this);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
