package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;

/** "收藏的资讯": switches to the favourite news in place of this screen. */
class FavChannelChangeTypeClickListener implements View.OnClickListener {
	private final FavChannelActivity act;

	FavChannelChangeTypeClickListener(FavChannelActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.startActivity(new Intent(act, FavNewsActivity.class));
		act.finish();
	}
}
