package com.ixrelor.agri.activity.news;

import android.widget.PopupWindow;

/** The product menu of NewsActivity closed: its search box lets the keyboard go. */
class MenuDismissListener implements PopupWindow.OnDismissListener {
    private final NewsActivity act;

    MenuDismissListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public void onDismiss() {
        act.hiddenSoftInput(act.searchEdit);
    }
}
