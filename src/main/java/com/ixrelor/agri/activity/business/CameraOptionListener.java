package com.ixrelor.agri.activity.business;

import android.app.AlertDialog;
import android.view.View;

/** "拍照" in the picture source dialog: closes it and takes a photo. */
class CameraOptionListener implements View.OnClickListener {
	private final PublishBusinessNewsActivity act;
	private final AlertDialog dialog;

	CameraOptionListener(PublishBusinessNewsActivity act, AlertDialog dialog) {
		this.act = act;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		act.takePhoto();
	}
}
