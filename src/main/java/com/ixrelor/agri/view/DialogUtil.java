package com.ixrelor.agri.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixrelor.agri.R;

/**
 * A short message with an icon (e.g. "no network") in a small dialog that closes by itself
 * after two seconds, or on a tap.
 */
public class DialogUtil {

    public static Dialog showMessage(Activity activity, String message, int iconRes) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, R.style.AppDialog);
        View view = ToastUtil.createView(activity, message, iconRes);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (RuntimeException e) {
                    // The activity's window went away first.
                }
            }
        }, ToastUtil.SHORT_DURATION_MS);
        return dialog;
    }

    public static Dialog showDialog(Activity activity, String message, int iconRes) {
        return showMessage(activity, message, iconRes);
    }
}
