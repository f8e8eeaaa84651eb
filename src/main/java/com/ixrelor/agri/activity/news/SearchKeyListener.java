/*
 * Key handler for NewsActivity's product menu search box. It runs the shared filter in
 * SearchButtonClickListener when Enter is released.
 */
package com.ixrelor.agri.activity.news;

import android.view.KeyEvent;
import android.view.View;

/** Enter in NewsActivity's product menu search: the same filter as the search button. */
class SearchKeyListener implements View.OnKeyListener {
    private final NewsActivity act;
    private final View menuContentView;

    SearchKeyListener(NewsActivity act, View menuContentView) {
        this.act = act;
        this.menuContentView = menuContentView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            // Other keys return false, so the box still handles them normally.
            return false;
        }
        // Enter arrives as down and then up. Only ACTION_UP filters, so one press filters once,
        // and both return true so the box does not also act on Enter.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            SearchButtonClickListener.filter(act, menuContentView);
        }
        return true;
    }
}
