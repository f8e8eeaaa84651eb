package com.ixrelor.agri.list;

import android.view.View;

/** The footer button of the favourite channel's news: loads page 1 when the list is empty, else the next page. */
class FavRetryClickListener implements View.OnClickListener {
	private final FavChannelListActivity act;

	FavRetryClickListener(FavChannelListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		new FavLoadTask(act).execute(FavLoadTask.params(act, ListSupport.nextPage(act.items)));
	}
}
