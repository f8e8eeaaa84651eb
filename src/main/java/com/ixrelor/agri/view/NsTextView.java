package com.ixrelor.agri.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The cart footer's tip text (R.id.nsTv); a plain TextView.
 */
public class NsTextView extends TextView {

    public NsTextView(Context context) {
        super(context);
    }

    public NsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
