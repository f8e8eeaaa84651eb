package com.ixrelor.agri.list;

import android.view.View;

import com.ixrelor.agri.tabnav.MainTabActivity;

/** The menu button of a product tab: opens or closes the main screen's sliding menu. */
class PopMenuClickListener implements View.OnClickListener {
	private final ProductListActivity act;

	PopMenuClickListener(ProductListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		if (act.getParent() instanceof MainTabActivity) {
			((MainTabActivity) act.getParent()).slidingMenu.toggle(true);
		}
	}
}
