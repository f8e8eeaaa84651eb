/*
 * Shows each column name as one text cell of item_channel_grid. A layout is inflated only when no
 * recycled view is passed in, and the activity serves only as the inflation context.
 */
package com.ixrelor.agri.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.SimpleChannelOrderActivity;

import java.util.ArrayList;

/**
 * The column names of the simple column-order grid, one cell each (the cell of
 * ChannelGridAdapter). No list means no cells.
 */
public class ChannelOrderAdapter extends BaseAdapter {

    private final SimpleChannelOrderActivity activity;
    private final ArrayList<String> channels;

    public ChannelOrderAdapter(SimpleChannelOrderActivity activity, ArrayList<String> channels) {
        this.activity = activity;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        // Only the count guards against a null list; getItem and getView index it directly.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell keeps its old view, and only its text is reset below.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_channel_grid, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.channelGridText)).setText(channels.get(position));
        return convertView;
    }
}
