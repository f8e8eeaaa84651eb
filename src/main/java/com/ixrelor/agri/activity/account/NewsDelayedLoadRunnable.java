package com.ixrelor.agri.activity.account;

/** Posted after onCreate: starts the refresh animation, whose handler makes the first load. */
class NewsDelayedLoadRunnable implements Runnable {
	private final PublicNewsListActivity act;

	NewsDelayedLoadRunnable(PublicNewsListActivity act) {
		this.act = act;
	}

	@Override
	public void run() {
		act.ptrContainer.autoRefresh(false);
	}
}
