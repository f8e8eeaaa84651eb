package com.ixrelor.agri.view;

import android.content.Context;

/**
 * The icon toast under the name the older news screen uses; see ToastUtil.
 */
public class ToastUtils {

    public static void show(Context context, String message, int iconRes) {
        ToastUtil.show(context, message, iconRes);
    }
}
