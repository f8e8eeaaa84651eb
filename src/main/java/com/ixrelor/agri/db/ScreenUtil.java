/*
 * Reads sizes from the resources' DisplayMetrics and from platform dimension resources. All dp and
 * sp helpers go through TypedValue.applyDimension, so at density 2.0 a 16 dp value becomes 32.0
 * px, and sp is further scaled by the user's font scale.
 */
package com.ixrelor.agri.db;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;

/** Screen sizes and dp/sp conversions with the value first (DensityUtil has the opposite order). */
public class ScreenUtil {

    /** Returns {heightPixels, widthPixels}. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Height comes first, at index 0; both values follow the current orientation.
        return new int[] {dm.heightPixels, dm.widthPixels};
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * These aliases return the unrounded float; callers that need whole pixels round or cast it
     * themselves.
     */
    public static float dpToPxF(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static float dipToPx(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static float dip2px(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static float dp2px(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static float spToPx(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    /** Top of the window's content view minus the status bar height, never negative. */
    public static int getTitleBarHeight(Activity activity) {
        // The content view's top is 0 until the first layout pass, so an early call returns 0.
        int contentTop = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return Math.max(0, contentTop - getStatusBarHeight(activity));
    }

    private static int systemDimen(Context context, String name) {
        // getIdentifier returns 0 when the device has no platform dimen of that name, and the
        // height reported is then 0.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
