package com.ixrelor.agri;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipe back: a mostly horizontal fling to the right closes the screen (the push settings here;
 * the older screens' own listeners are this one for their screen).
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final Activity act;

    GestureListener(Activity act) {
        this.act = act;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (dx > 80 * act.getResources().getDisplayMetrics().density && dx > 2 * Math.abs(dy)) {
            swipedBack();
            return true;
        }
        return false;
    }

    /** Leaves the screen. */
    void swipedBack() {
        act.finish();
    }
}
