/*
 * Adapts a list of menu items into rows that show each item's name, with at most one row
 * highlighted. The highlight comes from the public selectedPosition field, which getView reads on
 * every bind, so a change appears only once the rows are bound again.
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
import com.ixrelor.agri.model.MenuItem;

import java.util.ArrayList;

public class PointMenuAdapter extends BaseAdapter{
	
	private ArrayList<MenuItem> items;
	private Context context;
	/**
	 * -1 means no row is highlighted, and any value that matches no position has the same effect.
	 */
	public int selectedPosition = -1;	
	
	public PointMenuAdapter(ArrayList<MenuItem> items, Context context){
		this.items = items;
		this.context = context;
	}

	/**
	 * Returns the stored position unchanged, so setSelectedPosition(2) returns 2. It does not
	 * refresh the list itself.
	 */
	public int setSelectedPosition(int position){
		this.selectedPosition = position;
		return selectedPosition;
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
		ViewHolder holder;
		if(null == convertView){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.point_menu_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.nameView = (TextView)convertView.findViewById(R.id.item_name);
		}else{
			holder = (ViewHolder)(convertView.getTag());
		}
		holder.nameView.setText(items.get(position).getName());
		
		// Every branch sets both the background and the text color, so a recycled row drops the
		// previous highlight.
		if(selectedPosition == -1){//TODO 将颜色值放到color之中
			convertView.setBackgroundColor(Color.parseColor("#D6D5D3"));
			holder.nameView.setTextColor(Color.parseColor("#000000"));
		}else{
			if(position == selectedPosition){//TODO 将颜色值放到color之中
				convertView.setBackgroundColor(Color.parseColor("#5F6681"));
				holder.nameView.setTextColor(Color.parseColor("#ffffff"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#D6D5D3"));
				holder.nameView.setTextColor(Color.parseColor("#000000"));
			}

		}
		return convertView;
	}	
	
	static class ViewHolder{
		private TextView nameView;
	}
}
