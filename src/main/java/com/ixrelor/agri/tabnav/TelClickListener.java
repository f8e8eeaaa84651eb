package com.ixrelor.agri.tabnav;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Menu "service phone": opens the dialer with the stored service number (400-000-0000 when none is stored). */
class TelClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	TelClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		String number = act.telServiceNumber == null || act.telServiceNumber.trim().length() == 0
				? "400-000-0000" : act.telServiceNumber.trim();
		act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
