package com.ixrelor.agri;

import android.view.View;

/** Title bar return button: closes the index list. */
class IndexListReturnClickListener implements View.OnClickListener {
	private final IndexListActivity act;

	IndexListReturnClickListener(IndexListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
	}
}
