/*
 * Volley request for a product's news columns. getParams builds a new map on each call from the
 * stored user id and access token plus the class and site ids, then signs it.
 */
package com.ixrelor.agri.activity.news;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.db.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

/** POST of a product's news columns for NewsActivity: product_type, user (or "0"), class, token, site, sign last. */
class ColumnListRequest extends StringRequest {
    /**
     * Used for the preference reads and for the application that signs. The NewsActivity passed to
     * the constructor is not kept.
     */
    private final Activity activity;
    private final String classid;
    private final String siteid;

    ColumnListRequest(NewsActivity act, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, Activity activity, String classid, String siteid) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.classid = classid;
        this.siteid = siteid;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The product type is fixed at "8" for this request.
        params.put("product_type", "8");
        String userId = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        // With no stored user id the request is sent with "0". The access token, in contrast, is
        // sent as stored, even when empty.
        params.put("user_id", TextUtils.isEmpty(userId) ? "0" : userId);
        params.put("class_id", classid);
        params.put("access_token", PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        params.put("site_id", siteid);
        // Signed last, over the five fields above, so the sign is not one of its own inputs.
        params.put("sign", ((InitApp) activity.getApplication()).signParams(params));
        return params;
    }
}
