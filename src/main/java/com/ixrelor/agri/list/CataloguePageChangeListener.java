package com.ixrelor.agri.list;

import android.support.v4.view.ViewPager;

/** A catalogue channel page comes into view: its radio is checked and scrolled to, and it loads if empty. */
class CataloguePageChangeListener implements ViewPager.OnPageChangeListener {
	private final CatalogueProductListActivity act;

	CataloguePageChangeListener(CatalogueProductListActivity act) {
		this.act = act;
	}

	@Override
	public void onPageSelected(int position) {
		ChannelNewsPage.select(act.tabGroup, act.topScrollView, act.pageViews, position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
