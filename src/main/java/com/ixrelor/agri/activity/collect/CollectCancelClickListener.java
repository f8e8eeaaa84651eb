package com.ixrelor.agri.activity.collect;

import android.view.View;

import com.ixrelor.agri.R;

/** The left of the title bar: "取消" leaves edit mode, the back arrow closes the screen. */
class CollectCancelClickListener implements View.OnClickListener {
	private final MyCollectActivity activity;

	CollectCancelClickListener(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.editMode) {
			activity.toggleEditMode();
		} else {
			activity.finish();
			activity.overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
		}
	}
}
