/*
 * Lists items by name and, unless hideLikes is set, adds a like line built from each item's code.
 * hideLikes is fixed at construction, while setItems replaces the list and redraws.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.ItemInfo;

import java.util.List;

public class SurveyStartAdapter extends BaseAdapter{

    private List<ItemInfo> items = null; 
    private Context context = null;
    private boolean hideLikes;//是否隐藏点赞 true隐藏
    
	public SurveyStartAdapter(Context context, List<ItemInfo> list,boolean hideLikes) {
		super();
		this.context = context;
		this.items = list;
		this.hideLikes = hideLikes;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.survey_start_item, null);
		}
		
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		TextView likeTextView = (TextView) convertView.findViewById(R.id.likeTextView);
		
		titleTextView.setText(items.get(position).getName());
		// When hideLikes is true the like view is hidden; otherwise it shows a prefix meaning
		// "liked" followed by the item's code, so code 12 gives that prefix plus 12.
		if (hideLikes) {
			likeTextView.setVisibility(View.GONE);
		} else {
			likeTextView.setText("已赞" + items.get(position).getCode());
		}
		
		return convertView;
	}
	
	public void setItems(List<ItemInfo> items){
		this.items = items;
		notifyDataSetChanged();
	}

}
