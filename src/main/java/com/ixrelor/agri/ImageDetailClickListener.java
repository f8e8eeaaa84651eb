package com.ixrelor.agri;

import android.view.View;

/** A tap on the full-screen image closes it. */
class ImageDetailClickListener implements View.OnClickListener {
	private final InfoImageDetailActivity activity;

	ImageDetailClickListener(InfoImageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
