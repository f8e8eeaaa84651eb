/*
 * Backs an expandable list in which each entry of groups is a header row, and its children are the
 * list stored in childMap under a key derived from that group. Group and child rows are drawn with
 * item_text_row, with the check box hidden. getChildrenCount and getChild both resolve the list
 * through children(), so the count and the items come from the same lookup.
 */
package com.ixrelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixrelor.agri.IndexListActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.list.HistoryAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The price-index list: a group per entry of groups, whose children are childMap's list under
 * the group (the group itself, its title, or its position). Both collections are the screen's,
 * filled in place.
 */
public class IndexListAdapter extends BaseExpandableListAdapter {

    private final IndexListActivity activity;
    private final List groups;
    private final Map childMap;

    public IndexListAdapter(IndexListActivity activity, List groups, Map childMap) {
        this.activity = activity;
        this.groups = groups;
        this.childMap = childMap;
    }

    /**
     * Tries four keys in turn: the group object, its title, the position as an Integer, then the
     * position as a String. The first value that is a List wins. For a group at position 2 that is
     * stored only under "2", the first three lookups miss and the fourth returns that list.
     */
    private List children(int groupPosition) {
        Object group = groups.get(groupPosition);
        Object[] keys = {group, HistoryAdapter.title(group), groupPosition, String.valueOf(groupPosition)};
        for (Object key : keys) {
            Object children = childMap.get(key);
            if (children instanceof List) {
                return (List) children;
            }
        }
        // When no key matches, the group gets zero children rather than a null.
        return Collections.EMPTY_LIST;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not stay stable when groups or childMap change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(HistoryAdapter.title(getGroup(groupPosition)), null, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object child = getChild(groupPosition, childPosition);
        // Children are indented by four spaces and take their detail from the value, price or time
        // field through HistoryAdapter.field.
        return row("    " + HistoryAdapter.title(child), HistoryAdapter.field(child, "value", "price", "time"), convertView, parent);
    }

    private View row(String title, String detail, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_text_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textRowTitle)).setText(title);
        TextView detailView = (TextView) convertView.findViewById(R.id.textRowDetail);
        detailView.setText(detail);
        // Group rows pass a null detail, so both a null and an empty detail hide the line.
        detailView.setVisibility(detail != null && detail.length() > 0 ? View.VISIBLE : View.GONE);
        // The layout's check box is not used here and is hidden on every bind, recycled views
        // included.
        convertView.findViewById(R.id.textRowCheck).setVisibility(View.GONE);
        return convertView;
    }
}
