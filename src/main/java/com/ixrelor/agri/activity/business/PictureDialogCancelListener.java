/*
 * Closes the picture source dialog when its cancel option is tapped, without taking a photo or
 * opening the gallery.
 */
package com.ixrelor.agri.activity.business;

import android.app.AlertDialog;
import android.view.View;

/** Cancel in the picture source dialog. */
class PictureDialogCancelListener implements View.OnClickListener {
	private final AlertDialog dialog;

	PictureDialogCancelListener(PublishBusinessNewsActivity act, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
