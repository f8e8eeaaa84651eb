package com.ixrelor.agri.list;

/** Pull-to-refresh of a message box page: loads its page 1 again. */
class NotifyRefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final NotificationListActivity act;
	private final int index;

	NotifyRefreshListener(NotificationListActivity act, int index) {
		this.act = act;
		this.index = index;
	}

	@Override
	public void onRefresh() {
		new NotifyLoadTask(act).execute(NotifyLoadTask.params(index, 1));
	}
}
