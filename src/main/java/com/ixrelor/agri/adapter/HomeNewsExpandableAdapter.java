/*
 * Shows home news grouped under date headers. groups is an ordered list of keys, and children maps
 * each key to its NewsItem list, so every child lookup goes through groups.get(position) into the
 * map. Both are the caller's own instances kept by reference, so a key present in groups but
 * missing from children makes getChildrenCount and getChild throw. Headers show each key minus its
 * first five characters. The first group is styled as today's when that remainder matches the
 * current date in the MM月dd日 pattern, and child titles are colored by read state, with a separate
 * rule for the very first item.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class HomeNewsExpandableAdapter extends BaseExpandableListAdapter {
    // 上下文
    private Context context;
    // 布局填充器
    private LayoutInflater inflater;
    // 组数据
    private LinkedList<String> groups;
    // 子类数据
    private LinkedHashMap<String, ArrayList<NewsItem>> children;

    /**
     * Hours and minutes only; the group header carries the day.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public HomeNewsExpandableAdapter(Context context, LinkedList<String> groups,
                                     LinkedHashMap<String, ArrayList<NewsItem>> children) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are found by key, not by index, so groups and the map must agree on their keys.
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is just the position within its group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.home_news_group, null);
            holder.headerText = (TextView) convertView.findViewById(R.id.newsGroupTextView);
            holder.headerLine = convertView.findViewById(R.id.group_line);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // substring(5) drops a five-character prefix from the key: an eleven-character key shows
        // its last six characters, and a key shorter than five characters throws.
        holder.headerText.setText(getGroup(groupPosition).toString().substring(5));
        // Only the first group can get the highlighted background, and only when its displayed
        // text equals today's date; every later group gets the plain background with its divider
        // line visible.
        if (groupPosition == 0) {
            // The formatter is built on each bind from the current time, so the highlight follows
            // the device clock as the day changes.
            if (new SimpleDateFormat("MM月dd日").format(new Date()).equals(getGroup(groupPosition).toString().substring(5))) {
                holder.headerText.setBackgroundResource(R.drawable.home_riqi1_bg);
            } else {
                holder.headerText.setBackgroundResource(R.drawable.home_riqi2_bg);
            }
            holder.headerLine.setVisibility(View.GONE);
        } else {
            holder.headerText.setBackgroundResource(R.drawable.home_riqi2_bg);
            holder.headerLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.home_news_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeTextView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.titleView.setText(((NewsItem) getChild(groupPosition, childPosition)).getTitle());
        // The first child of the first group follows the today rule: an unread item under today's
        // header gets the selected color, and an unread item under an older header gets the normal
        // title color. Every other child is colored by read state alone.
        if (groupPosition == 0 && childPosition == 0) {
            if (((NewsItem) getChild(groupPosition, childPosition)).getIsRead() == 0) {
                if (new SimpleDateFormat("MM月dd日").format(new Date()).equals(getGroup(groupPosition).toString().substring(5))) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.news_tab_text_color_selected));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.home_news_title_color));
                }
            } else {
                // Read items get the same fixed gray in both branches.
                holder.titleView.setTextColor(Color.parseColor("#a9a9a9"));
            }
        } else {
            if (((NewsItem) getChild(groupPosition, childPosition)).getIsRead() == 0) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.home_news_title_color));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#a9a9a9"));
            }
        }

        // Seconds to milliseconds: a time of 3600 yields 3,600,000 ms before it is formatted as
        // HH:mm.
        long time = ((NewsItem) getChild(groupPosition, childPosition)).getTime();
        try {
            Date date = new Date(time * 1000);
            holder.timeView.setText(timeFormat.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        TextView headerText;

        View headerLine;
    }

    private class ChildViewHolder {
        public TextView titleView;
        public TextView tagView;
        public TextView timeView;
        public TextView countView;
    }
}
