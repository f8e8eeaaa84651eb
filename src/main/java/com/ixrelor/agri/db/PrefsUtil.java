/*
 * Static wrappers that open the SharedPreferences file named on each call. Writes go through
 * apply, which updates the in-memory values at once and writes to disk in the background, so a
 * following get in the same process already sees the value.
 */
package com.ixrelor.agri.db;

import android.content.Context;
import android.content.SharedPreferences;

/** Values in the private SharedPreferences file named by the second argument. */
public class PrefsUtil {

    /**
     * getSharedPreferences returns the same instance for a file name within a process, so calling
     * it on every access does not reload the file.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    /**
     * setBoolean, get and put only forward to the typed methods; the value's static type picks the
     * String or int overload.
     */
    public static void setBoolean(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static String get(Context context, String file, String key, String defValue) {
        return getString(context, file, key, defValue);
    }

    /**
     * A key stored under another type makes SharedPreferences throw ClassCastException instead of
     * returning defValue.
     */
    public static int get(Context context, String file, String key, int defValue) {
        return getInt(context, file, key, defValue);
    }

    public static void put(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static void put(Context context, String file, String key, int value) {
        putInt(context, file, key, value);
    }
}
