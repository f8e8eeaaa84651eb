package com.ixrelor.agri.tabnav;

import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/** The menu has been opened: the product slide hint has done its job, so it goes away for good (IS_PRODUCT_HINT_VIEWED). */
class ProductHintOpenListener implements SlidingMenu.OnRightOpenListener {
	private final MainTabActivity act;
	private final View productSlideHint;

	ProductHintOpenListener(MainTabActivity act, View productSlideHint) {
		this.act = act;
		this.productSlideHint = productSlideHint;
	}

	@Override
	public void onRightOpen() {
		productSlideHint.setVisibility(View.GONE);
		act.hintPrefs.edit().putBoolean("IS_PRODUCT_HINT_VIEWED", true).commit();
	}
}
