/*
 * Lists strings as rows in the cart's time layout, each followed by the character for "year", and
 * caches the text view in a ViewHolder tag.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;

import java.util.ArrayList;
import java.util.List;

public class YearAdapter extends BaseAdapter{

	private List<String> items = new ArrayList<String>();
	
	private LayoutInflater inflater;
	
	private Context context;//上下文
	
	public YearAdapter(FragmentActivity c, List<String> data) {
		
		inflater = LayoutInflater.from(c);
		
		context = c;
		
		items = data;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
		
			convertView = inflater.inflate(R.layout.item_shoppingcat_timer, null);
			
			holder.timeView = (TextView)convertView.findViewById(R.id.timeTV);
			
			convertView.setTag(holder);
		}else {
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The string is shown unchanged apart from the year suffix, so an entry "3" displays as
		// "3年".
		holder.timeView.setText(items.get(position)+"年");
		
		return convertView;
	}
	
	public final class ViewHolder {
		
		public TextView timeView;
	}

}
