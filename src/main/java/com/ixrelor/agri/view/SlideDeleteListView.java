package com.ixrelor.agri.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixrelor.agri.R;

/**
 * A list whose rows show their delete button (R.id.deleteTV, gone in the row layout, at the row's
 * right end beside the rest, which takes the width left) after a swipe to the left; a swipe to the right hides it again. One row is open at a time, across this
 * list and the one given to setOtherListView: a touch on another row or on the other list, or
 * scrolling, closes it. A touch that only closes the open row is not a click.
 */
public class SlideDeleteListView extends ListView {

    private SlideDeleteListView otherListView;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    /** The adapter position of the open row, or INVALID_POSITION. */
    private int openPosition = INVALID_POSITION;
    /** Set when the current touch has been used up (a swipe, or closing a row); no click follows. */
    private boolean handled;

    public SlideDeleteListView(Context context) {
        this(context, null);
    }

    public SlideDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOtherListView(SlideDeleteListView otherListView) {
        this.otherListView = otherListView;
    }

    /** In the cart's ScrollView (no height given) the list is as tall as all its rows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter);
    }

    /** Hides the open row's delete button, if a row is open. */
    public void closeOpenRow() {
        setDeleteVisible(openPosition, false);
        openPosition = INVALID_POSITION;
    }

    private void setDeleteVisible(int position, boolean visible) {
        View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        View delete = row == null ? null : row.findViewById(R.id.deleteTV);
        if (delete != null) {
            delete.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                handled = false;
                if (otherListView != null) {
                    otherListView.closeOpenRow();
                }
                if (openPosition != INVALID_POSITION && openPosition != downPosition) {
                    closeOpenRow();
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!handled) {
                    handled = onSwipe(ev.getX() - downX, ev.getY() - downY);
                    if (handled) {
                        cancelPress(ev);
                    }
                }
                break;
            default:
                break;
        }
        if (handled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Opens or closes the touched row on a horizontal swipe; true when the swipe was taken. */
    private boolean onSwipe(float dx, float dy) {
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && downPosition != INVALID_POSITION) {
            if (dx < 0 && openPosition != downPosition) {
                closeOpenRow();
                setDeleteVisible(downPosition, true);
                openPosition = downPosition;
            } else if (dx > 0 && openPosition == downPosition) {
                closeOpenRow();
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        if (Math.abs(dy) > touchSlop) {
            // The list scrolls, and recycled rows must not show another row's button.
            closeOpenRow();
        }
        return false;
    }

    /** The list and its rows forget the press, so no click or long press follows. */
    private void cancelPress(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }
}
