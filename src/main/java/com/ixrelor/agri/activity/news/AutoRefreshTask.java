package com.ixrelor.agri.activity.news;

/** Posted after onCreate: starts the refresh animation, whose handler makes the first load. */
class AutoRefreshTask implements Runnable {
	private final ChoiceNewsListActivity act;

	AutoRefreshTask(ChoiceNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void run() {
		act.pullRefreshContainer.autoRefresh(false);
	}
}
