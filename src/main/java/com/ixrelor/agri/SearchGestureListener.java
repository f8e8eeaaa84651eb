package com.ixrelor.agri;

/** Swipe back: a mostly horizontal fling to the right closes the search screen. */
class SearchGestureListener extends GestureListener {
    SearchGestureListener(SearchHotActivity act) {
        super(act);
    }
}
