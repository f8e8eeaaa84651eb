/*
 * Connects the pull-to-refresh frame to the business search. A pull is allowed only when the
 * result list can scroll no further up. A refresh restarts paging at 1 before sending.
 */
package com.ixrelor.agri.activity.search;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** Pull to refresh of the business search results: the current word again from page 1. */
class PullRefreshSearchHandler implements PtrHandler {
	private final BusinessNewsSearchActivity act;

	PullRefreshSearchHandler(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, act.resultListView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		act.pageNo = 1;
		act.loadMoreContainer.loadMoreFinish(false, true);
		SearchRequest.send(act, "1");
	}
}
