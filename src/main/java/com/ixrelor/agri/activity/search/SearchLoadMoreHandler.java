package com.ixrelor.agri.activity.search;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

/** Load more of the business search results: the next page of the current word. */
class SearchLoadMoreHandler implements LoadMoreHandler {
	private final BusinessNewsSearchActivity act;

	SearchLoadMoreHandler(BusinessNewsSearchActivity act) {
		this.act = act;
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		act.pageNo++;
		SearchRequest.send(act, act.pageNo + "");
	}
}
