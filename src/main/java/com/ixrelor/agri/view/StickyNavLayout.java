/*
 * Turns vertical drags into a scroll of this layout between 0 and the header's height, and leaves
 * drags to the inner list once the header is gone. onFinishInflate finds the three views, and
 * onMeasure sizes the pager and records topHeight. onInterceptTouchEvent then decides whether to
 * claim a gesture, onTouchEvent scrolls and starts flings, and computeScroll steps the
 * OverScroller. Every scroll, fling frames included, passes through scrollTo, which clamps to the
 * range and updates the search bar's fade. topHeight is 0 until a measure with all three views
 * found, so until then the layout cannot scroll.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ixrelor.agri.R;

/**
 * The home screen's vertical layout: a header (first child), the tab strip
 * (id_stickynavlayout_indicator) and the pager (id_stickynavlayout_viewpager). Dragging up
 * scrolls the header away until the tab strip sticks at the top; then the current page's list
 * (id_stickynavlayout_innerscrollview) scrolls. Dragging down with that list at its top brings
 * the header back. The search bar given to setSearchTv fades out as the header scrolls away.
 */
public class StickyNavLayout extends LinearLayout {

    private View top;
    private View nav;
    private ViewPager pager;
    private View searchView;
    private int topHeight;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    /**
     * Y of the last event a scroll was measured from. It is set on down and reset only when a move
     * is claimed or consumed, so an unclaimed drag's distance keeps adding up from the down until
     * it passes the slop.
     */
    private float lastY;
    /**
     * True once a gesture is being used to scroll this layout. It is cleared on down, up, cancel
     * and any other action the intercept sees.
     */
    private boolean dragging;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Applies the current fade at once, so a bar given after the header has scrolled away starts
     * hidden.
     */
    public void setSearchTv(View searchView) {
        this.searchView = searchView;
        updateSearchView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header must be the first child. If the tab strip or pager id is absent, onMeasure
        // returns early and topHeight stays 0.
        top = getChildAt(0);
        nav = findViewById(R.id.id_stickynavlayout_indicator);
        pager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (top == null || nav == null || pager == null) {
            return;
        }
        // The pager fills the height below the stuck tab strip, so the whole is taller than this view.
        int navHeight = nav.getVisibility() == GONE ? 0 : nav.getMeasuredHeight();
        // Re-measures the pager exactly. For example, a 1920 px layout with a 120 px tab strip
        // gives the pager 1800 px, so at scroll topHeight the strip and pager fill the view. The
        // max keeps a strip taller than the layout from giving a negative height.
        pager.measure(MeasureSpec.makeMeasureSpec(pager.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(getMeasuredHeight() - navHeight, 0), MeasureSpec.EXACTLY));
        topHeight = top.getVisibility() == GONE ? 0 : top.getMeasuredHeight();
    }

    /**
     * Uses >= because scrollTo clamps at topHeight, so equality already means fully hidden.
     */
    private boolean isTopHidden() {
        return getScrollY() >= topHeight;
    }

    /** The list of the page the pager shows, or null. */
    private View innerScrollView() {
        if (pager == null) {
            return null;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen.
            // Mid-swipe no page matches and null is returned.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.id_stickynavlayout_innerscrollview);
            }
        }
        return null;
    }

    private boolean innerAtTop() {
        View inner = innerScrollView();
        // Having no list counts as being at the top, so the header can be pulled back on such
        // pages or during a page swipe.
        return inner == null || !inner.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                // A touch during a fling stops it where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // Claims the gesture once it passes the slop, either while the header still shows
                // (in either direction) or when pulling down with the list at its top.
                if (Math.abs(dy) > touchSlop && (!isTopHidden() || (dy > 0 && innerAtTop()))) {
                    // A downward drag at scroll 0 has nothing to reveal, so it is left to the
                    // child.
                    if (dy < 0 || getScrollY() > 0) {
                        dragging = true;
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                dragging = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving down (dy > 0) lowers the scroll and reveals the header.
                    // scrollTo clamps the result.
                    scrollBy(0, (int) -dy);
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Pixels per second, capped at the system maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minimumVelocity) {
                    // The scroll moves against the finger, so the velocity is negated. The fling
                    // is bounded to 0..topHeight, so it never carries into the inner list.
                    scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, topHeight);
                    // computeScroll then runs once per frame until the scroller finishes.
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps every request. With topHeight 400, a request for 450 becomes 400 and one for -30
        // becomes 0.
        y = Math.max(0, Math.min(y, topHeight));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        updateSearchView();
    }

    private void updateSearchView() {
        if (searchView == null) {
            return;
        }
        // Alpha falls linearly with the scroll. With topHeight 400, scroll 100 gives 0.75, and
        // scroll 400 gives 0 and makes the bar INVISIBLE. With topHeight 0 the bar stays fully
        // shown.
        float shown = topHeight == 0 ? 1f : 1f - getScrollY() / (float) topHeight;
        searchView.setAlpha(shown);
        searchView.setVisibility(shown > 0f ? VISIBLE : INVISIBLE);
    }
}
