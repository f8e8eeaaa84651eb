package com.ixrelor.agri.list;

import android.view.View;

/** The return button of the message box: closes the screen. */
class NotifyBackClickListener implements View.OnClickListener {
	private final NotificationListActivity act;

	NotifyBackClickListener(NotificationListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
	}
}
