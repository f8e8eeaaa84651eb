package com.ixrelor.agri.list;

import android.view.MotionEvent;
import android.view.View;

/** The loading cover of the product screen takes every touch while it is shown. */
class ProductTouchListener implements View.OnTouchListener {
	ProductTouchListener(ProductListActivity act) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
