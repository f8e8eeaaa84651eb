package com.ixrelor.agri.activity.search;

import android.view.View;

/** Tap on the business search box: back to the word suggestions. */
class SearchClickListener implements View.OnClickListener {
	private final BusinessNewsSearchActivity act;

	SearchClickListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		showSuggestions(act);
	}

	/** Shows the recent and hot words and the search button, hides the results. */
	static void showSuggestions(BusinessNewsSearchActivity act) {
		act.mainScrollView.setVisibility(View.VISIBLE);
		act.searchLabelView.setVisibility(View.VISIBLE);
		act.resultLayout.setVisibility(View.GONE);
	}
}
