/*
 * Shows the server-error state of the hot-word area on any Volley failure. HotWordsSuccessListener
 * reuses showServerError for non-zero codes and for replies that fail to parse.
 */
package com.ixrelor.agri.activity.search;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.R;

/** Failed business hot words: the hot-word error layout, whose retry text loads them again. */
class HotWordsErrorListener implements Response.ErrorListener {
	private final BusinessNewsSearchActivity act;

	HotWordsErrorListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showServerError(act);
	}

	/**
	 * The retry text is set and made visible again because the no-data state in
	 * HotWordsSuccessListener hides it. The grid is hidden so that only the error shows.
	 */
	static void showServerError(BusinessNewsSearchActivity act) {
		act.hotErrorLayout.setVisibility(View.VISIBLE);
		act.hotErrorImage.setImageResource(R.drawable.no_server_error);
		act.hotErrorDetail.setText("服务器开小差,请稍后重试");
		act.hotErrorText.setText("点击屏幕刷新");
		act.hotErrorText.setVisibility(View.VISIBLE);
		act.hotGrid.setVisibility(View.GONE);
	}
}
