package com.ixrelor.agri;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow, for every test (robolectric.properties): the animation clock moves 16 ms on each
 * time it is read. The pull-to-refresh layout (PtrFrameLayout) scrolls its header by posting itself
 * until its Scroller finishes; on Robolectric's paused main looper the clock stands still while the
 * looper idles, so that loop would never end. With this clock each step is one frame later, so the
 * header scrolls as on a device and the loop ends after duration / 16 steps.
 */
@Implements(AnimationUtils.class)
public class PacedAnimationClock {
    static long last;

    @Implementation
    protected static synchronized long currentAnimationTimeMillis() {
        last = Math.max(SystemClock.uptimeMillis(), last + 16);
        return last;
    }
}
