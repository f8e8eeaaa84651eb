/*
 * Builds the form body of the push news list request when Volley asks for it: the activity's base
 * parameters, then the paging fields, then a signature over all of them.
 */
package com.ixrelor.agri.activity.account;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;

import java.util.HashMap;
import java.util.Map;

/** POST of the push news list: the user's base params, 20 a page after push time lastId ("0" first), signed. */
class NewsListRequest extends StringRequest {
	private final PublicNewsListActivity act;
	private final String lastId;

	NewsListRequest(PublicNewsListActivity act, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String lastId) {
		super(method, url, listener, errorListener);
		this.act = act;
		this.lastId = lastId;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = act.getNetworkRequestHashMap();
		params.put("page_count", "20");
		// null means the first page and is sent as "0"; later pages pass the last item's push
		// time.
		params.put("push_time", lastId == null ? "0" : lastId);
		params.put("info_type", "7");
		// The signature is computed last, after every other key is in the map.
		params.put("sign", ((InitApp) act.getApplication()).signParams(params));
		return params;
	}
}
