package com.ixrelor.agri.activity.search;

import android.view.View;

/** Focus on the business search box: back to the word suggestions. */
class SearchFocusListener implements View.OnFocusChangeListener {
	private final BusinessNewsSearchActivity act;

	SearchFocusListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			SearchClickListener.showSuggestions(act);
		}
	}
}
