package com.ixrelor.agri;

/**
 * Swipe back: a mostly horizontal fling to the right leaves the article the way the return button
 * does (to the app's start screen when it was opened from a push).
 */
class InfoDetailGestureListener extends GestureListener {
	private final InfoDetailActivity act;

	InfoDetailGestureListener(InfoDetailActivity act) {
		super(act);
		this.act = act;
	}

	@Override
	void swipedBack() {
		act.onClick(act.findViewById(R.id.return_img_btn));
	}
}
