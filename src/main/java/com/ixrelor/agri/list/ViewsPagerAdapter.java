/*
 * Hands a fixed list of prebuilt page views to a ViewPager. The page count follows the list's
 * current size, a page is attached when it is asked for and detached when it is destroyed, and
 * each view is its own key, matched by identity.
 */
package com.ixrelor.agri.list;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Pages that are ready-made views, in the order of the list (which may grow later). */
class ViewsPagerAdapter extends PagerAdapter {
	private final List pageViews;

	ViewsPagerAdapter(List pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = (View) pageViews.get(position);
		// The parent check stops a view that is still attached from being added again, which
		// ViewGroup.addView refuses with an exception.
		if (page.getParent() == null) {
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
