package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;

/** "收藏的频道": switches to the favourite channels in place of this screen. */
class FavNewsChangeTypeClickListener implements View.OnClickListener {
	private final FavNewsActivity act;

	FavNewsChangeTypeClickListener(FavNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.startActivity(new Intent(act, FavChannelActivity.class));
		act.finish();
	}
}
