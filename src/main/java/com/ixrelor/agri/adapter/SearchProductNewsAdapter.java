/*
 * Binds NewsItem search results to rows that show the title and a time to the minute, with the
 * title colored by the item's own read flag. Rows are recycled through the ViewHolder kept in each
 * row's tag. The two date formats are shared by every bind on this adapter.
 */
package com.ixrelor.agri.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.NewsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchProductNewsAdapter extends BaseAdapter {
	private List<NewsItem> items;
	private LayoutInflater inflater;
	private SimpleDateFormat fullTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat shortTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	public SearchProductNewsAdapter(android.support.v4.app.FragmentActivity context, List<NewsItem> items) {
		this.inflater = LayoutInflater.from(context);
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
		// Row ids are the items' own ids.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.item_serach_product_news,
					null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(items.get(position).getTitle());
		// A read flag of 0 gives the darker title color and any other value gives the lighter one.
		// Both branches set a color, so recycled rows don't keep the old one.
		if (items.get(position).getReadFlag() == 0) {
			holder.titleView.setTextColor(Color.parseColor("#49555c"));
		} else {
			holder.titleView.setTextColor(Color.parseColor("#999999"));
		}
		// time is stored in seconds
		String fullTime = fullTimeFormat.format(new Date(items.get(position)
				.getTime() * 1000l));
		// getTime() is in seconds and is scaled to milliseconds by the long literal 1000 before
		// formatting. Parsing with the full pattern and formatting with the short one removes the
		// seconds. On a ParseException the finally block still shows the text with seconds.
		try {
			Date date = fullTimeFormat.parse(fullTime);
			fullTime = shortTimeFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			holder.timeView.setText(fullTime);
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView titleView;
		public TextView timeView;
	}
}
