package com.ixrelor.agri.activity.search;

import android.view.View;

/** Tap on the offline layout of BusinessNewsSearchActivity: loads the hot words again. */
class HotErrorRetryListener implements View.OnClickListener {
	private final BusinessNewsSearchActivity act;

	HotErrorRetryListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.loadHotWords();
	}
}
