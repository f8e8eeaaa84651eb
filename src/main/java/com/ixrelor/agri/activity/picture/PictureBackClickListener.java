/*
 * Closes the picture preview without setting a result here, so the caller receives whatever result
 * was last set on this screen, if any.
 */
package com.ixrelor.agri.activity.picture;

import android.view.View;

/** The preview's back arrow: closes the screen. */
class PictureBackClickListener implements View.OnClickListener {
	private final DelectPictureActivity activity;

	PictureBackClickListener(DelectPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
