/*
 * Builds the signed form body for the hot-word request from BusinessNewsSearchActivity's base
 * parameters. Volley calls getParams when it encodes the body.
 */
package com.ixrelor.agri.activity.search;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;

import java.util.HashMap;
import java.util.Map;

/** POST of the business hot words: the user's base params, signed. */
class HotWordsRequest extends StringRequest {
	private final BusinessNewsSearchActivity act;

	HotWordsRequest(BusinessNewsSearchActivity act, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.act = act;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = act.getNetworkRequestHashMap();
		// sign is computed over the map as it stands, so it has to be the last field put.
		params.put("sign", ((InitApp) act.getApplication()).signParams(params));
		return params;
	}
}
