/*
 * Shows news items as rows containing only a title, caching the title view in a ViewHolder stored
 * as the row's tag. setItems swaps the list reference and asks the list to redraw.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.NewsItem;

import java.util.List;

public class SurveyAdapter extends BaseAdapter{

    private List<NewsItem> items = null; 
    private Context context = null;
    private LayoutInflater inflater;
	
	public SurveyAdapter(Context context, List<NewsItem> list) {
		super();
		this.context = context;
		this.items = list;
		inflater = LayoutInflater.from(context);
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
		
		// A new row gets a holder attached as its tag and a recycled row reads it back, so every
		// convertView passed in must have been created by this method.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
		
			convertView = inflater.inflate(R.layout.item_survey, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.titleTV);
			
			convertView.setTag(holder);
		}else {
			
			holder = (ViewHolder)convertView.getTag();
		}

		holder.titleView.setText(items.get(position).getTitle());
		
		return convertView;
	}
	
	public void setItems(List<NewsItem> list){
		
		this.items = list;
		notifyDataSetChanged();
	}
	
	public final class ViewHolder {
		
		public TextView titleView;
	}

}
