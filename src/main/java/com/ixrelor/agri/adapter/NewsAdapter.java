/*
 * Renders news items as rows showing a title and a formatted publish time. The time is colored by
 * the highlight flag and the title by the read state. Rows reuse convertView but look up their
 * child views on every call, and setItems swaps the whole list and triggers a redraw.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 资讯列表适配器
 */
public class NewsAdapter extends BaseAdapter {

    private List<NewsItem> items = null; 
    private Context context = null;
    /**
     * Formats with the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public NewsAdapter(Context context, List<NewsItem> list) {
		super();
		this.context = context;
		this.items = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
		}
		
		View topImageView = convertView.findViewById(R.id.topImageView);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
		
		topImageView.setVisibility(View.GONE);
		titleTextView.setText(items.get(position).getTitle());
		// The publish time is taken as seconds and scaled to milliseconds; the 1000L literal makes
		// the product a long, so 3600 seconds becomes 3600000 ms.
		timeTextView.setText(dateFormat.format(items.get(position).getPublishTime()*1000L));
		
		// Only a highlight value of exactly 1 gets the first color; every other value falls to the
		// second.
		if (items.get(position).getHighlight() == 1) {
			timeTextView.setTextColor(Color.parseColor("#f76363"));
		} else {
			timeTextView.setTextColor(Color.parseColor("#b4b4b4"));
		}
		
		if (items.get(position).getReadState() == 0) {
			titleTextView.setTextColor(Color.parseColor("#393939"));
		} else {
			titleTextView.setTextColor(Color.parseColor("#7e7e7e"));
		}
		
		return convertView;
	}
	
	public void setItems(List<NewsItem> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
}
