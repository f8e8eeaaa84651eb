package com.ixrelor.agri.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a pull-down-to-refresh header and a next-page trigger. Pulling the list down from
 * its top shows "下拉刷新", past the header's height "松开刷新", and releasing there shows
 * "正在刷新..." and calls the refresh listener until onRefreshComplete(). Scrolling to the last
 * row calls the next-page listener once per new last row. The header is row 0, so adapter
 * positions are shifted by one in item clicks.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnNextPageListener {
        void onNextPage();
    }

    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    /** The header row; its negative top padding hides all or part of headerText. */
    private final LinearLayout header;
    private final TextView headerText;
    private final int headerHeight;
    private int state = IDLE;
    private float downY = -1;
    private OnRefreshListener refreshListener;
    private OnNextPageListener nextPageListener;
    private int lastRequestedCount = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("下拉刷新");
        header = new LinearLayout(context);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        header.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(header, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnNextPage(OnNextPageListener listener) {
        this.nextPageListener = listener;
    }

    /** Ends the refresh: the header hides again. */
    public void onRefreshComplete() {
        setState(IDLE, 0);
    }

    /** state with the header pulled down by pull pixels. */
    private void setState(int newState, int pull) {
        state = newState;
        headerText.setText(newState == RELEASE ? "松开刷新" : newState == REFRESHING ? "正在刷新..." : "下拉刷新");
        int top = newState == REFRESHING ? 0 : (newState == IDLE ? -headerHeight : pull - headerHeight);
        header.setPadding(0, top, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0 && getFirstVisiblePosition() == 0) {
                    downY = ev.getY();
                }
                if (state != REFRESHING && downY >= 0 && getFirstVisiblePosition() == 0) {
                    int pull = (int) ((ev.getY() - downY) / 2);
                    if (pull > 0) {
                        setState(pull > headerHeight ? RELEASE : PULL, pull);
                    } else if (state != IDLE) {
                        setState(IDLE, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (state == RELEASE) {
                    setState(REFRESHING, 0);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (state == PULL) {
                    setState(IDLE, 0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (nextPageListener != null && rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != lastRequestedCount && state != REFRESHING) {
            lastRequestedCount = totalItemCount;
            nextPageListener.onNextPage();
        }
    }
}
