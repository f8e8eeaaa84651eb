package com.ixrelor.agri.activity.collect;

import android.view.View;

import com.ixrelor.agri.InitApp;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** Pull to refresh reloads the collection from the top; no pulling while editing. */
class CollectRefreshHandler extends PtrDefaultHandler {
	private final MyCollectActivity activity;

	CollectRefreshHandler(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return !activity.editMode && checkContentCanBePulledDown(frame, activity.listView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (activity.editMode) {
			frame.refreshComplete();
			return;
		}
		activity.loadCollects(null);
		// Without a user nothing is requested, so nothing would end the refresh.
		if (!((InitApp) activity.getApplication()).isLogin()) {
			frame.refreshComplete();
		}
	}
}
