/*
 * Makes an ExpandableListView report the full height of its rows instead of a scrollable window.
 * It also disables the fading edges and keeps a group-click flag beside the listener it installs.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 自定义的ExpandableListView
 */
public class NoScrollExpandableListView extends ExpandableListView {

	private static final String TAG = "CustomExpandableListView";
	/**
	 * 是否响应GroupClick
	 */
	protected boolean groupClickEnabled = true;

	public NoScrollExpandableListView(Context context) {
		super(context);
		// 取消ExpandableListView的FadingEdge
		setFadingEdgeLength(0);
	}

	public NoScrollExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 取消ExpandableListView的FadingEdge
		setFadingEdgeLength(0);
	}

	/**
	 * 设置OnGroupClickListener，并记录是否响应group的click事件
	 *
	 * @param onGroupClickListener
	 * @param enabled 是否响应onGroupClickListener
	 */
	public void setGroupClickListener(
			final OnGroupClickListener onGroupClickListener, boolean enabled) {
		groupClickEnabled = enabled;
		super.setOnGroupClickListener(onGroupClickListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 重新计算ExpandableListViews的高
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		// Replacing the height spec with AT_MOST and a very large size makes ListView measure and
		// add up every row. The size is shifted right by two because a MeasureSpec keeps its mode
		// in the top two bits.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
