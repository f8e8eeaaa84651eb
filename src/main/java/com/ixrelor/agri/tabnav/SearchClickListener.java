/*
 * A menu click handler: each click starts the search screen from the activity held since
 * construction, with no extras.
 */
package com.ixrelor.agri.tabnav;

import android.content.Intent;
import android.view.View;

import com.ixrelor.agri.SearchHotActivity;

/** Menu "search": opens the article search. */
class SearchClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	SearchClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.startActivity(new Intent(act, SearchHotActivity.class));
	}
}
