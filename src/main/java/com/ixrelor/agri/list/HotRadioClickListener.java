package com.ixrelor.agri.list;

import android.view.View;

/** The hot messages button: shows the hot page (page 0). */
class HotRadioClickListener implements View.OnClickListener {
	private final NotificationListActivity act;

	HotRadioClickListener(NotificationListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.slidePager.setCurrentItem(0, true);
	}
}
