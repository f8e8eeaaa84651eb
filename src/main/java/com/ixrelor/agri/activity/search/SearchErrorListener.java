/*
 * Maps a failed search request to the search error layout. The pull-to-refresh is ended first.
 * Timeouts, connection errors and all other failures then each get their own image and message.
 */
package com.ixrelor.agri.activity.search;

import android.view.View;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrelor.agri.R;

/** Failed business news search: the search error layout, whose retry text searches again. */
class SearchErrorListener implements Response.ErrorListener {
	private final BusinessNewsSearchActivity act;

	SearchErrorListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// refreshComplete comes first so the pull header stops on every failure, whatever the
		// error type.
		act.pullRefreshContainer.refreshComplete();
		// In Volley a timeout is its own TimeoutError class, while NoConnectionError is a kind of
		// NetworkError, so it lands in the second branch.
		if (error instanceof TimeoutError) {
			showError(act, R.drawable.no_network_instability_error, "网络不给力,请稍后重试");
		} else if (error instanceof NetworkError) {
			showError(act, R.drawable.no_network_error, "没有连接网络");
		} else {
			showError(act, R.drawable.no_server_error, "服务器开小差,请稍后重试");
		}
	}

	static void showError(BusinessNewsSearchActivity act, int image, String detail) {
		act.searchErrorLayout.setVisibility(View.VISIBLE);
		act.pullRefreshContainer.setVisibility(View.GONE);
		act.searchErrorImage.setImageResource(image);
		act.searchErrorDetail.setText(detail);
		act.searchErrorText.setText("点击屏幕刷新");
		act.searchErrorText.setVisibility(View.VISIBLE);
	}
}
