package com.ixrelor.agri.activity.collect;

import android.view.View;

/** "编辑" enters edit mode; "删除(n)" cancels the n selected collections. */
class CollectEditClickListener implements View.OnClickListener {
	private final MyCollectActivity activity;

	CollectEditClickListener(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.editMode) {
			activity.toggleEditMode();
		} else if (!activity.selectedItems.isEmpty()) {
			activity.cancelCollect();
		}
	}
}
