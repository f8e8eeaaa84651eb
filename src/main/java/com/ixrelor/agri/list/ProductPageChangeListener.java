package com.ixrelor.agri.list;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixrelor.agri.tabnav.MainTabActivity;

/**
 * A product channel page comes into view: its radio is checked and scrolled to, it loads if
 * empty, the sliding menu may be pulled only from the last page, and a shown slide hint goes away.
 */
class ProductPageChangeListener implements ViewPager.OnPageChangeListener {
	private final ProductListActivity act;
	private final View hint;

	ProductPageChangeListener(ProductListActivity act, View hint) {
		this.act = act;
		this.hint = hint;
	}

	/** On the last page the menu may slide over the pager; on the others the pager keeps the swipe. */
	static void updateIgnoredViews(ProductListActivity act, int position) {
		if (!(act.getParent() instanceof MainTabActivity)) {
			return;
		}
		if (position == act.pageViews.size() - 1) {
			((MainTabActivity) act.getParent()).slidingMenu.removeIgnoredView(act.slidePager);
		} else {
			((MainTabActivity) act.getParent()).slidingMenu.addIgnoredView(act.slidePager);
		}
	}

	@Override
	public void onPageSelected(int position) {
		ChannelNewsPage.select(act.tabGroup, act.topScrollView, act.pageViews, position);
		updateIgnoredViews(act, position);
		if (hint != null && hint.getVisibility() == View.VISIBLE) {
			ProductHintTouchListener.hide(act, hint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
