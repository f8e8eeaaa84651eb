package com.ixrelor.agri.list;

import android.view.View;

/** The return button of the catalogue product screen: closes it. */
class CatalogueBackClickListener implements View.OnClickListener {
	private final CatalogueProductListActivity act;

	CatalogueBackClickListener(CatalogueProductListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
	}
}
