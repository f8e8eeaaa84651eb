package com.ixrelor.agri;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test shadow: a Scroller's time is up at its first step. Robolectric's clock stands still while
 * the main looper idles, so a scroll that re-posts itself until its time is up (the
 * pull-to-refresh header's, PtrFrameLayout.ScrollChecker) would run for ever. Here its first step
 * reaches the end position (not finished yet, as a last step on a device) and the next one ends it.
 * Screens with pull-to-refresh lists need it: {@code @Config(shadows = InstantScroller.class)}.
 */
@Implements(Scroller.class)
public class InstantScroller {
    @RealObject
    private Scroller real;
    /** The start time of the scroll whose end position was reached; its next step ends it. */
    private long arrivedScroll = Long.MIN_VALUE;

    @Implementation
    protected boolean computeScrollOffset() {
        if (real.isFinished()) {
            return false;
        }
        long scroll = ReflectionHelpers.<Long>getField(real, "mStartTime");
        if (scroll == arrivedScroll) {
            real.abortAnimation();
            return false;
        }
        arrivedScroll = scroll;
        ReflectionHelpers.setField(real, "mCurrX", real.getFinalX());
        ReflectionHelpers.setField(real, "mCurrY", real.getFinalY());
        return true;
    }
}
