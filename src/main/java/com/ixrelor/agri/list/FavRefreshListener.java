package com.ixrelor.agri.list;

/** Pull-to-refresh of the favourite channel's news: loads page 1 again. */
class FavRefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final FavChannelListActivity act;

	FavRefreshListener(FavChannelListActivity act) {
		this.act = act;
	}

	@Override
	public void onRefresh() {
		new FavLoadTask(act).execute(FavLoadTask.params(act, 1));
	}
}
