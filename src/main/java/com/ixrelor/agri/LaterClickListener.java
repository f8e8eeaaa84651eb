package com.ixrelor.agri;

import android.content.DialogInterface;

/** "以后再说" in the update dialog: skips the update and goes on to the main tabs. */
class LaterClickListener implements DialogInterface.OnClickListener {
	private final WelcomeActivity activity;

	LaterClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		VersionHandlerCallback.goToMain(activity);
	}
}
