package com.ixrelor.agri.list;

import android.view.MotionEvent;
import android.view.View;

/** The loading cover of the favourite channel's news takes every touch while it is shown. */
class FavTouchListener implements View.OnTouchListener {
	FavTouchListener(FavChannelListActivity act) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
