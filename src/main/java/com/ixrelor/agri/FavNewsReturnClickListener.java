package com.ixrelor.agri;

import android.view.View;

/** Title bar return button: closes the favourite news. */
class FavNewsReturnClickListener implements View.OnClickListener {
	private final FavNewsActivity act;

	FavNewsReturnClickListener(FavNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
	}
}
