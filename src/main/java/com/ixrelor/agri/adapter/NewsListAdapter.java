/*
 * Binds NewsItem rows into the item_home_news layout with title, full date and time, and a
 * shortened product name, and hides the top image on every bind. It keeps the caller's list by
 * reference, and setItems swaps in a new list and redraws.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	private List<? extends NewsItem> items = null;
	private Context context = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public NewsListAdapter(Context context, List<? extends NewsItem> items) {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no view holder here, so the views are looked up by id on every bind.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_home_news, null);
		}
		
		// Reset on every bind, so a recycled view never shows the image.
		view.findViewById(R.id.topImageView).setVisibility(View.GONE);
		TextView titleView = (TextView) view.findViewById(R.id.titleTextView);
		TextView timeView = (TextView) view.findViewById(R.id.timeTextView);
		TextView classNameView = (TextView) view.findViewById(R.id.classNameTv);
		
		// A position past the last index returns null instead of a row; a valid position fills
		// every field.
		if (position > items.size()-1) {
			view = null;
		}else {
			titleView.setText(items.get(position).getTitle());
			// Seconds times 1000L gives milliseconds, which DateFormat.format takes as a Long time
			// value: 60 becomes 60000 ms.
			timeView.setText(dateFormat.format(items.get(position).getTime()*1000L));
			
			String productName = items.get(position).getProductName();
			
			// A null or empty product name clears the recycled label.
			if (!TextUtils.isEmpty(productName)) {
				// Names longer than four characters are cut to four plus "...", so "abcdefg" shows
				// as "abcd..."; names of four characters or fewer show whole.
				classNameView.setText(productName.length()>4? productName.substring(0, 4)+"...":productName);
			} else {
				classNameView.setText("");
			}
		}
		
		return view;
	}
	
	/**
	 * Replaces the list reference and redraws at once. Callers hand in lists of NewsItem subclasses
	 * (entity.News, model.News) as well.
	 */
	public void setItems(List<? extends NewsItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
