/*
 * Radio button that draws its left compound icon beside the text as a centred pair when gravity is
 * exactly CENTER, setting the icon bounds after super.onDraw from the view, icon and text widths.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

public class CenteredIconRadioButton extends RadioButton {
    private static final String TAG = CenteredIconRadioButton.class.getSimpleName();

    public CenteredIconRadioButton(Context context) {
        super(context);
    }

    public CenteredIconRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenteredIconRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Drawable drawable = getCompoundDrawables()[0];
        int center = 0;
        if (getGravity()== Gravity.CENTER){
            // The offset is half the space left after the icon and the text. Example: width 300,
            // icon 40 and text 100 give (300 - 40 - 100) / 2 = 80; any other gravity leaves 0.
            center = (int) (getWidth() - drawable.getIntrinsicWidth() - getPaint().measureText(getText().toString())) / 2;
        }
        drawable.setBounds(center, 0, drawable.getIntrinsicWidth() + center, drawable.getIntrinsicHeight());
    }
}
