package com.ixrelor.agri.activity.news;

import android.view.View;
import android.widget.ExpandableListView;

import com.ixrelor.agri.util.SiteDao;

/** A site of NewsActivity's product menu folds or unfolds, and the state is kept for next time. */
class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    private final NewsActivity act;

    GroupClickListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean collapse = parent.isGroupExpanded(groupPosition);
        if (collapse) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        if (groupPosition < act.sites.size()) {
            new SiteDao(act).saveSite(act.sites.get(groupPosition), collapse);
        }
        return true;
    }
}
