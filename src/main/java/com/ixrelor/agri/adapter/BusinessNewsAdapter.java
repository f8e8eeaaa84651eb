/*
 * Feeds a list view with news rows, one per NewsItem, each showing the title, a time to the
 * minute, a title color for read state and an optional image marker after the title. getView
 * reuses recycled rows through the ViewHolder stored in each row's tag. On every bind it asks the
 * NewsDbHelper created in the constructor for the item's read status.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.model.NewsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BusinessNewsAdapter extends BaseAdapter{
	private List<NewsItem> items;
	private LayoutInflater inflater;
	/**
	 * Both formats use the device's default time zone and locale. getView formats with the full
	 * pattern and parses the result again, so the short pattern can drop the seconds.
	 */
	private SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat shortTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Context context;
	private NewsDbHelper helper;
	public BusinessNewsAdapter(android.support.v4.app.FragmentActivity context,List<NewsItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		helper = new NewsDbHelper(context);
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
		// Row ids come from the items themselves, so two items with the same id report the same
		// row id.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.item_business_news, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeTextView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(items.get(position).getTitle());
		// time is stored in seconds
		String fullTime = fullTimeFormat.format(new Date(items.get(position).getTime() * 1000l));
		// getTime() is taken as seconds, and the long literal 1000 turns it into milliseconds in
		// long arithmetic. The text is then parsed and formatted again without seconds. If parsing
		// fails, the finally block still shows the full text with seconds.
		try {
			Date date = fullTimeFormat.parse(fullTime);
			fullTime = shortTimeFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {	
			holder.timeView.setText(fullTime);
		}
		// A status of "0" from the helper gives the darker title color, and any other result, null
		// included, gives the lighter one. Both branches set a color, so a recycled row never
		// keeps the previous item's color.
		if("0".equals(this.helper.getReadStatus(11, items.get(position).getId() + ""))){
			holder.titleView.setTextColor(Color.parseColor("#393939"));
		}else{
			holder.titleView.setTextColor(Color.parseColor("#7e7e7e"));
		}
		// The flag "0" clears the drawable so recycled rows lose an old marker. Otherwise the
		// drawable gets explicit bounds, because setCompoundDrawables draws only drawables whose
		// bounds are already set.
		if ("0".equals(items.get(position).getImageFlag())) {
			holder.titleView.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.ic_nav_image);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.titleView.setCompoundDrawables(null, null, drawable, null);
		}
		return convertView;
	}
	public final class ViewHolder{
		public TextView titleView;
		public TextView timeView;
	}
}
