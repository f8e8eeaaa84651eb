package com.ixrelor.agri.list;

import android.view.View;

import java.util.List;

/** The footer button of a message box page: loads page 1 when it is empty, else the next page. */
class RetryClickListener implements View.OnClickListener {
	private final NotificationListActivity act;
	private final PullToRefreshListView listView;

	RetryClickListener(NotificationListActivity act, PullToRefreshListView listView) {
		this.act = act;
		this.listView = listView;
	}

	@Override
	public void onClick(View v) {
		int index = act.pageViews.indexOf(listView);
		if (index >= 0) {
			List rows = (List) act.dataLists.get(index);
			new NotifyLoadTask(act).execute(NotifyLoadTask.params(index, ListSupport.nextPage(rows)));
		}
	}
}
