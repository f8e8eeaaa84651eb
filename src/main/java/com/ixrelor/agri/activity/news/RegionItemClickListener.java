package com.ixrelor.agri.activity.news;

import android.view.View;
import android.widget.TextView;

import com.ixrelor.agri.event.SubColumnSelectedEvent;
import com.ixrelor.agri.model.ColumnInfo;

import de.greenrobot.event.EventBus;

/**
 * A region in NewsActivity's regions grid: remembered for the current column, the grid closes and
 * the column's news list reloads with that region ("全部" = no filter).
 */
class RegionItemClickListener implements View.OnClickListener {
    private final NewsActivity act;
    private final TextView textView;

    RegionItemClickListener(NewsActivity act, TextView textView) {
        this.act = act;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        int current = act.childNewsPager.getCurrentItem();
        if (current >= act.pagerAdapter.columns.size()) {
            return;
        }
        ColumnInfo column = act.pagerAdapter.columns.get(current);
        String region = textView.getText().toString();
        act.regionSelections.put(column.getColumnId(), region);
        act.hideRegions();
        EventBus.getDefault().post(new SubColumnSelectedEvent(column.getColumnId(), region));
    }
}
