package com.ixrelor.agri;

import android.view.MotionEvent;
import android.view.View;

/** The login tip banner takes the touches that its close button does not, so none reach the form under it. */
class MsgTipTouchListener implements View.OnTouchListener {
	private final LoginActivity activity;

	MsgTipTouchListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
