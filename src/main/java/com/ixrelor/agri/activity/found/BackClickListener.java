package com.ixrelor.agri.activity.found;

import android.view.KeyEvent;
import android.view.View;

/** The back arrow does what the Back key does: saves the selection and closes the screen. */
class BackClickListener implements View.OnClickListener {
	private final FoundAndOrderActivity activity;

	BackClickListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
