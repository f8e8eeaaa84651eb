package com.ixrelor.agri;

import android.view.View;

/** Title bar return button: closes the about page. */
class AboutReturnClickListener implements View.OnClickListener {
	private final AboutChem99Activity act;

	AboutReturnClickListener(AboutChem99Activity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
	}
}
