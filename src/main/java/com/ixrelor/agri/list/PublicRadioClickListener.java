package com.ixrelor.agri.list;

import android.view.View;

/** The public messages button: shows the public page (page 1). */
class PublicRadioClickListener implements View.OnClickListener {
	private final NotificationListActivity act;

	PublicRadioClickListener(NotificationListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.slidePager.setCurrentItem(1, true);
	}
}
