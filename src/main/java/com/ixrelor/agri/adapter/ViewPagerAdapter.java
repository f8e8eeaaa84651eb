/*
 * Pages a ViewPager through a list of prebuilt views, where each page object is the view itself:
 * it is added to the pager when instantiated and removed when destroyed.
 */
package com.ixrelor.agri.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**ViewPager的适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

	private LinkedList<View> views;
	
	public ViewPagerAdapter(LinkedList<View> views) {
		
		this.views = views;
	}
	
	@Override
	public int getCount() {
		
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		return view == object;
	}

	/**
	 * -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged makes the pager drop its pages and
	 * call instantiateItem again.
	 */
	@Override
	public int getItemPosition(Object object) {
		
		// -2：每次刷新都重新创建页面
		return -2;
	}

	/**
	 * The view is removed by its position in the list, so the list must still hold that page's
	 * view at this index.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		((ViewPager)container).addView(views.get(position));
		
		return views.get(position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	/**
	 * No state is saved or restored; pages always come from the list.
	 */
	@Override
	public Parcelable saveState() {
		
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		
		super.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		
		super.finishUpdate(container);
	}
	
}
