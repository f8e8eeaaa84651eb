package com.ixrelor.agri.list;

import android.view.MotionEvent;
import android.view.View;

/** The loading cover of the message box takes every touch while it is shown. */
class NotifyTouchListener implements View.OnTouchListener {
	NotifyTouchListener(NotificationListActivity act) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
