package com.ixrelor.agri.list;

import java.util.List;

/** The product's channel pages, each a news list view built by ProductInitTask. */
class ProductPagerAdapter extends ViewsPagerAdapter {
	ProductPagerAdapter(ProductListActivity act, List pageViews) {
		super(pageViews);
	}
}
