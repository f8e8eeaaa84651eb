package com.ixrelor.agri.tabnav;

import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/** The menu has been opened: the home slide hint has done its job, so it goes away for good (IS_HOME_HINT_VIEWED). */
class SlideHintOpenListener implements SlidingMenu.OnRightOpenListener {
	private final MainTabActivity act;
	private final View slideHint;

	SlideHintOpenListener(MainTabActivity act, View slideHint) {
		this.act = act;
		this.slideHint = slideHint;
	}

	@Override
	public void onRightOpen() {
		slideHint.setVisibility(View.GONE);
		act.hintPrefs.edit().putBoolean("IS_HOME_HINT_VIEWED", true).commit();
	}
}
