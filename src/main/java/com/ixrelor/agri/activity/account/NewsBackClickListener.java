package com.ixrelor.agri.activity.account;

import android.view.View;

import com.ixrelor.agri.R;

/** Title bar back image: leaves the screen to the right. */
class NewsBackClickListener implements View.OnClickListener {
	private final PublicNewsListActivity act;

	NewsBackClickListener(PublicNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
		act.overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
	}
}
