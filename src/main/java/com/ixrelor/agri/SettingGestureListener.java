package com.ixrelor.agri;

/** Swipe back: a mostly horizontal fling to the right closes the settings. */
class SettingGestureListener extends GestureListener {
	SettingGestureListener(SettingActivity act) {
		super(act);
	}
}
