package com.ixrelor.agri.activity.collect;

import android.view.View;

/** A tap on the error layout loads the collection again from the top. */
class CollectRetryListener implements View.OnClickListener {
	private final MyCollectActivity activity;

	CollectRetryListener(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadCollects(null);
	}
}
