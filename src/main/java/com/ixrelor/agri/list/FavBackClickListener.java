package com.ixrelor.agri.list;

import android.view.View;

/** The return button of the favourite channel's news: closes the screen. */
class FavBackClickListener implements View.OnClickListener {
	private final FavChannelListActivity act;

	FavBackClickListener(FavChannelListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
	}
}
