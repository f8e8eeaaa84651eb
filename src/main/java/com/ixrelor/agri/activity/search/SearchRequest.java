/*
 * Sends business news searches. send is the entry point used by refresh, retry and load more: it
 * reads the word from the box at call time and queues a SearchRequest. getParams then builds the
 * signed body when Volley encodes it. When offline, send shows the no-network error layout itself
 * and queues nothing.
 */
package com.ixrelor.agri.activity.search;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/** POST of a business news search: the user's base params, keyword and page, signed. */
class SearchRequest extends StringRequest {
	static final String URL = "http://api.example/agri/1/search_info";
	private final BusinessNewsSearchActivity act;
	/**
	 * word and pageNo are fixed when the request is created, so later edits to the box or to
	 * act.pageNo do not change a request that is already queued.
	 */
	private final String word;
	private final String pageNo;

	SearchRequest(BusinessNewsSearchActivity act, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String word, String pageNo) {
		super(method, url, listener, errorListener);
		this.act = act;
		this.word = word;
		this.pageNo = pageNo;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = act.getNetworkRequestHashMap();
		params.put("keyword", word);
		params.put("page", pageNo);
		// sign is computed over the map as it stands, so it must be the last field put.
		params.put("sign", ((InitApp) act.getApplication()).signParams(params));
		return params;
	}

	/** Searches the word in the box, page pageNo, as the screen's own search does (offline: its error layout). */
	static void send(BusinessNewsSearchActivity act, String pageNo) {
		if (!NetworkUtil.isNetworkAvailable(act)) {
			// The pull header is closed even when offline, so a pull refresh does not hang when no
			// request is sent.
			act.pullRefreshContainer.refreshComplete();
			act.searchErrorLayout.setVisibility(View.VISIBLE);
			act.pullRefreshContainer.setVisibility(View.GONE);
			act.searchErrorImage.setImageResource(R.drawable.no_network_error);
			act.searchErrorDetail.setText("没有连接网络");
			act.searchErrorText.setText("请连接之后,点击屏幕刷新");
			act.searchErrorText.setVisibility(View.VISIBLE);
			return;
		}
		// The word is trimmed. The request uses Volley method 1, which is POST, and the same
		// pageNo goes both to SearchSuccessListener and into the body.
		String word = act.filterEdit.getText().toString().trim();
		((InitApp) act.getApplication()).addRequest(new SearchRequest(act, 1, URL,
				new SearchSuccessListener(act, pageNo), new SearchErrorListener(act), word, pageNo));
	}
}
