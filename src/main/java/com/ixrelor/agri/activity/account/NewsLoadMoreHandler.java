package com.ixrelor.agri.activity.account;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

/** Load more: the next page starts after the push time of the last item shown. */
class NewsLoadMoreHandler implements LoadMoreHandler {
	private final PublicNewsListActivity act;

	NewsLoadMoreHandler(PublicNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		if (!act.newsList.isEmpty()) {
			act.loadNews(act.newsList.get(act.newsList.size() - 1).getPushTime() + "");
		}
	}
}
