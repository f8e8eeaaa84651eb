package com.ixrelor.agri.adapter;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**ViewPager的适配器
 */
public class ViewPagerAdapter extends android.support.v4.view.ae {

	private LinkedList<View> views;
	
	public ViewPagerAdapter(LinkedList<View> views) {
		
		this.views = views;
	}
	
	@Override
	public int b() {
		
		return views.size();
	}

	@Override
	public boolean a(View view, Object object) {
		
		// Each page object is the view itself, so comparing references is enough.
		return view == object;
	}

	@Override
	public int a(Object object) {
		
		// -2：每次刷新都重新创建页面
		return -2;
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public Object a(ViewGroup container, int position) {
		
		((ViewPager)container).addView(views.get(position));
		
		return views.get(position);
	}

	@Override
	public void a(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable a() {
		
		return null;
	}

	@Override
	public void a(ViewGroup container) {
		
		super.a(container);
	}

	@Override
	public void b(ViewGroup container) {
		
		super.b(container);
	}
	
}
