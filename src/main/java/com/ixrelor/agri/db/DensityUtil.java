/*
 * Converts between dp and pixels with the display density of the context's resources; each
 * dp-to-px name delegates to dip2px.
 */
package com.ixrelor.agri.db;

import android.content.Context;

/** dp/px conversions with the context first (ScreenUtil has the opposite order). */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest, e.g. 3dp at density 1.5 is 4.5 + 0.5 →
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
