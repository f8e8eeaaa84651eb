package com.ixrelor.agri;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

/** For the lists that refresh themselves after a delay: waiting while the clock moves on a frame (16 ms) at each turn. */
public final class FrameClock {
    private FrameClock() {
    }

    /** Jobs.await with the clock moving on a frame at each turn. */
    public static void await(Callable<Boolean> condition) {
        Jobs.await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            return condition.call();
        });
    }
}
