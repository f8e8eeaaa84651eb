/*
 * Adds no behaviour to ViewPager. Both constructors only pass their arguments to the superclass,
 * so paging, measuring and touch handling are ViewPager's own.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The message screen's pager (payments and deadlines tabs).
 */
public class StatisticsViewPager extends ViewPager {

    public StatisticsViewPager(Context context) {
        super(context);
    }

    public StatisticsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
