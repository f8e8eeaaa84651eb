/*
 * Pull-to-refresh handler for ChoiceNewsListActivity. It decides when a pull may start, and on
 * refresh resets load-more before asking for page one.
 */
package com.ixrelor.agri.activity.news;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** Pull to refresh of ChoiceNewsListActivity: reopens load-more and loads the first page again. */
class PullRefreshHandler implements PtrHandler {
	private final ChoiceNewsListActivity act;

	PullRefreshHandler(ChoiceNewsListActivity act) {
		this.act = act;
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A pull may start only when newsListView, not the content view the frame passes, is at
		// its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, act.newsListView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Load-more is reset to "not empty, more to come", since a short page earlier may have
		// ended it.
		act.loadMoreContainer.loadMoreFinish(false, true);
		act.loadNews(null);
	}
}
