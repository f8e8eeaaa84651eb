package com.ixrelor.agri.activity.sciviews;

import android.view.View;

/** The title bar's back arrow: closes the screen. */
class PointNewsBackClickListener implements View.OnClickListener {
	private final PointNewsActivity activity;

	PointNewsBackClickListener(PointNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
