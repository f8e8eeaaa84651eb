package com.ixrelor.agri.activity.account;

import android.view.View;

/** Tap on the error layout: loads the first page again. */
class NewsErrorRetryListener implements View.OnClickListener {
	private final PublicNewsListActivity act;

	NewsErrorRetryListener(PublicNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.loadNews(null);
	}
}
