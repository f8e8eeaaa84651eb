package com.ixrelor.agri.view;

/**
 * Scroll callbacks of ScrollListenerWebView. onWebScrolled turns each scroll step into the
 * hooks below, which do nothing unless overridden: the direction, reaching the top or the bottom,
 * and whether the page has scrolled past the in-page title (titleBarOffset pixels), when the
 * floating title shows and the title-bar icons hide.
 */
public abstract class ScrollListener implements ScrollListenerWebView.OnWebScrollListener {

    /** Direction values passed to onScroll. */
    public static final int DIRECTION_UP = -1, DIRECTION_NONE = 0, DIRECTION_DOWN = 1;

    private Boolean pastTitle;

    @Override
    public void onWebScrolled(ScrollListenerWebView webView, int l, int t, int oldl, int oldt, int titleBarOffset) {
        int direction = t > oldt ? DIRECTION_DOWN : (t < oldt ? DIRECTION_UP : DIRECTION_NONE);
        onScroll(webView, l, t, oldl, oldt, direction);
        if (direction == DIRECTION_UP) {
            onScrollUp();
        } else if (direction == DIRECTION_DOWN) {
            onScrollDown();
        }
        if (t <= 0) {
            onScrollTop();
        } else if (webView != null
                && webView.getContentHeight() * webView.getScale() - (webView.getHeight() + t) <= 1) {
            onScrollBottom();
        }
        boolean past = t > titleBarOffset;
        if (pastTitle == null || pastTitle != past) {
            pastTitle = past;
            if (past) {
                hideTitleBar();
                showTitleFloat();
            } else {
                showTitleBar();
                hideTitleFloat();
            }
        }
    }

    /** Every scroll step; direction is DIRECTION_UP (towards the top), _DOWN or _NONE. */
    public void onScroll(ScrollListenerWebView view, int x, int y, int oldx, int oldy, int direction) {
    }

    public void onScrollUp() {
    }

    public void onScrollDown() {
    }

    public void onScrollTop() {
    }

    public void onScrollBottom() {
    }

    public void hideTitleBar() {
    }

    public void showTitleBar() {
    }

    public void hideTitleFloat() {
    }

    public void showTitleFloat() {
    }
}
