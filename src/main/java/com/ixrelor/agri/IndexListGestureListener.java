package com.ixrelor.agri;

/** Swipe back: a mostly horizontal fling to the right closes the index list. */
class IndexListGestureListener extends GestureListener {
	IndexListGestureListener(IndexListActivity act) {
		super(act);
	}
}
