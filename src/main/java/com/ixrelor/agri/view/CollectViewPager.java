/*
 * A ViewPager whose swiping can be switched off at runtime through setScrollble, for example to
 * lock it on a single page.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CollectViewPager extends ViewPager {

    private boolean scrollable = true;

    public CollectViewPager(Context context) {
        super(context);
    }

    public CollectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, touches are not intercepted, so child views still receive them.
        if (!scrollable)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the touch without passing it to ViewPager, so no drag or page
        // change can start.
        if (!scrollable)
            return true;
        return super.onTouchEvent(ev);
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollble(boolean enable) {
        this.scrollable = enable;
    }

}
