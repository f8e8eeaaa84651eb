package com.ixrelor.agri.activity.collect;

/** The first load, posted once the screen is laid out: an automatic pull to refresh. */
class CollectDelayedLoadRunnable implements Runnable {
	private final MyCollectActivity activity;

	CollectDelayedLoadRunnable(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.ptrContainer.autoRefresh(false);
	}
}
