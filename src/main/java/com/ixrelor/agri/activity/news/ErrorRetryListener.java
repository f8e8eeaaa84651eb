package com.ixrelor.agri.activity.news;

import android.view.View;

/** Tap on the error layout of ChoiceNewsListActivity: loads the first page again. */
class ErrorRetryListener implements View.OnClickListener {
	private final ChoiceNewsListActivity act;

	ErrorRetryListener(ChoiceNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.loadNews(null);
	}
}
