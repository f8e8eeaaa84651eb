/*
 * Opens the user agreement screen when the confirmation screen's link is tapped; the confirmation
 * screen is not finished, so returning lands back on it.
 */
package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;

/** The confirmation screen's agreement link: opens the user agreement. */
class RegisterConfirmAgreementListener implements View.OnClickListener {
	private final RegisterConfirmActivity activity;

	RegisterConfirmAgreementListener(RegisterConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, AgreementActivity.class));
	}
}
