package com.ixrelor.agri.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's pager. Its pages change only from the bottom tabs, so swiping is off.
 */
public class CustomViewPager extends CollectViewPager {

    public CustomViewPager(Context context) {
        super(context);
        setScrollble(false);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollble(false);
    }
}
