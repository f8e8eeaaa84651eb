/*
 * Backs an expandable list in which each group has a single child row, and that row lays out all
 * of the group's products as TextView cells in a MyGridLayout. Products are looked up in
 * childrenMap by the group's id. A cell gets the checked background when its name, cut at the
 * first "--", equals the trimmed text of the selected TextView. Clicking a cell dismisses the
 * popup if it is showing and reports the product to the listener.
 */
package com.ixrelor.agri.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.model.SiteGroup;
import com.ixrelor.agri.view.MyGridLayout;

import java.util.List;
import java.util.Map;

public class SiteExpandableAdapter2  extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<SiteGroup> groups;
	private Map<String,List<Product>> childrenMap;

	private Activity activity;
	public int selectedGroup = -1;
	public int selectedChild = -1;
	private TextView selectedView;
	private PopupWindow popup;
	private OnChildSelectListener listener;

	/**
	 * Each group id must be a key in childrenMap, since the list found under it is indexed without
	 * a null check.
	 */
	public Product findChild(int groupPosition, int childPosition){
		return childrenMap.get(groups.get(groupPosition).getId()).get(childPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return findChild(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();

			convertView = inflater.inflate(R.layout.news_child_item, null);
			holder.gridLayout = (MyGridLayout)convertView.findViewById(R.id.newsGrid);
			convertView.setTag(holder);
		}else {

			holder = (ChildViewHolder) convertView.getTag();
		}
		
		// The grid is cleared first because a recycled child view still holds the previous group's
		// cells.
		holder.gridLayout.removeAllViews();
		//动态根据数据生成TextView (一行固定为3个)
		int textItemWidth = (ScreenUtil.getScreenSize(activity)[1] - DensityUtil.dip2px(activity, 30+30))/3;
		// When the map is empty the grid stays empty; otherwise the current group's id must be
		// present in it.
		if (childrenMap.size()>0) {
			
			for (int i = 0; i < childrenMap.get(groups.get(groupPosition).getId()).size(); i++) {
				
				TextView textV = new TextView(activity);
				textV.setTextSize(16);
				textV.setTextColor(Color.parseColor("#666666"));
				textV.setSingleLine(true);
				textV.setClickable(false);
				textV.setEllipsize(TextUtils.TruncateAt.END);
				textV.setLayoutParams(new MyGridLayout.GridLayoutParams(DensityUtil.dip2px(activity, 15.0f),DensityUtil.dip2px(activity, 15.0f)));
				textV.setGravity(Gravity.CENTER);
				
				// Only the part before the first "--" is compared, while the cell shows the full
				// name, so a product named "A--B" is marked when the selected text is "A".
				if (selectedView.getText().toString().trim().equals(childrenMap.get(groups.get(groupPosition).getId()).get(i).getName().split("--")[0])) {
					
					// setBackground exists only from API 16, so older devices use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT > 15) {
						textV.setBackground(activity.getResources().getDrawable(R.drawable.ic_bg_order_check_view));
					}else {
						textV.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_bg_order_check_view));
					}
				}else {
					
					if (Build.VERSION.SDK_INT > 15) {
						textV.setBackground(activity.getResources().getDrawable(R.drawable.ic_bg_order_uncheck_view));
					}else {
						textV.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_bg_order_uncheck_view));
					}
				}
				textV.setText(childrenMap.get(groups.get(groupPosition).getId()).get(i).getName());
				textV.setTag(childrenMap.get(groups.get(groupPosition).getId()).get(i).getName());

				// Measuring with UNSPECIFIED gives the width the text wants with no limit, and
				// that width decides how many columns the cell spans.
				textV.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED)); 
				int item_Length = textV.getMeasuredWidth(); 

				// A cell spans one, two or three columns, plus one 15 dp gap for each extra
				// column. With a 300 px column and dip2px(15) of 45, a 250 px name gets 300, a 300
				// or 450 px name gets 645, and a 700 px name gets 990.
				if (item_Length < textItemWidth) {

					textV.setWidth(textItemWidth);
				}else if(textItemWidth <=  item_Length && item_Length <= textItemWidth *2){

					textV.setWidth(textItemWidth *2+DensityUtil.dip2px(activity, 15));
				}else{
					
					textV.setWidth(textItemWidth *3+DensityUtil.dip2px(activity, 15)*2);
				}


				// Captured per cell, so each listener reports its own product.
				final Product product = childrenMap.get(groups.get(groupPosition).getId()).get(i);
				textV.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
						
						if (listener != null) {
							listener.onChildSelected(product);
						}
					}
				});
				holder.gridLayout.addView(textV);
			}

		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group; that single row holds the whole product grid.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		
		if (convertView == null) {
			holder = new GroupViewHolder();

			convertView = inflater.inflate(R.layout.site_list_item, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.site_title);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.priceArrowI);

			convertView.setTag(holder);
		}else {

			holder = (GroupViewHolder)convertView.getTag();
		}

		// Title and arrow are filled only when groups is non-empty; the arrow image follows the
		// expanded state.
		if (groups.size() > 0) {

			holder.titleView.setText(groups.get(groupPosition).getName());

			if (isExpanded) {
				
				holder.arrowView.setImageResource(R.drawable.ic_xiajiantou);
			}else {
				holder.arrowView.setImageResource(R.drawable.ic_youjiantou);
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The TextView supplies the selected name used for highlighting, and the PopupWindow is closed
	 * on a product click when it is non-null and showing.
	 */
	public SiteExpandableAdapter2(Activity context, List<SiteGroup> list, Map<String, List<Product>> map, TextView view, PopupWindow pw, OnChildSelectListener listener){

		inflater = LayoutInflater.from(context);
		this.groups = list;
		this.childrenMap = map;
		this.activity = context;
		selectedView = view;
		this.popup = pw;
		this.listener = listener;
	}

	public interface OnChildSelectListener {
		public void onChildSelected(Product product);
	}
	
	public final class GroupViewHolder {
		public TextView titleView;
		public ImageView arrowView;
	}

	public final class ChildViewHolder {

		public MyGridLayout gridLayout;
	}

}
