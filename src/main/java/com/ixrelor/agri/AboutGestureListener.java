package com.ixrelor.agri;

/** Swipe back: a mostly horizontal fling to the right closes the about page. */
class AboutGestureListener extends GestureListener {
	AboutGestureListener(AboutChem99Activity act) {
		super(act);
	}
}
