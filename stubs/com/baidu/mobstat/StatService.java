package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu Mobstat SDK (not served by any registry): the calls the app makes,
 * plain. Stats record nothing and nothing leaves the app.
 */
public class StatService {
    private StatService() {
    }

    /** Starts the stats session (nothing to start). */
    public static void start(Context context) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    /** Counts an event with its label (nothing is recorded). */
    public static void onEvent(Context context, String eventId, String label) {
    }
}
