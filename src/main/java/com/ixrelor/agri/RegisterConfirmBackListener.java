package com.ixrelor.agri;

import android.view.View;

/** The confirmation screen's return button: closes the screen. */
class RegisterConfirmBackListener implements View.OnClickListener {
	private final RegisterConfirmActivity activity;

	RegisterConfirmBackListener(RegisterConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
