package com.ixrelor.agri;

import android.view.MotionEvent;
import android.view.View;

/** Feeds the article's touches to the swipe-back detector; the WebView still gets them to scroll. */
class InfoDetailTouchListener implements View.OnTouchListener {
	private final InfoDetailActivity act;

	InfoDetailTouchListener(InfoDetailActivity act) {
		this.act = act;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (act.gestureDetector != null) {
			act.gestureDetector.onTouchEvent(event);
		}
		return false;
	}
}
