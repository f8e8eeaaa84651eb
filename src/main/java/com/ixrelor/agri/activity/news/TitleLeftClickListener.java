package com.ixrelor.agri.activity.news;

import android.view.View;

/** Title bar back image of ChoiceNewsListActivity: closes the screen. */
class TitleLeftClickListener implements View.OnClickListener {
	private final ChoiceNewsListActivity act;

	TitleLeftClickListener(ChoiceNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
	}
}
