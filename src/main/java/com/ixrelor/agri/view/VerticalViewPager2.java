/*
 * ViewPager made vertical by swapping touch axes before the base class sees them and by installing
 * the parallax transformer, which draws pages stacked vertically.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

//竖直的view
public class VerticalViewPager2 extends ViewPager {
	public VerticalViewPager2(Context context) {
		this(context, null);
	}

	public VerticalViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(false, new ParallaxPageTransformer());
	}

	/**
	 * Swaps the X and Y coordinates of your touch event.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();

		// Each coordinate is rescaled to the length of the other axis. Example: on a 1080×1920
		// view, touch (540, 480) becomes (270, 960); swapping again restores the original.
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;

		ev.setLocation(newX, newY);

		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		// The event is modified in place and swapped back after the base call; any exception from
		// the base class counts as not intercepted.
		try {
			intercepted = super.onInterceptTouchEvent(swapXY(ev));
			swapXY(ev); // return touch coordinates to original reference frame for any child views
		} catch (Exception e) {
			intercepted = false;
		}
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        // Below API 11 the base setter is not used. Instead, the transformer is written into the
        // superclass field mPageTransformer by reflection, and a failure only prints a stack
        // trace.
        if (Build.VERSION.SDK_INT < 11) {
            try {
                Field field = this.getClass().getSuperclass().getDeclaredField("mPageTransformer");
                field.setAccessible(true);
                field.set(this, transformer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.setPageTransformer(reverseDrawingOrder, transformer);
        }
    }
}
