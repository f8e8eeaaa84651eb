package com.ixrelor.agri.db;

import android.content.Context;
import android.widget.Toast;

/** Short toasts; the message comes first, the context second. */
public class ToastUtil {

    public static void show(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg, Context context) {
        show(msg, context);
    }
}
