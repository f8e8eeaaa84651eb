package com.ixrelor.agri.tabnav;

import android.view.View;
import android.widget.RadioButton;

import com.ixrelor.agri.R;

/** A tab's return button: from a product tab back to Home with the bar's highlights cleared; on Home it opens or closes the menu. */
class TopReturnClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	TopReturnClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		if (act.tabHost.getCurrentTab() == 0) {
			act.slidingMenu.toggle(true);
			return;
		}
		for (int i = 0; i < act.tabGroup.getChildCount(); i++) {
			act.tabGroup.getChildAt(i).setBackgroundResource(R.drawable.home_btn_bg);
		}
		act.tabHost.setCurrentTab(0);
		((RadioButton) act.tabGroup.findViewById(R.id.radio_button0)).setChecked(true);
	}
}
