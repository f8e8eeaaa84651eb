package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;

/**
 * The settings rows: favourites (dialog 4), search, text size (dialog 2), clear cache (dialog 3),
 * about, the account (log in, or the logout dialog 1 when logged in) and the push settings.
 */
class SettingClickListener implements View.OnClickListener {
	private final SettingActivity act;

	SettingClickListener(SettingActivity act) {
		this.act = act;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_return_btn) {
			act.finish();
		} else if (id == R.id.collectLayout) {
			act.showDialog(4);
		} else if (id == R.id.searchLayout) {
			act.startActivity(new Intent(act, SearchHotActivity.class));
		} else if (id == R.id.fontLayout) {
			act.showDialog(2);
		} else if (id == R.id.cacheLayout) {
			act.showDialog(3);
		} else if (id == R.id.aboutLayout) {
			act.startActivity(new Intent(act, AboutChem99Activity.class));
		} else if (id == R.id.accountLayout) {
			if (act.getAccount() == null || act.getAccount().equals("")) {
				act.startActivity(new Intent(act, LoginActivity.class));
			} else {
				act.showDialog(1);
			}
		} else if (id == R.id.pushMsgLayout) {
			act.startActivity(new Intent(act, NotificationSettingsActivity.class));
		}
	}
}
