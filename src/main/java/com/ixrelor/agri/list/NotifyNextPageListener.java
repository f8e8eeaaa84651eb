package com.ixrelor.agri.list;

import java.util.List;

/** Reaching the end of a message box page loads its next page, while pages are full. */
class NotifyNextPageListener implements PullToRefreshListView.OnNextPageListener {
	private final NotificationListActivity act;
	private final int index;

	NotifyNextPageListener(NotificationListActivity act, int index) {
		this.act = act;
		this.index = index;
	}

	@Override
	public void onNextPage() {
		List rows = (List) act.dataLists.get(index);
		if (ListSupport.hasMore(rows)) {
			new NotifyLoadTask(act).execute(NotifyLoadTask.params(index, ListSupport.nextPage(rows)));
		}
	}
}
