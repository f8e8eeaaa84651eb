package com.ixrelor.agri.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list that asks for the next page when scrolled to its end, showing a "loading" footer until
 * loadComplete(). After disableLoadMore() it asks no more.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener listener;
    /** The footer's content; the footer row itself stays, with no height while this is gone. */
    private final LinearLayout footer;
    private boolean loading;
    private boolean loadMoreEnabled = true;
    private int lastVisible;
    private int totalCount;

    public LoadListView(Context context) {
        this(context, null);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(pad, 0, 0, 0);
        footer.addView(text);
        footer.setVisibility(View.GONE);
        LinearLayout footerRow = new LinearLayout(context);
        footerRow.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footerRow, null, false);
        super.setOnScrollListener(this);
    }

    public void setInterface(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    /** Hides the footer; the next scroll to the end asks again. */
    public void loadComplete() {
        loading = false;
        footer.setVisibility(View.GONE);
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
        loadComplete();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastVisible >= totalCount - 1) {
            requestMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisible = firstVisibleItem + visibleItemCount - 1;
        totalCount = totalItemCount;
    }

    private void requestMore() {
        // The footer is the only row when the list is empty, so an empty list does not ask.
        if (loading || !loadMoreEnabled || listener == null || totalCount <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        loading = true;
        footer.setVisibility(View.VISIBLE);
        listener.onLoadMore();
    }
}
