package com.ixrelor.agri.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.ChannelOrder2Activity;
import com.ixrelor.agri.model.Column;

import java.util.ArrayList;

/**
 * The cells of the column-order grid (DragGrid), one per column of the screen's list, which it
 * reorders in place. Cell 0, "全部", is fixed and drawn grey; the cell being dragged is left
 * empty.
 */
public class ChannelGridAdapter extends BaseAdapter {

    private final ChannelOrder2Activity activity;
    private final ArrayList<Column> channels;
    private int hidePosition = AdapterView.INVALID_POSITION;

    public ChannelGridAdapter(ChannelOrder2Activity activity, ArrayList<Column> channels) {
        this.activity = activity;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_channel_grid, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.channelGridText);
        nameView.setText(channels.get(position).getName());
        nameView.setTextColor(Color.parseColor(position == 0 ? "#A8A8A8" : "#36393E"));
        convertView.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    /** The cell at this position is drawn empty (INVALID_POSITION: none). */
    public void setHidePosition(int position) {
        hidePosition = position;
        notifyDataSetChanged();
    }

    /** Moves the column at from to position to, shifting those between; the moved cell stays empty. */
    public void moveItem(int from, int to) {
        channels.add(to, channels.remove(from));
        hidePosition = to;
        notifyDataSetChanged();
    }
}
