package com.ixrelor.agri;

import android.view.View;

/** The register screen's return button: closes the screen. */
class RegisterBackListener implements View.OnClickListener {
	private final RegisterActivity activity;

	RegisterBackListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
