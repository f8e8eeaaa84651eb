package com.ixrelor.agri;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Swipe back: a mostly horizontal fling to the right closes the settings. */
class SettingGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final SettingActivity act;

	SettingGestureListener(SettingActivity act) {
		this.act = act;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (dx > 80 * act.getResources().getDisplayMetrics().density && dx > 2 * Math.abs(dy)) {
			act.finish();
			return true;
		}
		return false;
	}
}
