package com.ixrelor.agri;

import android.view.View;

/** Title bar return button: closes the favourite channels. */
class FavChannelReturnClickListener implements View.OnClickListener {
	private final FavChannelActivity act;

	FavChannelReturnClickListener(FavChannelActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
	}
}
