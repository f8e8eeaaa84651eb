package com.ixrelor.agri.list;

/** Reaching the end of the favourite channel's news loads the next page, while pages are full. */
class FavNextPageListener implements PullToRefreshListView.OnNextPageListener {
	private final FavChannelListActivity act;

	FavNextPageListener(FavChannelListActivity act) {
		this.act = act;
	}

	@Override
	public void onNextPage() {
		if (ListSupport.hasMore(act.items)) {
			new FavLoadTask(act).execute(FavLoadTask.params(act, ListSupport.nextPage(act.items)));
		}
	}
}
