/*
 * Backs a list of plain product names with the shared text-row layout, showing only the title and
 * hiding the detail and check views. The list is held by reference, so changes to the caller's
 * list show after notifyDataSetChanged. ShangxunAdapter reuses this class with another list.
 */
package com.ixrelor.agri.activity.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;

import java.util.List;

/**
 * The news products of the personal screen, one name a row (activity.newsClassNames).
 */
class ContactNewsAdapter extends BaseAdapter {

    private final PersonalActivity activity;
    private final List<String> names;

    ContactNewsAdapter(PersonalActivity activity) {
        this(activity, activity.newsClassNames);
    }

    ContactNewsAdapter(PersonalActivity activity, List<String> names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay with a name when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows skip inflation. The hiding below runs on every bind, so a row is
            // correct whatever state it was recycled in.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_text_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textRowTitle)).setText(names.get(position));
        convertView.findViewById(R.id.textRowDetail).setVisibility(View.GONE);
        convertView.findViewById(R.id.textRowCheck).setVisibility(View.GONE);
        return convertView;
    }
}
