/*
 * Supplies a ViewPager with pages taken from a list of prebuilt views, mapping any position onto
 * that list by modulo so positions past its size repeat the same views. Views are reused rather
 * than created, so instantiateItem detaches a view from any old parent before adding it. setViews
 * swaps the list and, through getItemPosition, makes the pager rebuild every page.
 */
package com.ixrelor.agri.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.LinkedList;

/**
 * ClassName: 轮播效果Adapter
 */
public class ViewPagerAdapter2 extends PagerAdapter {

    private LinkedList<View> views;

    public ViewPagerAdapter2(LinkedList<View> views) {
        this.views = views;
    }

    // number of pages
    @Override
    public int getCount() {

        return views.size();
    }

    // whether the page view is the given key object
    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, which tells the pager the page is gone so it destroys
        // it and instantiates it again.
        return -2;// 当调用notifyDataSetChanged()时，每个item都会刷新一遍

    }

    // removes the page view from the pager
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    // adds the page view for a position, wrapping around the list
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // An empty list yields null and nothing is added to the container.
        if (views.size() < 1)
            return null;
        else {
            // Java's % keeps the sign of the left operand: position 7 with 3 views gives 1, while
            // -1 gives -1, which the next step moves to 3 + (-1) = 2.
            int p = position % views.size();
            if (p < 0) {
                p = views.size() + p;
            }
            view = views.get(p);
            // A view can have only one parent and addView throws if it already has one, so it is
            // first removed from where it sits, which can be this same container.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }

            container.addView(view);

        }
        return view;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Both update hooks only call the superclass.
        super.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    public void setViews(LinkedList<View> views) {
        this.views = views;
        notifyDataSetChanged();
    }
}
