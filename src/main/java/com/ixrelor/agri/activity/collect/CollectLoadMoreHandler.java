package com.ixrelor.agri.activity.collect;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

/** Loads the page after the last collected item (by its collection id). */
class CollectLoadMoreHandler implements LoadMoreHandler {
	private final MyCollectActivity activity;

	CollectLoadMoreHandler(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		if (!activity.collectList.isEmpty()) {
			activity.loadCollects("" + activity.collectList.get(activity.collectList.size() - 1).getId());
		}
	}
}
