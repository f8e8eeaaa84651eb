package com.ixrelor.agri.tabnav;

import android.content.Intent;
import android.view.View;

import com.ixrelor.agri.SettingActivity;

/** Menu "settings": opens the settings screen of this version. */
class SettingsClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	SettingsClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.startActivity(new Intent(act, SettingActivity.class));
	}
}
