/*
 * Retries the search from the error layout. An empty or blank box only shows a toast and hides the
 * error layout, and no request is sent.
 */
package com.ixrelor.agri.activity.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/** Retry text of the search error layout: the current word again from page 1. */
class RecentErrorRetryListener implements View.OnClickListener {
	private final BusinessNewsSearchActivity act;

	RecentErrorRetryListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(act.filterEdit.getText().toString().trim())) {
			Toast.makeText(act, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			act.searchErrorLayout.setVisibility(View.GONE);
			return;
		}
		// act.pageNo is reset along with the page sent, so the next load-more increments it to 2.
		act.pageNo = 1;
		act.loadMoreContainer.loadMoreFinish(false, true);
		SearchRequest.send(act, "1");
	}
}
