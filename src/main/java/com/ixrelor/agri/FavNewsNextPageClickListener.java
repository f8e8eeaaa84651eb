package com.ixrelor.agri;

import android.view.View;

/** The footer button: asks for the next page of favourite news. */
class FavNewsNextPageClickListener implements View.OnClickListener {
	private final FavNewsActivity act;

	FavNewsNextPageClickListener(FavNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.nextPageButton.setVisibility(View.INVISIBLE);
		act.pageNum++;
		act.loadFavNews();
	}
}
