package com.ixrelor.agri;

/** Swipe back: a mostly horizontal fling to the right closes the favourite channels. */
class FavChannelGestureListener extends GestureListener {
	FavChannelGestureListener(FavChannelActivity act) {
		super(act);
	}
}
