package com.ixrelor.agri.list;

import android.view.MotionEvent;
import android.view.View;

/** The loading cover of the catalogue product screen takes every touch while it is shown. */
class CatalogueTouchListener implements View.OnTouchListener {
	CatalogueTouchListener(CatalogueProductListActivity act) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
