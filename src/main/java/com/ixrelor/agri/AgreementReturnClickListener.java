package com.ixrelor.agri;

import android.view.View;

/** The agreement screen's return button: closes the screen. */
class AgreementReturnClickListener implements View.OnClickListener {
	private final AgreementActivity activity;

	AgreementReturnClickListener(AgreementActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
