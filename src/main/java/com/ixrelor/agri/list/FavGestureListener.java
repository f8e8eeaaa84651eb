/*
 * Finishes the favourite-channel screen on a fling that is long, rightward and mostly horizontal,
 * measured between the gesture's first and last touch.
 */
package com.ixrelor.agri.list;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Swipe back on the favourite channel's news: a left-to-right fling closes the screen. */
class FavGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final FavChannelListActivity act;

	FavGestureListener(FavChannelListActivity act) {
		this.act = act;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// At density 2, dx must exceed 240 px and twice |dy|: dx 300 with dy 100 closes the
		// screen, and dx 300 with dy 160 does not.
		if (dx > 120 * act.getResources().getDisplayMetrics().density && Math.abs(dx) > 2 * Math.abs(dy)) {
			act.finish();
			return true;
		}
		return false;
	}
}
