package com.ixrelor.agri.tabnav;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrelor.agri.R;

/**
 * Menu "do not disturb": turns the push client's SETTINGS_DISTURB_ENABLED (client_preferences) on
 * or off and shows the switch in its new state.
 */
class DisturbToggleClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	DisturbToggleClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences prefs = act.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		boolean on = !prefs.getBoolean("SETTINGS_DISTURB_ENABLED", false);
		prefs.edit().putBoolean("SETTINGS_DISTURB_ENABLED", on).commit();
		if (v instanceof ImageView) {
			((ImageView) v).setImageResource(on ? R.drawable.old_a_disturb_on : R.drawable.old_a_disturb_off);
		}
		Toast.makeText(act, on ? "已开启免打扰" : "已关闭免打扰", Toast.LENGTH_SHORT).show();
	}
}
