package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;

/** The register screen's agreement link: opens the user agreement. */
class AgreementListener implements View.OnClickListener {
	private final RegisterActivity activity;

	AgreementListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, AgreementActivity.class));
	}
}
