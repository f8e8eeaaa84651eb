/*
 * Flows children into wrapped rows like tags, but takes the measured height from a fixed per-row
 * size rather than from the children. Both constructors call measureSingleLineHeight, which
 * measures a throwaway single-line TextView to set singleLineHeight and rowHeight; setItemSize can
 * override both values. onMeasure counts the wraps and adds the extra height of full-width
 * children taller than one line, then reports one rowHeight more than the wraps plus that extra.
 * onLayout places children independently of those sizes: it steps each new row down by the height
 * of the child placed just before the wrap plus the wrapping child's vertical margin.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.db.DensityUtil;

public class MyNewGridLayout extends ViewGroup {

    public MyNewGridLayout(Context context) {
        super(context);
        measureSingleLineHeight(context);
    }

    public MyNewGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        measureSingleLineHeight(context);
    }

    //标签单行高度
    public int singleLineHeight = 0;
    //标签布局单行高度
    public int rowHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        assert widthMode != MeasureSpec.UNSPECIFIED;
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        final int childCount = getChildCount();
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int heightSpec;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    MeasureSpec.AT_MOST);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        //记录行数
        int row = 0;
        //多余高度，都多占一行（大于等于），实际上并不是所有标签都多占一行，也有标签占两行高的，可以精确计算下。
        int extraHeight = 0;
        //最近一个标签的高度加间距
        int lastRowHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            final NewGridLayoutParams p = (NewGridLayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth,
                    MeasureSpec.AT_MOST), heightSpec);

            final int childWidth = child.getMeasuredWidth();

            // This is overwritten for each visible child, so after the loop it holds the last
            // child's height plus its margin.
            lastRowHeight = child.getMeasuredHeight() + p.verticalMargin;

            // Extra height is counted only for children measured at the full available width. Each
            // such child adds its height beyond one line. Example: singleLineHeight 40 and a
            // full-width tag measured at 85 add 45.
            if (childWidth >= maxWidth) {
                if (child.getMeasuredHeight() - singleLineHeight > 0)
                    extraHeight += (child.getMeasuredHeight() - singleLineHeight);
            }

            // Each wrap increments row, which later sets how many rowHeight units are reported.
            // Example: maxWidth 300 and widths 200, 200, 200 wrap twice, so row ends at 2.
            if (left + childWidth > maxWidth) {
                left = getPaddingLeft();
                top += lastRowHeight;
                row++;
            }

            left += childWidth + p.horizontalMargin;
        }

        // The width always fills the available width. The height reported below is (row + 1) ×
        // rowHeight + extraHeight. Example: 2 wraps, rowHeight 55 and extra 45 give 3 × 55 + 45 =
        // 210.
        int selfWidth = maxWidth;

        int selfHeight;

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            selfHeight = (top + lastRowHeight);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                && top + lastRowHeight < maxHeight) {
            selfHeight = top + lastRowHeight;
        }

        //第一个参数宽
        //第二个参数高，要包括重新排序时根据标签高度计算的高度
        setMeasuredDimension(selfWidth, (row + 1) * this.rowHeight + extraHeight);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default gaps are 5 pixels both ways.
        return new NewGridLayoutParams(5, 5);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof NewGridLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int arg1, int arg2, int arg3,
                            int arg4) {
        final int childCount = getChildCount();
        // The wrap limit is the view's full width, measured from its left edge to its right edge.
        final int parentWidth = arg3 - arg1;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int prevHeight = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                final NewGridLayoutParams p = (NewGridLayoutParams) child
                        .getLayoutParams();
                // On a wrap, the next row starts below the previous child's height plus this
                // child's vertical margin, so rows are not padded to a shared height. Example: a
                // previous tag 40 tall and a margin of 15 move top down by 55.
                if (left + childWidth > parentWidth) {
                    left = getPaddingLeft();
                    top += prevHeight + p.verticalMargin;
                }
                child.layout(left, top, left + childWidth, top + childHeight);
                // Remembered so the next wrap knows how far the row it leaves extends.
                prevHeight = childHeight;
                left += childWidth + p.horizontalMargin;
            }
        }
    }

    /**
     * Holds only the two gaps. The base width and height are fixed at 0, and this layout never
     * reads them.
     */
    public static class NewGridLayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalMargin;
        public final int verticalMargin;

        public NewGridLayoutParams(int horizontalMargin, int verticalMargin) {
            super(0, 0);
            this.horizontalMargin = horizontalMargin;
            this.verticalMargin = verticalMargin;
        }
    }

    //设置item单行高度和间距
    public void setItemSize(int singleLineHeight, int rowHeight) {
        // Overrides the values from measureSingleLineHeight. No layout is requested here, so the
        // new sizes take effect at the next measure pass.
        this.singleLineHeight = singleLineHeight;
        this.rowHeight = rowHeight;
    }

    //计算单行高度
    public void measureSingleLineHeight(Context mContext) {
        // Builds a TextView styled like a tag: 16 sp text, a single line and the unchecked tag
        // background, whose padding becomes part of its size. It is measured with no size limits,
        // and its height becomes singleLineHeight.
        TextView tv = new TextView(mContext);
        tv.setTextSize(16f);
        tv.setTextColor(Color.parseColor("#A8A8A8"));
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            tv.setBackground(getResources().getDrawable(R.drawable.ic_bg_product_uncheck_view));
        } else {
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_bg_product_uncheck_view));
        }
        tv.setSingleLine(true);
        tv.setClickable(false);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setLayoutParams(new MyGridLayout.GridLayoutParams(DensityUtil.dpToPx(mContext, 15f), DensityUtil.dpToPx(mContext, 15f)));
        tv.setGravity(Gravity.CENTER);
        tv.setText("单行高度计算");
        tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        singleLineHeight = tv.getMeasuredHeight();
        // The row step adds a 15 dp gap to the single-line height. Example at density 3: 40 + 45 =
        // 85 pixels.
        rowHeight = singleLineHeight + DensityUtil.dpToPx(mContext, 15f);

    }

}
