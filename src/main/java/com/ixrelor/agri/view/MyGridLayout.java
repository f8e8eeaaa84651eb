/*
 * Lays children out left to right and wraps them onto a new row when the next one would cross the
 * available width, so every row has the same height. onMeasure counts the wraps and stores one
 * shared row step in rowHeight. onLayout reuses that value to place each child, so it depends on a
 * measure pass having run first. Children must carry GridLayoutParams: the horizontal margin
 * separates neighbours in a row, and the vertical margin is added to the row step.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MyGridLayout extends ViewGroup {

    public MyGridLayout(Context context) {
        super(context);
    }

    public MyGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Written by onMeasure and read by onLayout: the tallest visible child's height plus its
     * vertical margin, added once for each wrap.
     */
    private int rowHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The width must be bounded, because maxWidth is the only wrap limit.
        assert widthMode != MeasureSpec.UNSPECIFIED;
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        final int childCount = getChildCount();
        int maxRowHeight = 0;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int wraps = 0;

        int heightSpec;
        // Under AT_MOST, children are capped at the remaining height; under EXACTLY or UNSPECIFIED
        // they are measured with no height limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    MeasureSpec.AT_MOST);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            // The cast assumes every child carries GridLayoutParams, the only type
            // checkLayoutParams accepts.
            final GridLayoutParams p = (GridLayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth,
                    MeasureSpec.AT_MOST), heightSpec);

            final int childWidth = child.getMeasuredWidth();

            // This is the tallest child plus its vertical margin over all rows, not per row. Every
            // wrap steps down by its final value, as in onLayout. Example: heights 40 then 60 with
            // margin 5 give a 65 step for every row.
            maxRowHeight = Math.max(maxRowHeight, child.getMeasuredHeight()
                    + p.verticalMargin);
            // Example with zero padding, maxWidth 300, widths 120, 120, 100 and margin 5: left
            // goes 0 to 125 to 250, and 250 + 100 > 300, so the third child wraps once and left
            // restarts at 0 and then becomes 105.
            if (left + childWidth > maxWidth) {
                left = getPaddingLeft();
                wraps++;
            }

            left += childWidth + p.horizontalMargin;
        }
        // top is now the top of the last row, because each wrap moved down by the same final step.
        top += wraps * maxRowHeight;

        rowHeight = maxRowHeight;
        // The width always fills the spec size minus horizontal padding, whatever the content is.
        int selfWidth = maxWidth;

        int selfHeight;

        // UNSPECIFIED takes the content height, which is the last row's top plus one step. AT_MOST
        // takes that height only while it stays under maxHeight. Every other case takes maxHeight.
        // Example: zero padding, 2 wraps and a 65 step give 195.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            selfHeight = (top + maxRowHeight);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                && top + maxRowHeight < maxHeight) {
            selfHeight = top + maxRowHeight;
        } else {
            selfHeight = maxHeight;
        }

        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default gaps are 5 pixels both ways, because the values are used directly as pixel
        // offsets.
        return new GridLayoutParams(5, 5);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof GridLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int arg1, int arg2, int arg3,
                            int arg4) {
        final int childCount = getChildCount();
        // The wrap limit here is the view's full width, measured from its left edge to its right
        // edge.
        final int parentWidth = arg3 - arg1;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                final GridLayoutParams p = (GridLayoutParams) child
                        .getLayoutParams();
                // Rows step down by the rowHeight stored during measuring. Each child is placed at
                // its measured size and aligned to the top of its row.
                if (left + childWidth > parentWidth) {
                    left = getPaddingLeft();
                    top += rowHeight;
                }
                child.layout(left, top, left + childWidth, top + childHeight);
                left += childWidth + p.horizontalMargin;
            }
        }
    }

    /**
     * Holds only the two gaps. The base width and height are fixed at 0, and this layout never
     * reads them, because it always measures children at most maxWidth wide.
     */
    public static class GridLayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalMargin;
        public final int verticalMargin;

        public GridLayoutParams(int horizontalMargin, int verticalMargin) {
            super(0, 0);
            this.horizontalMargin = horizontalMargin;
            this.verticalMargin = verticalMargin;
        }
    }
}
