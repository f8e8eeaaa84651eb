/*
 * Shows video search results with content text, time, area and an optional picture loaded through
 * Picasso. After layout, content longer than three lines is cut and a "more" view is shown.
 * Clicking it records the row position in expandedStates and redraws, so that row then keeps its
 * full text.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.VideoItem;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频搜索结果适配器
 */
public class SearchVideoAdapter extends BaseAdapter{

    private List<VideoItem> items = null; 
    private Context context = null;
    private LayoutInflater inflater;
    /**
     * Keyed by list position; only the presence of a key is checked, and keys are never removed.
     */
    private Map<Integer,Boolean> expandedStates = new HashMap<Integer,Boolean>();
	
	public SearchVideoAdapter(Context context, List<VideoItem> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
		
			convertView = inflater.inflate(R.layout.item_search_video, null);
			holder.contentView = (TextView)convertView.findViewById(R.id.contentTV);
			holder.moreView = (TextView)convertView.findViewById(R.id.moreTV);
			holder.timeView = (TextView)convertView.findViewById(R.id.timeTV);
			holder.areaView = (TextView)convertView.findViewById(R.id.areaTV);
			holder.pictureView = (ImageView)convertView.findViewById(R.id.pictureIV);
			
			convertView.setTag(holder);
		}else {
			
			holder = (ViewHolder)convertView.getTag();
		}

		holder.contentView.setText(items.get(position).getContent());
		
		holder.timeView.setText(items.get(position).getTime());
		
		holder.areaView.setText("地区:"+items.get( position).getArea());
		
		// An empty or null URL cancels any pending load on the reused ImageView and clears it, so
		// a recycled row neither keeps nor later receives another item's picture.
		if (!TextUtils.isEmpty(items.get(position).getImageUrl())) {
			
			Picasso.with(context)
			.load(items.get(position).getImageUrl())
			.placeholder(R.drawable.pic_tolerate)
			.into(holder.pictureView);
		} else {
			Picasso.with(context).cancelRequest(holder.pictureView);
			holder.pictureView.setImageDrawable(null);
		}
		
		// 超过3行时截断并显示"更多"，已展开的条目不再截断
		holder.contentView.post(new Runnable() {
			
			@Override
			public void run() {
				
				// Runs after the view has been laid out, which is when getLineCount and getLayout
				// are available. The full text was set again above, so an expanded row only needs
				// its more view hidden.
				if (expandedStates.containsKey(position)) {
					holder.moreView.setVisibility(View.GONE);
				}else {
					if (holder.contentView.getLineCount() > 3) {
						
			            // getLineEnd(2) is the character offset where the third line ends, and
			            // four characters are dropped to make room for the ellipsis; if that line
			            // ends at 60, the row shows the first 56 characters plus "...".
			            int pos = holder.contentView.getLayout().getLineEnd(2);
			            String ss = holder.contentView.getText().subSequence(0, (pos - 4)) + "...";
			            holder.contentView.setText(ss);
			            
			            holder.moreView.setVisibility(View.VISIBLE);
					}else {
						
						holder.moreView.setVisibility(View.GONE);
					}
				}
				
			}
		});
		
		// The position travels in the tag, so the click handler reads the row this view is
		// currently bound to.
		holder.moreView.setTag(position);
		holder.moreView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				expandedStates.put((Integer)v.getTag(), true);
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	public final class ViewHolder {
		
		public TextView contentView;
		public TextView moreView;
		public TextView timeView;
		public TextView areaView;
		public ImageView pictureView;
	}

}
