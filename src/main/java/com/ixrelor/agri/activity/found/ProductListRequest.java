/*
 * Sends the screen's base request parameters plus a signature for the product list request. The
 * map is built each time Volley asks for the body.
 */
package com.ixrelor.agri.activity.found;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;

import java.util.HashMap;
import java.util.Map;

/** The products that can be subscribed: the usual user params, signed. */
class ProductListRequest extends StringRequest {
	private final FoundAndOrderActivity activity;

	ProductListRequest(FoundAndOrderActivity activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.activity = activity;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = activity.getNetworkRequestHashMap();
		// sign is added after the map is complete, so it is computed over the other params only.
		params.put("sign", ((InitApp) activity.getApplication()).signParams(params));
		return params;
	}
}
