/*
 * Lists DeadlineItems, each with a title and a time. The time is stored as a string of seconds,
 * which is parsed and formatted as it is bound. setItems swaps the list by reference and redraws.
 */
package com.ixrelor.agri.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.DeadlineItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DeadlineAdapter extends BaseAdapter {

    private List<DeadlineItem> items = null;
    private Context context = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public DeadlineAdapter(Context context, List<DeadlineItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No holder is used; the child views are looked up on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_deadlines, null);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.titleTextView);
        TextView timeView = (TextView) convertView.findViewById(R.id.timeTextView);
        titleView.setText(items.get(position).getTitle());
        // The string is parsed as seconds and multiplied into milliseconds, so "90" becomes 90,000
        // ms. A non-numeric or null time makes Long.parseLong throw NumberFormatException while
        // the row is being drawn.
        timeView.setText(dateFormat.format(new Date(Long.parseLong(items.get(position).getTime()) * 1000L)));
        return convertView;
    }

    public void setItems(List<DeadlineItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
