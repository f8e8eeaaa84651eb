package com.ixrelor.agri.activity.collect;

/** Back from a detail that changed the collection: reload it with an automatic pull to refresh. */
class CollectActivityResultRunnable implements Runnable {
	private final MyCollectActivity activity;

	CollectActivityResultRunnable(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.ptrContainer.autoRefresh(false);
	}
}
