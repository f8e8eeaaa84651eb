package com.ixrelor.agri.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's vertical price-index ticker; VerticalViewPager2 does the work.
 */
public class VerticalViewPager extends VerticalViewPager2 {

    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
