/*
 * Builds the signed form body for NewsActivity's permitted-products request. Volley calls
 * getParams when it encodes the body, so the stored user id and access token are read at send
 * time, not when the request object is created.
 */
package com.ixrelor.agri.activity.news;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.db.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

/** POST of the products NewsActivity's user may read: user_id, access_token, product_type, sign. */
class UserPowersRequest extends StringRequest {
    private final NewsActivity act;

    UserPowersRequest(NewsActivity act, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.act = act;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrefsUtil.getString(act, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        params.put("access_token", PrefsUtil.getString(act, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        params.put("product_type", "8");
        // sign is computed from the map as it stands, so a field added after this line would not
        // be covered by it.
        params.put("sign", ((InitApp) act.getApplication()).signParams(params));
        return params;
    }
}
