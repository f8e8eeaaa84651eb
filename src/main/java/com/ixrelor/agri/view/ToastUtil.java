/*
 * Builds a custom toast view from view_icon_message and shows it centred for Toast.LENGTH_SHORT.
 * The Callback and OnToastDismissListener variants show the same toast, then post their
 * notification to the main looper SHORT_DURATION_MS later. The dismissal is timed rather than
 * observed, so the notification comes after 2000 ms however long the toast really stayed.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.agri.R;

/**
 * A centred toast with an icon above the message (icon 0: message only). The listener variants
 * are told when the toast has gone.
 */
public class ToastUtil {

    /** Time a short toast stays on screen. */
    static final long SHORT_DURATION_MS = 2000;

    public interface Callback {
        void onDismiss();
    }

    public interface OnToastDismissListener {
        void onDismiss();
    }

    public static void show(Context context, String message, int iconRes) {
        // Because the Toast is created with the application context, it does not refer to the
        // calling screen. createView still inflates with the given context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(createView(context, message, iconRes));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, String message, int iconRes) {
        show(context, message, iconRes);
    }

    public static void show(Context context, String message, int iconRes, final Callback callback) {
        show(context, message, iconRes);
        afterDismiss(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed: the delayed post still happens but does nothing.
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }

    public static void showWithListener(Context context, String message, int iconRes,
            final OnToastDismissListener listener) {
        show(context, message, iconRes);
        afterDismiss(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /** The icon-and-message view, shared with DialogUtil. */
    static View createView(Context context, String message, int iconRes) {
        // Inflated without a parent, so the root's own layout_ attributes are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.view_icon_message, null);
        ImageView icon = (ImageView) view.findViewById(R.id.iconMessageImage);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            // Icon 0 removes the image from the layout, so only the text takes space.
            icon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.iconMessageText)).setText(message);
        return view;
    }

    private static void afterDismiss(Runnable action) {
        // The Handler is bound to the main looper, so the notification always runs on the UI
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(action, SHORT_DURATION_MS);
    }
}
