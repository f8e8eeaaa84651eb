package com.ixrelor.agri.list;

import java.util.List;

/** The catalogue product's channel pages, each a news list view built by CatalogueLoadTask. */
class CataloguePagerAdapter extends ViewsPagerAdapter {
	CataloguePagerAdapter(CatalogueProductListActivity act, List pageViews) {
		super(pageViews);
	}
}
