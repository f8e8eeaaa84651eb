package com.ixrelor.agri.activity.search;

import android.view.View;

/** Retry text of the hot-word error layout: loads the hot words again. */
class ErrorRetryListenerSearch implements View.OnClickListener {
	private final BusinessNewsSearchActivity act;

	ErrorRetryListenerSearch(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.loadHotWords();
	}
}
