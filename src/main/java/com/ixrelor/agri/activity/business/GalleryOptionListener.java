package com.ixrelor.agri.activity.business;

import android.app.AlertDialog;
import android.view.View;

/** "从手机相册中选择" in the picture source dialog: closes it and opens the gallery. */
class GalleryOptionListener implements View.OnClickListener {
	private final PublishBusinessNewsActivity act;
	private final AlertDialog dialog;

	GalleryOptionListener(PublishBusinessNewsActivity act, AlertDialog dialog) {
		this.act = act;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		act.pickFromGallery();
	}
}
