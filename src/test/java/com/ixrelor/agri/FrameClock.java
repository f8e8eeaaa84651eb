package com.ixrelor.agri;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * For the lists that refresh themselves behind a pull header (ultra-ptr's PtrFrameLayout): the
 * header's scroll reposts itself until its Scroller's time is up, while Robolectric's clock stands
 * still as the looper runs, so the scroll would never end. With this shadow each scroll step takes
 * a frame (16 ms) as on a device. Test classes use it with {@code @Config(shadows = FrameClock.class)}.
 */
@Implements(Scroller.class)
public class FrameClock {
    @RealObject
    private Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        return reflector(ScrollerReflector.class, real).computeScrollOffset();
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }

    /** Jobs.await with the clock moving on a frame at each turn: these lists refresh after a delay. */
    public static void await(Callable<Boolean> condition) {
        Jobs.await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            return condition.call();
        });
    }
}
