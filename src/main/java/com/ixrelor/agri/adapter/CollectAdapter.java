/*
 * Renders a list of NewsItems, each with a title and a formatted time. In multi-select mode a
 * delete icon marks whether the item's id is among the selected keys. update() replaces the list,
 * the mode and the selection together, then redraws. Selection is matched by comparing the item id
 * turned into a string.
 */
package com.ixrelor.agri.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CollectAdapter extends BaseAdapter {

    private List<NewsItem> items = null;
    private Context context = null;
    private boolean multiSelect = false;
    /**
     * Ids of selected items, stored as strings.
     */
    private List<String> selectedKeys = new ArrayList<String>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public CollectAdapter(Context context, List<NewsItem> items, boolean multiSelect) {
        this.context = context;
        this.items = items;
        this.multiSelect = multiSelect;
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
        // No holder is used, so the child views are looked up on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, null);
        }

        TextView titleView = (TextView) convertView.findViewById(R.id.titleTextView);
        titleView.setText(items.get(position).getTitle());

        TextView timeView = (TextView) convertView.findViewById(R.id.timeTextView);
        // getTime() is treated as seconds and multiplied by 1000 to give milliseconds; for example
        // 60 becomes 60,000 ms. The result is formatted in the device's default time zone.
        timeView.setText(dateFormat.format(new Date(items.get(position).getTime() * 1000L)));

        ImageView deleteView = (ImageView) convertView.findViewById(R.id.deleteImageView);
        if (multiSelect) {
            deleteView.setVisibility(View.VISIBLE);
            // The id is turned into a string before the lookup, so id 42 matches the key "42".
            if (selectedKeys.contains("" + items.get(position).getId())) {
                deleteView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_collect_delete_check));
            } else {
                deleteView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_collect_delete_normal));
            }
        } else {
            // GONE rather than INVISIBLE, so the icon takes no space outside multi-select mode.
            deleteView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The keys are copied into the adapter's own list, so later changes to the caller's list have
     * no effect, and null means nothing is selected. The data list, by contrast, is kept by
     * reference.
     */
    public void update(List<NewsItem> data, boolean multiSelect, List<String> selectedKeys) {
        this.items = data;
        this.multiSelect = multiSelect;
        if (this.selectedKeys.size() != 0) this.selectedKeys.clear();
        if (selectedKeys != null) this.selectedKeys.addAll(selectedKeys);
        notifyDataSetChanged();
    }

}
