/*
 * Shows read-history NewsItems grouped by string key in an expandable list. updateData copies a
 * map's keys and value lists into two parallel lists in iteration order, and every count, lookup
 * and view reads only from those lists. The map given to the constructor is stored but read by
 * none of these methods, so the list is empty until updateData runs. Group rows show the key as it
 * is, and child rows show the title, the date and time, a divider except after the group's last
 * child, and a title color by read state.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * ClassName: ReadTraceAdapter2<br/>
 */
public class ReadTraceAdapter2 extends BaseExpandableListAdapter {
    private Map<String, List<NewsItem>> groupMap = new LinkedHashMap<>();
    private List<String> groups = new LinkedList<>();
    private List<List<NewsItem>> children = new LinkedList<>();

    private Context context;
    /**
     * Date down to the minute, applied to getTime() * 1000L because times are stored in seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private TextView titleView;

    public ReadTraceAdapter2(Context context, Map<String, List<NewsItem>> groupMap) {
        this.context = context;
        this.groupMap = groupMap;
    }


    /**
     * Clearing first keeps the two lists equal in length and index-aligned, and an empty map
     * yields zero groups. A key mapped to null is stored as null, and counting that group's
     * children then throws.
     */
    public void updateData(Map<String, List<NewsItem>> groupMap) {
        groups.clear();
        children.clear();
        Set<String> keys = groupMap.keySet();
        for (String key : keys) {
            groups.add(key);
            children.add(groupMap.get(key));
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from the item itself, not from its position.
        return children.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_readtrace, null);
            holder = new GroupViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String title = groups.get(groupPosition);
        holder.titleView.setText(title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_reatrace, null);
            holder = new ChildViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textView1);
            holder.timeView = (TextView) convertView.findViewById(R.id.textView2);
            holder.lineView = convertView.findViewById(R.id.lineV);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.titleView.setText(children.get(groupPosition).get(childPosition).getTitle());
        // A time of 86400 seconds becomes 86,400,000 ms before formatting.
        holder.timeView.setText(dateFormat.format(children.get(groupPosition).get(childPosition).getTime() * 1000L));

        // The divider is hidden only for the last child of each group, so a group ends without a
        // trailing line; the else branch restores it on recycled rows.
        if (childPosition == children.get(groupPosition).size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        // isRead 0 is unread and gets the first color; every other value takes the second.
        if (children.get(groupPosition).get(childPosition).getIsRead() == 0) {
            holder.titleView.setTextColor(Color.parseColor("#262626"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#7e7e7e"));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        TextView titleView;
    }

    class ChildViewHolder {
        TextView titleView;
        TextView timeView;

        View lineView;
    }
}
