package com.ixrelor.agri;

/** Swipe back: a mostly horizontal fling to the right closes the favourite news. */
class FavNewsGestureListener extends GestureListener {
	FavNewsGestureListener(FavNewsActivity act) {
		super(act);
	}
}
