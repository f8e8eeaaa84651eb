package com.ixrelor.agri.activity.news;

import in.srain.cube.views.loadmore.LoadMoreContainer;

/** Load more of ChoiceNewsListActivity: asks for the page after the ones shown (20 a page). */
class LoadMoreHandler implements in.srain.cube.views.loadmore.LoadMoreHandler {
	private final ChoiceNewsListActivity act;

	LoadMoreHandler(ChoiceNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		act.loadNews(String.valueOf(act.newsItems.size() / NewsListRequest.PAGE_SIZE + 1));
	}
}
