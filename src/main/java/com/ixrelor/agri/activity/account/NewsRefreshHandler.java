/*
 * Lets the pull-to-refresh frame start only while the news list can be pulled down from its top,
 * then reopens load-more and reloads the first page.
 */
package com.ixrelor.agri.activity.account;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** Pull to refresh: reopens load-more and loads the first page again. */
class NewsRefreshHandler implements PtrHandler {
	private final PublicNewsListActivity act;

	NewsRefreshHandler(PublicNewsListActivity act) {
		this.act = act;
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, act.newsListView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Reports more data as available, so a list whose paging had ended can page again after
		// the refresh.
		act.loadMoreContainer.loadMoreFinish(false, true);
		act.loadNews(null);
	}
}
