/*
 * Both methods log at error level, with String.valueOf turning a null message into "null".
 */
package com.ixrelor.agri.db;

import android.util.Log;

/** Error logging. */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
