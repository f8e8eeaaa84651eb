/*
 * Volley string request that posts the cart subscription. Its body is built in getParams, starting
 * from the activity's common user map and adding the joined product ids.
 */
package com.ixrelor.agri.activity.found;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;

import java.util.HashMap;
import java.util.Map;

/** Subscribes the cart: the usual user params and "product_ids" (pids joined by ",", e.g. "1,3"), signed. */
class SubscribeRequest extends StringRequest {
	private final FoundAndOrderActivity activity;
	private final String productIds;

	SubscribeRequest(FoundAndOrderActivity activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String productIds) {
		super(method, url, listener, errorListener);
		this.activity = activity;
		this.productIds = productIds;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = activity.getNetworkRequestHashMap();
		params.put("product_ids", productIds);
		// The sign is computed over every field already in the map, so product_ids must be put
		// before it; anything added later would not be part of the signed input.
		params.put("sign", ((InitApp) activity.getApplication()).signParams(params));
		return params;
	}
}
