package com.ixrelor.agri;

import android.view.View;

/** A tap on the slide hint hides it for good (HINT_PREFERENCE IS_DETAIL_HINT_VIEWED). */
class DetailHintClickListener implements View.OnClickListener {
	private final InfoDetailActivity act;

	DetailHintClickListener(InfoDetailActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);
		act.hintPreferences.edit().putBoolean("IS_DETAIL_HINT_VIEWED", true).commit();
	}
}
