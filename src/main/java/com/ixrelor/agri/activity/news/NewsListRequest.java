/*
 * Volley request for one page of ChoiceNewsListActivity's news. getParams adds the page fields to
 * the activity's common user map and signs the result.
 */
package com.ixrelor.agri.activity.news;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;

import java.util.HashMap;
import java.util.Map;

/** POST of the news list of ChoiceNewsListActivity: the user's base params, page pageNo ("1" when null) of 20, signed. */
class NewsListRequest extends StringRequest {
	/**
	 * Shared with LoadMoreHandler and NewsListSuccessListener, so the next-page sum and the
	 * end-of-list test match the page size requested.
	 */
	static final int PAGE_SIZE = 20;
	private final ChoiceNewsListActivity act;
	private final String pageNo;

	NewsListRequest(ChoiceNewsListActivity act, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String pageNo) {
		super(method, url, listener, errorListener);
		this.act = act;
		this.pageNo = pageNo;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = act.getNetworkRequestHashMap();
		// A null page number asks for the first page, which is how pull-to-refresh and the error
		// retry call it.
		params.put("pageNo", pageNo == null ? "1" : pageNo);
		params.put("pn", String.valueOf(PAGE_SIZE));
		params.put("sign", ((InitApp) act.getApplication()).signParams(params));
		return params;
	}
}
