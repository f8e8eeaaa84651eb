/*
 * Builds the toast's view in code rather than from a layout: a dark translucent vertical box with
 * the icon and then white text, shown centred for the short duration.
 */
package com.ixrelor.agri.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** A centred toast with an icon above the message. */
public class MessageUtils {

    public static void showMessage(String message, Context context, int drawableRes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // This is 16 dp in pixels; at density 2.0 that is 32 px, and the text gets half of it, 16
        // px, as its gap below the icon.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xcc000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawableRes);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(0xffffffff);
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
