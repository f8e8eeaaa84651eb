package com.ixrelor.agri.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Title-bar button: an icon centred in a LinearLayout. No caller sets a label, so there is no
 * TextView.
 */
public class ImageLabelView extends LinearLayout {

    private final ImageView imageView;

    public ImageLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        imageView.setDuplicateParentStateEnabled(true);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the drawable with this resource id as the icon. */
    public void setImageIcon(int drawableRes) {
        imageView.setImageResource(drawableRes);
    }
}
