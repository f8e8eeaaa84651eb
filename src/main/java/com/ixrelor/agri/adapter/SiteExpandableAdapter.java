/*
 * Backs an expandable list in which each ProductGroup is a header row whose single child row is a
 * grid with one tappable cell per item in the group. getChildView hands the recycled grid to
 * populateGrid, which rebuilds every cell. Each cell spans one, two or three columns according to
 * its measured text width, and the cell whose value equals selectedValue gets the checked
 * background. Tapping a cell packs its item into a Product and finishes the hosting activity with
 * that Product as the result, so context must be a NewPermissionActivity.
 */
package com.ixrelor.agri.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.NewPermissionActivity;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.model.ProductGroup;
import com.ixrelor.agri.model.ProductItem;
import com.ixrelor.agri.view.MyGridLayout;

import java.util.ArrayList;
import java.util.List;

public class SiteExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<ProductGroup> groups = new ArrayList<ProductGroup>();
	/**
	 * Compared as text with each item's value to choose between the checked and unchecked
	 * background.
	 */
	private String selectedValue = "";

	// 构造方法
	public SiteExpandableAdapter(Context context, List<ProductGroup> groups,
			String selectedValue) {
		this.context = context;
		this.groups = groups;
		this.selectedValue = selectedValue;
	}

	public List<ProductGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<ProductGroup> groups) {
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child row, the grid, whatever the number of items. An empty
		// group still gets an empty grid.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return groups.get(groupPosition).getName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Called with child position 0, this returns the group's first item, not the grid. It
		// throws if the group has no items.
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.site_list_item, null);
			holder = new GroupViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.site_title);
			holder.arrowView = (ImageView) convertView
					.findViewById(R.id.priceArrowI);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The arrow image follows the expanded state on every bind, so recycled headers match
		// their group.
		if (isExpanded) {
			holder.arrowView.setImageResource(R.drawable.ic_xiajiantou);
		} else {
			holder.arrowView.setImageResource(R.drawable.ic_youjiantou);
		}
		holder.titleView.setText(groups.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.news_child_item, null);
			holder = new ChildViewHolder();
			holder.grid = (MyGridLayout) convertView.findViewById(R.id.newsGrid);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// The grid is refilled on every bind because a recycled child row may still hold another
		// group's cells.
		populateGrid(holder.grid, groupPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable as a whole. Taps are handled by the listener on each cell.
		return false;
	}

	class GroupViewHolder {
		TextView titleView;
		ImageView arrowView;
	}

	class ChildViewHolder {
		MyGridLayout grid;
	}

	private void populateGrid(MyGridLayout gridLayout, final int groupPosition) {
		// Removing the old cells first keeps a recycled grid from gaining a second set.
		gridLayout.removeAllViews();
		ViewGroup.LayoutParams layoutParams;
		// Available width is element 1 of the array ScreenUtil returns, minus 60 dp. Integer
		// division splits it into three equal columns, so 960 px leaves 320 px per column.
		int screenWidth = ScreenUtil.getScreenSize((NewPermissionActivity) context)[1]
				- DensityUtil.dip2px(context, 60.0F);
		// width of one grid column, three columns per row
		int screenWidthWithDivider = screenWidth / 3;
		for (int j = 0; j < groups.get(groupPosition).getItems().size(); j++) {
			// Concatenating with an empty string turns code and value into text, so a null becomes
			// the text "null".
			final String code = "" + groups.get(groupPosition).getItems().get(j).getCode();
			final String value = ""
					+ groups.get(groupPosition).getItems().get(j).getValue();
			final String name = groups.get(groupPosition).getItems().get(j).getName();
			TextView textView = new TextView(context);
			textView.setTextSize(16);
			textView.setTextColor(Color.parseColor("#666666"));
			textView.setSingleLine(true);
			textView.setClickable(false);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			layoutParams = new MyGridLayout.GridLayoutParams(
					DensityUtil.dip2px(context, 15.0F),
					DensityUtil.dip2px(context, 15.0F));
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER);
			if (value.equals(this.selectedValue)) {
				textView.setBackgroundResource(R.drawable.ic_bg_order_check_view);
			} else {

				textView.setBackgroundResource(R.drawable.ic_bg_order_uncheck_view);
			}
			textView.setText(groups.get(groupPosition).getItems().get(j).getName());
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// Measuring with UNSPECIFIED specs gives the width the text needs without any limit,
			// and that width sets how many columns the cell spans.
			textView.measure(widthSpec, heightSpec);
			int width = textView.getMeasuredWidth();
			// A cell narrower than one column takes one column. One to two columns wide takes two
			// columns plus one 15 dp gap, and anything wider takes all three plus two gaps. With
			// 320 px columns at density 2, a 400 px text becomes 640 + 30 = 670 px.
			if (width < screenWidthWithDivider) {
				textView.setWidth(screenWidthWithDivider);
			} else if (width >= screenWidthWithDivider
					&& width <= 2 * screenWidthWithDivider) {
				textView.setWidth(2 * screenWidthWithDivider
						+ dpToPx(15));
			} else {
				textView.setWidth(3 * screenWidthWithDivider
						+ 2 * dpToPx(15));
			}
			// code, value and name are final locals, so each cell's listener keeps its own item's
			// data. A tap closes the hosting activity with the chosen product as its result.
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Product product = new Product();
					product.setCode(code);
					product.setValue(value);
					product.setName(name);
					product.setMode(3);
					((NewPermissionActivity) context).setResult(Activity.RESULT_OK, new Intent().putExtra("product", product));
					((NewPermissionActivity) context).finish();
				}
			});
			gridLayout.addView(textView);
		}
	}

	public int dpToPx(int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// The cast truncates, so 15 dp at density 1.5 gives 22 px, not 23.
		int pixels = (int) (dp * density);
		return pixels;
	}
}
