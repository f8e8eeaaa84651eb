package com.ixrelor.agri.activity.search;

import android.view.KeyEvent;
import android.view.View;

/** Enter in the business search box searches, as the search button does. */
class SearchKeyListener implements View.OnKeyListener {
	private final BusinessNewsSearchActivity act;

	SearchKeyListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			act.onClick(act.searchLabelView);
		}
		return true;
	}
}
