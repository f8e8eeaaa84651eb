/*
 * Adapts a list of any item type for a list parent. Each row reuses or inflates item_text_row,
 * sets a title, and hides the detail and check views. A BigClass is titled with the channel name,
 * a space and its id; any other item uses String.valueOf. Each row's click listener forwards the
 * position as both position and id. The listener field is read at click time, so one set after the
 * rows are built still receives taps.
 */
package com.ixrelor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.BigClass;

import java.util.List;

/**
 * The big classes of the product catalogue under the channel's name. A tap on a row is handed
 * to the listener given to setOnItemClickListener with the row's position.
 */
public class CatalogueAdapter extends BaseAdapter {

    private final Context context;
    private final String channelName;
    private final List items;
    private AdapterView.OnItemClickListener itemClickListener;

    public CatalogueAdapter(Context context, String channelName, List items) {
        this.context = context;
        this.channelName = channelName;
        this.items = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_row, parent, false);
        }
        Object item = items.get(position);
        // Channel "Vegetables" and a BigClass with id "7" give "Vegetables 7". A null item shows
        // "null".
        String title = item instanceof BigClass ? channelName + " " + ((BigClass) item).getId() : String.valueOf(item);
        ((TextView) convertView.findViewById(R.id.textRowTitle)).setText(title);
        convertView.findViewById(R.id.textRowDetail).setVisibility(View.GONE);
        convertView.findViewById(R.id.textRowCheck).setVisibility(View.GONE);
        // Replaced on every bind, so a recycled row reports its current position, not the one it
        // was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The parent is passed only when it is an AdapterView, otherwise null.
                    itemClickListener.onItemClick(parent instanceof AdapterView ? (AdapterView<?>) parent : null,
                            v, position, position);
                }
            }
        });
        return convertView;
    }
}
