package com.ixrelor.agri.activity.news;

import android.view.View;

import com.astuetz.PagerSlidingTabStripWithArrow;
import com.ixrelor.agri.R;

/** A tap on NewsActivity's current column tab opens or closes its regions grid (other tabs just switch). */
class TabDelegateClickListener implements PagerSlidingTabStripWithArrow.c_2 {
    private final NewsActivity act;

    TabDelegateClickListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public void a(View tab, int position) {
        if (position != act.childNewsPager.getCurrentItem() || !TabPageChangeListener.hasRegions(act, position)) {
            return;
        }
        if (act.regionsVisible) {
            act.hideRegions();
        } else {
            act.tabs.a(position, TabPageChangeListener.arrow(act, R.drawable.ic_nav_on));
            act.showRegions();
        }
    }
}
