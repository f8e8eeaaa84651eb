package com.astuetz;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the app's fork of astuetz's PagerSlidingTabStrip, "WithArrow" (not served by any
 * registry; shrunk nested names kept): a scrolling row of tabs bound to a ViewPager. Titles come
 * from the adapter's getPageTitle; the selected tab is in the selected state (so a colour state
 * list marks it) and underlined by an indicator that follows the pager; tapping a tab tells the
 * delegate listener, then moves the pager; scrolling the row tells the scroll listener.
 */
public class PagerSlidingTabStripWithArrow extends HorizontalScrollView {

    /** Told when the tab row scrolls (the app shows or hides its arrow). */
    public interface b_2 {
        void a(int l, int t, int oldl, int oldt);
    }

    /** Told when a tab is tapped, before the pager moves to it. */
    public interface c_2 {
        void a(View tab, int index);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight, tabPadding;
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private b_2 scrollListener;
    private c_2 delegateClickListener;
    private int currentPosition, tabTextSize, tabBackgroundRes;
    private float currentPositionOffset;
    private ColorStateList tabTextColors;

    public PagerSlidingTabStripWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density + 0.5f);
        tabPadding = (int) (12 * density + 0.5f);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFF666666);
    }

    /** Binds to the pager and (re)builds the tabs from its adapter. */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setScrollListener(b_2 listener) {
        scrollListener = listener;
    }

    public void setDelegateClickListener(c_2 listener) {
        delegateClickListener = listener;
    }

    /** Text size in pixels. */
    public void setTextSize(int px) {
        tabTextSize = px;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        tabBackgroundRes = resId;
        updateTabStyles();
    }

    /** Tab text colours; the indicator takes the selected colour. */
    public void setTabTextColorStateList(ColorStateList colors) {
        tabTextColors = colors;
        indicatorPaint.setColor(colors.getColorForState(SELECTED_STATE_SET, colors.getDefaultColor()));
        updateTabStyles();
    }

    /** Sets the icon right of a tab's title (with the bounds the caller set); null removes it. */
    public void a(int position, Drawable icon) {
        if (position >= 0 && position < tabsContainer.getChildCount()) {
            ((TextView) tabsContainer.getChildAt(position)).setCompoundDrawables(null, null, icon, null);
        }
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(v -> {
            if (delegateClickListener != null) {
                delegateClickListener.a(v, position);
            }
            pager.setCurrentItem(position);
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            if (tabBackgroundRes != 0) {
                tab.setBackgroundResource(tabBackgroundRes);
            }
            if (tabTextColors != null) {
                tab.setTextColor(tabTextColors);
            }
            tab.setSelected(pager != null && i == pager.getCurrentItem());
        }
        invalidate();
    }

    /** Scrolls the row so the tab at position, moved on by offset pixels, sits near the middle. */
    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(Math.max(0, tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft(), right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.a(l, t, oldl, oldt);
        }
    }

    /** Moves the indicator with the pager, marks the selected tab, and hands every event on. */
    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position < tabsContainer.getChildCount()) {
                currentPosition = position; // also when the pager jumps without scrolling
                currentPositionOffset = 0f;
            }
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
