/*
 * Supplies the signed logout form body. The base fields come from
 * PersonalActivity.getNetworkRequestHashMap, and Volley reads them through getParams when it
 * builds the body.
 */
package com.ixrelor.agri.activity.personal;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;

import java.util.HashMap;
import java.util.Map;

/** Logs the user out: posts product_type, user_id, access_token, version and device_type, signed. */
class LogoutRequest extends StringRequest {
	private final PersonalActivity activity;

	LogoutRequest(PersonalActivity activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.activity = activity;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = activity.getNetworkRequestHashMap();
		// Signing after every field is in place lets sign cover the whole map. sign is then added
		// to the same map the activity returned.
		params.put("sign", ((InitApp) activity.getApplication()).signParams(params));
		return params;
	}
}
