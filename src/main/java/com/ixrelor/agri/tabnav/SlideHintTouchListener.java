package com.ixrelor.agri.tabnav;

import android.view.MotionEvent;
import android.view.View;

/** A tap on the home slide hint does what it shows: the menu opens (and the hint goes away). */
class SlideHintTouchListener implements View.OnTouchListener {
	private final MainTabActivity act;

	SlideHintTouchListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			v.setVisibility(View.GONE);
			act.hintPrefs.edit().putBoolean("IS_HOME_HINT_VIEWED", true).commit();
			if (!act.slidingMenu.isMenuShowing()) {
				act.slidingMenu.toggle(true);
			}
		}
		return true;
	}
}
