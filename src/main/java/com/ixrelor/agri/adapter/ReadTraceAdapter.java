/*
 * Shows reading history grouped by date in an expandable list: each group header shows a date key
 * as month and day, and each child shows an item's title and formatted timestamp. updateData
 * copies a date-keyed map into the parallel lists dateKeys and recordLists in the map's iteration
 * order. The list methods read only those two lists, so nothing appears until updateData has
 * filled them.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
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

/**
 * 按日期分组显示阅读记录的适配器
 * 
 */
public class ReadTraceAdapter extends BaseExpandableListAdapter {

    private Map<String, List<NewsItem>> recordsByDate =
            new LinkedHashMap<String, List<NewsItem>>();
    /**
     * Parallel lists: dateKeys[i] is the header for the records at recordLists[i], and the two
     * must stay the same length.
     */
    private List<String> dateKeys = new LinkedList<String>();
    private List<List<NewsItem>> recordLists = new LinkedList<List<NewsItem>>();
    private Context context;
    private TextView dateView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    public ReadTraceAdapter(Context context,
            Map<String, List<NewsItem>> recordsByDate) {
        this.context = context;
        this.recordsByDate = recordsByDate;
    }

    /**
     * 更新数据
     */
    public void updateData(Map<String, List<NewsItem>> recordsByDate) {
        // Both lists are cleared and refilled together to keep them aligned; this method does not
        // call notifyDataSetChanged, so callers must refresh the list themselves.
        dateKeys.clear();
        recordLists.clear();
        for (String key : recordsByDate.keySet()) {
            dateKeys.add(key);
            recordLists.add(recordsByDate.get(key));
        }
    }

    @Override
    public int getGroupCount() {
        return dateKeys.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return recordLists.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        return dateKeys.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return recordLists.get(i).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Child ids come from the record ids, while hasStableIds still reports false.
        return recordLists.get(i).get(i1).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.group_readtrace, null);
            holder = new GroupHolder();
            holder.textView = (TextView)view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (GroupHolder)view.getTag();
        }
        String date = dateKeys.get(i);
        // Keys are expected in the form yyyy-MM-dd: splitting on "-" gives year, month and day,
        // and the header shows the form MM月dd日; a key with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String []dates = date.split("-");
        holder.textView.setText(dates[1] + "月" + dates[2] + "日");
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildHolder holder = null;
        TextView titleView;
        TextView timeView;
        if (view == null) {
        	view = LayoutInflater.from(context).inflate(R.layout.child_reatrace, null);
            holder = new ChildHolder();
            holder.titleView = (TextView) view.findViewById(R.id.textView1);
            holder.timeView = (TextView) view.findViewById(R.id.textView2);
            holder.lineView = view.findViewById(R.id.lineV);
            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }

        titleView = holder.titleView;
        timeView = holder.timeView;
        titleView.setText(recordLists.get(i).get(i1).getTitle());
        // Timestamps are in seconds; multiplying by 1000L converts them to milliseconds for
        // SimpleDateFormat and keeps the product in long arithmetic.
        timeView.setText(dateFormat.format(recordLists.get(i).get(i1).getTimestamp() * 1000L));

        // Both branches set visibility, so a recycled row that was last in its group gets its
        // divider back.
        if (i1 == recordLists.get(i).size() - 1) {// 最后一条隐藏分割线
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children are selectable, so the list's child-click listener receives taps on records.
        return true;
    }

    /*
     * class for group item
     */
    class GroupHolder {
        TextView textView;
    }

    /*
     * class for child item
     */
    class ChildHolder {
        TextView titleView;
        TextView timeView;
        View lineView;
    }
}
