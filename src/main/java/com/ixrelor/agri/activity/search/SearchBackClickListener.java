package com.ixrelor.agri.activity.search;

import android.view.View;

import com.ixrelor.agri.R;

/** Back image of BusinessNewsSearchActivity: leaves the screen to the right. */
class SearchBackClickListener implements View.OnClickListener {
	private final BusinessNewsSearchActivity act;

	SearchBackClickListener(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
		act.overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
	}
}
