/*
 * Feeds an expandable list of guess results: each group is a key of a map, and its children are
 * the GuessBean list under that key. updateData copies the map's keys and values into two parallel
 * lists in the map's iteration order, so group index i and children index i pair up, and every
 * count, lookup and view reads from those lists. The constructor stores only the context, so both
 * lists stay empty and the list shows nothing until updateData has run. Group rows wrap the key in
 * corner brackets, and child rows show the bean's title with an icon chosen by its result string.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.GuessBean;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * ClassName: GuessResultAdapter<br/>
 *
 */
public class GuessResultAdapter extends BaseExpandableListAdapter {
    /**
     * Group keys in map iteration order, index-aligned with children.
     */
    private List<String> groups = new LinkedList<>();
    private List<List<GuessBean>> children = new LinkedList<>();
    private Context context;

    public GuessResultAdapter(Context context, Map<String, List<GuessBean>> groupMap) {
        this.context = context;
    }


    /**
     * Clearing both lists before refilling keeps them the same length and stops repeated calls
     * from appending stale groups; an empty map leaves zero groups. A key mapped to null is stored
     * as null, and getChildrenCount for that group then throws.
     */
    public void updateData(Map<String, List<GuessBean>> groupMap) {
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
        // Child ids come from the bean's own id rather than its position.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.group_guess_result, null);
            holder = new GroupViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The divider above a group is hidden only for the first group, so nothing is drawn above
        // the top row; the else branch restores the divider on recycled views that had it hidden.
        if (groupPosition == 0) {
            convertView.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        String title = groups.get(groupPosition);
        // A key "A" is shown as 【A】.
        holder.titleView.setText("【" + title + "】");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_guess_result, null);
            holder = new ChildViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.titleTv);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.stateIconIv);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Kept final so the posted runnable can set the bare title after measuring.
        final String title = children.get(groupPosition).get(childPosition).getTitle();
        holder.titleView.setText(title + "竞猜结果,竞猜成功");

        // Measure with the longer text first, then place the icon by line count and restore the title
        final ChildViewHolder viewHolder = holder;
        // post runs the block after the current layout pass, when getLineCount reflects the longer
        // text. More than two lines takes the guess_icon_2top margin, and two or fewer takes
        // guess_icon_top.
        holder.titleView.post(new Runnable() {
            @Override
            public void run() {
                if (viewHolder.titleView.getLineCount() > 2) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.stateIcon.getLayoutParams();
                    layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.guess_icon_2top);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.stateIcon.getLayoutParams();
                    layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.guess_icon_top);
                }
                viewHolder.titleView.setText(title);
            }
        });

        // Result "win" shows the bingo tag, "flat" shows the flat tag, and any other value shows
        // the wrong tag. equals is called on the literal, so a null result falls to the last
        // branch instead of throwing.
        if ("win".equals(children.get(groupPosition).get(childPosition).getResult())) {
            holder.stateIcon.setImageResource(R.drawable.guess_tag_bingo);
        } else if ("flat".equals(children.get(groupPosition).get(childPosition).getResult())) {
            holder.stateIcon.setImageResource(R.drawable.guess_tag_flat);
        } else {
            holder.stateIcon.setImageResource(R.drawable.guess_tag_wrong);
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
        ImageView stateIcon;
        View lineView;
    }

}
