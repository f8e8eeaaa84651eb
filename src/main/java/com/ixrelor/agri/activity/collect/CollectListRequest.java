package com.ixrelor.agri.activity.collect;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the user's collection of the screen's type: the usual user params plus "type"
 * (0 information, 1 business) and "lastid" (the last collection id shown, "" for the first page),
 * signed.
 */
class CollectListRequest extends StringRequest {
	private final MyCollectActivity activity;
	private final String lastId;

	CollectListRequest(MyCollectActivity activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String lastId) {
		super(method, url, listener, errorListener);
		this.activity = activity;
		this.lastId = lastId;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = activity.getNetworkRequestHashMap();
		params.put("type", "" + activity.type);
		params.put("lastid", lastId == null ? "" : lastId);
		params.put("sign", ((InitApp) activity.getApplication()).signParams(params));
		return params;
	}
}
