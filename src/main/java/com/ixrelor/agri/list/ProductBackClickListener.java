package com.ixrelor.agri.list;

import android.view.View;
import android.widget.RadioButton;

import com.ixrelor.agri.R;
import com.ixrelor.agri.tabnav.MainTabActivity;

/** The return button of a product tab: back to the Home tab with the bar's highlights cleared (or close, outside the tabs). */
class ProductBackClickListener implements View.OnClickListener {
	private final ProductListActivity act;

	ProductBackClickListener(ProductListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		if (!(act.getParent() instanceof MainTabActivity)) {
			act.finish();
			return;
		}
		MainTabActivity parent = (MainTabActivity) act.getParent();
		for (int i = 0; i < parent.tabGroup.getChildCount(); i++) {
			parent.tabGroup.getChildAt(i).setBackgroundResource(R.drawable.home_btn_bg);
		}
		parent.tabHost.setCurrentTab(0);
		((RadioButton) parent.tabGroup.findViewById(R.id.radio_button0)).setChecked(true);
	}
}
