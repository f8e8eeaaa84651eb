/*
 * Binds a flat list of NewsItem rows for the home screen. Each row shows the title, the product
 * name, a category tag chosen by type, a clock time, and a title color that depends on read state.
 * The adapter keeps the caller's list by reference, so counts and rows follow whatever that list
 * holds when they are asked for. It also implements CustomListView's item-enabled query, answering
 * false for each position.
 */
package com.ixrelor.agri.adapter;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.view.CustomListView.ItemEnabledListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeNewsAdapter extends BaseAdapter implements ItemEnabledListener {
    private LayoutInflater inflater;
    private List<NewsItem> items;
    private FragmentActivity activity;
    /**
     * Hours and minutes only, so a row shows no day.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

    public HomeNewsAdapter(FragmentActivity activity, List<NewsItem> items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.activity = activity;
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
        // Row ids come from NewsItem.getId, not from the position.
        return items.get(position).getId();
    }

    public final class ViewHolder {
        public TextView titleView;
        public TextView productNameView;
        public TextView tagView;
        public TextView timeView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the id lookups run only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.home_news_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.tagView = (TextView) convertView.findViewById(R.id.tagTextView);
            holder.productNameView= (TextView) convertView.findViewById(R.id.productNameTextView) ;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position).getTitle());
        holder.productNameView.setText(items.get(position).getProductName());
        int type = items.get(position).getType();
        // Types 1 and 2 get their own label and background; every other value, including 0 or an
        // unknown code, falls through to the third label.
        if (type == 1) {
            holder.tagView.setText("精选");
            holder.tagView.setBackgroundResource(R.drawable.bg_home_list_jingxuan);
        } else if (type == 2) {
            holder.tagView.setText("资讯");
            holder.tagView.setBackgroundResource(R.drawable.bg_home_list_zixun);
        } else {
            holder.tagView.setText("商讯");
            holder.tagView.setBackgroundResource(R.drawable.bg_home_list_shangxun);
        }

        // getTime is in seconds, and the long multiply gives the milliseconds Date expects: 90
        // becomes 90000 ms, shown in the device time zone.
        long time = items.get(position).getTime();

        try {
            Date date = new Date(time * 1000);

            holder.timeView.setText(timeFormat.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only isRead 0 gets the first color, and any other value gets the second. Both branches
        // set a color, so a recycled row never keeps a stale one.
        if (items.get(position).getIsRead() == 0) {
            holder.titleView.setTextColor(Color.parseColor("#393939"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#7e7e7e"));
        }

        return convertView;
    }

    /**
     * Pairs a numeric code with a label, and toString returns the label, so anything that renders
     * it through toString shows the label. selectedIndex and count are mutable fields for whoever
     * uses the option.
     */
    static class FilterOption {
        public final static int VALUE_FIRST = 0;
        public final static int VALUE_SECOND = 1;

        public FilterOption(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public final int code;
        public final String label;
        public int selectedIndex;
        public int count;

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Answers false for every position, whatever the item.
     */
    @Override
    public boolean isItemEnabled(int position) {
        return false;
    }

}
