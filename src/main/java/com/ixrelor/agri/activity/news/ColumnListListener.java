/*
 * Success callback for NewsActivity's column request. onResponse defers to the ApiSuccessListener
 * base, and onSuccess rebuilds the pager adapter's columns, picks the starting page and attaches
 * the tab strip. It shares state with the activity's other listeners: pendingPage is the tab whose
 * arrow TabPageChangeListener resets next, and a column's regions decide whether its tab gets an
 * arrow.
 */
package com.ixrelor.agri.activity.news;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrelor.agri.R;
import com.ixrelor.agri.db.ApiSuccessListener;
import com.ixrelor.agri.model.ColumnInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of NewsActivity's column list: "全部" (the class itself) then info[] {column_name, sccid,
 * sub_column_name[] as regions after "全部"} become the tabs; the pager opens on position (else the
 * first). 1011/1012 are left to the token check. A tap on the error layout loads again.
 */
class ColumnListListener extends ApiSuccessListener {
    private final NewsActivity act;
    private final String classid;
    private final int position;

    ColumnListListener(NewsActivity act, Activity activity, FrameLayout columnTabLayout, int errorCode,
            String classid, int position) {
        super(activity, columnTabLayout, errorCode);
        this.act = act;
        this.classid = classid;
        this.position = position;
    }

    @Override
    public void onResponse(String response) {
        // The column row is shown before the base class handles the reply, whatever the outcome.
        act.findViewById(R.id.oldBNewsColumnsLayout).setVisibility(View.VISIBLE);
        super.onResponse(response);
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject response = new JSONObject(data);
            String code = response.optString("code");
            // These codes return before anything is cleared, so the tabs already shown stay as
            // they were.
            if ("1011".equals(code) || "1012".equals(code)) {
                return;
            }
            JSONArray info = response.optJSONArray("info");
            // An open regions grid is closed first, because the columns it belonged to are about
            // to be replaced.
            act.hideRegions();
            act.pagerAdapter.clearColumns();
            // Index 0 is always this synthetic column, whose id is the class id itself, so server
            // columns start at index 1.
            ColumnInfo all = new ColumnInfo();
            all.setName("全部");
            all.setColumnId(classid);
            act.pagerAdapter.columns.add(all);
            for (int i = 0; info != null && i < info.length(); i++) {
                JSONObject json = info.getJSONObject(i);
                ColumnInfo column = new ColumnInfo();
                column.setName(json.optString("column_name"));
                column.setColumnId(json.optString("sccid"));
                JSONArray subColumns = json.optJSONArray("sub_column_name");
                // Only a column with at least one sub-column gets regions. For example,
                // sub_column_name [a, b] gives [全部, a, b]. Other columns keep null regions, which
                // hasRegions reads as no arrow.
                if (subColumns != null && subColumns.length() > 0) {
                    List<String> regions = new ArrayList<String>();
                    regions.add("全部");
                    for (int j = 0; j < subColumns.length(); j++) {
                        regions.add(subColumns.getString(j));
                    }
                    column.setRegions(regions);
                }
                act.pagerAdapter.columns.add(column);
            }
            act.pagerAdapter.notifyDataSetChanged();
            // An out-of-range position falls back to the first tab. With 全部 plus 3 server columns,
            // size is 4, so position 4 or -1 gives 0, and 2 stays 2.
            int current = position >= 0 && position < act.pagerAdapter.columns.size() ? position : 0;
            act.childNewsPager.setCurrentItem(current, false);
            // pendingPage matches the opened page, so the next page change resets this tab's
            // arrow.
            act.pendingPage = current;
            act.tabs.setViewPager(act.childNewsPager);
            // Every column with regions starts with the down arrow, including the selected one.
            for (int i = 0; i < act.pagerAdapter.columns.size(); i++) {
                if (TabPageChangeListener.hasRegions(act, i)) {
                    act.tabs.a(i, TabPageChangeListener.arrow(act, R.drawable.ic_nav_under));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void retry() {
        // Unlike the error listener's -1, this retry keeps the requested position.
        if (act.currentProduct != null) {
            act.loadColumns(act.currentProduct.getClassId(), act.currentProduct.getSiteId(), act, position);
        }
    }
}
