/*
 * Binds NewsItem entries to rows with a title, a formatted publish time and a pinned marker,
 * styling each from integer flags on the item. Each color and the marker visibility is set in both
 * branches of its test, since rows are recycled and would otherwise keep the previous item's look.
 * getItemId returns the item's news id.
 */
package com.ixrelor.agri.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<NewsItem> items;
    /**
     * Formats in the device's default time zone as yyyy-MM-dd HH:mm and is shared by all rows.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public NewsAdapter2(android.support.v4.app.FragmentActivity activity, List<NewsItem> items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int pos) {
        return this.items.get(pos);
    }

    public long getItemId(int pos) {
        return this.items.get(pos).getNewsId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleDateFormat format = null;
        NewsViewHolder holder = null;
        long datetime;
        if (convertView == null) {
            holder = new NewsViewHolder();
            convertView = this.inflater.inflate(R.layout.item_news, null);
            holder.titleView = ((TextView) convertView.findViewById(R.id.titleTextView));
            holder.timeView = ((TextView) convertView.findViewById(R.id.timeTextView));
            holder.topView = ((ImageView) convertView.findViewById(R.id.topImageView));
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }
        holder.titleView.setText(this.items.get(position).getTitle());
        datetime = this.items.get(position).getPublishTime();
        try {
            format = this.dateFormat;
            // publishTime is in seconds; multiplying by 1000 gives the milliseconds Date takes, so
            // 90 becomes 90000.
            String time = format.format(new Date(datetime * 1000L));
            holder.timeView.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isRead 0 gives the darker title color; any other value gives the lighter one.
        if (this.items.get(position).getIsRead() == 0) {
            holder.titleView.setTextColor(Color.parseColor("#404040"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#a1a1a1"));
        }
        if (this.items.get(position).getTimeHighlight() == 1) {
            holder.timeView.setTextColor(Color.parseColor("#f76363"));
        } else {
            holder.timeView.setTextColor(Color.parseColor("#b4b4b4"));
        }
        // isTop 0 hides the marker with GONE, freeing its space; any other value shows it.
        if (this.items.get(position).getIsTop() == 0) {
            holder.topView.setVisibility(View.GONE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public final class NewsViewHolder {
        public ImageView topView;
        public TextView timeView;
        public TextView titleView;
    }
}
