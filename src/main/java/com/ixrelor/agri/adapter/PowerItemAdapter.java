/*
 * Lists PowerItem options as rows that show the name, a price prefixed with ¥, and a label that
 * appears only for some names. The Product passed in as filter decides whether the first row's
 * price button gets the invalid style. It is read on every bind, so it must not be null.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.PowerItem;
import com.ixrelor.agri.model.Product;

import java.util.List;

public class PowerItemAdapter extends BaseAdapter{
	
	private List<PowerItem> items;
	private Context context;
	private Product filter;
	
	public PowerItemAdapter(Context context,List<PowerItem> items,Product filter){
		this.items = items;
		this.context = context;
		this.filter = filter;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.news_power_item_list, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			holder.valueView = (TextView) convertView.findViewById(R.id.item_value);
			holder.labelView = (TextView) convertView.findViewById(R.id.item_label);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText(items.get(position).getName());
		// The label shows when the name contains the literal 试用. A null name would throw a
		// NullPointerException here.
		if(items.get(position).getName().contains("试用")){
			holder.labelView.setVisibility(View.VISIBLE);
		}else{
			holder.labelView.setVisibility(View.GONE);
		}
		// Only row 0, and only when the filter's status is 1, gets the invalid color and shape.
		// Every other case gets the normal pair, which also resets recycled rows.
		if((position == 0 && filter.getStatus()==1)){
			holder.valueView.setTextColor(context.getResources().getColor(R.color.title_line_color));
			holder.valueView.setBackgroundResource(R.drawable.news_order_btn_invalid_shape);
		}else{
			holder.valueView.setTextColor(context.getResources().getColor(R.color.news_price_text_color));
			holder.valueView.setBackgroundResource(R.drawable.news_order_btn_normal_shape);
		}
		// String concatenation turns the price into text, so a price of 30 shows as ¥30.
		holder.valueView.setText("¥" + items.get(position).getPrice());
		return convertView;
	}
	static class ViewHolder{
		private TextView nameView;
		private TextView valueView;
		private TextView labelView;
	}

}
