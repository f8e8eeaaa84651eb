/*
 * Hides the soft keyboard as soon as the result list starts moving. onScroll is not needed and
 * stays empty.
 */
package com.ixrelor.agri.activity.search;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

/** Scrolling the business search results puts the keyboard away. */
class ResultScrollListener implements AbsListView.OnScrollListener {
	private final BusinessNewsSearchActivity act;

	ResultScrollListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every non-idle state, touch scroll or fling, triggers the hide, so it runs once per
		// state change rather than once per scrolled row.
		if (scrollState != SCROLL_STATE_IDLE) {
			((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
