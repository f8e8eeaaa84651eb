/*
 * Builds the POST body for cancelling collections. Volley reads it when the request is sent, so it
 * uses the selection as it stands at that moment.
 */
package com.ixrelor.agri.activity.collect;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;

import java.util.HashMap;
import java.util.Map;

/** Cancels the selected collections: the usual user params, "type" and "collection_id" (the ids joined by ","), signed. */
class CancelCollectRequest extends StringRequest {
	private final MyCollectActivity activity;

	CancelCollectRequest(MyCollectActivity activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.activity = activity;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = activity.getNetworkRequestHashMap();
		params.put("type", "" + activity.type);
		// selectedItems holds collection ids as strings, so ids 12 and 40 are sent as "12,40".
		params.put("collection_id", TextUtils.join(",", activity.selectedItems));
		// sign is computed last, so it covers type and collection_id as well as the user params.
		params.put("sign", ((InitApp) activity.getApplication()).signParams(params));
		return params;
	}
}
