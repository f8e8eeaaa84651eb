package com.ixrelor.agri;

import android.view.View;

/** The table screen's close button: closes the screen. */
class TableCloseClickListener implements View.OnClickListener {
	private final InfoTableDetailActivity activity;

	TableCloseClickListener(InfoTableDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
