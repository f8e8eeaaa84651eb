/*
 * Answers whether the active network is connected; the two other names just delegate to
 * isNetworkAvailable.
 */
package com.ixrelor.agri.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Connectivity checks; every name answers whether an active network is connected. */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which also counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
