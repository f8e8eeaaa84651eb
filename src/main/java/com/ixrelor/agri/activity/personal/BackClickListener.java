package com.ixrelor.agri.activity.personal;

import android.view.View;

/** The title bar's back arrow: closes the personal centre. */
class BackClickListener implements View.OnClickListener {
	private final PersonalActivity activity;

	BackClickListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
