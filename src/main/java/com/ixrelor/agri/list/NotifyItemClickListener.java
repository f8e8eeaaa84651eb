package com.ixrelor.agri.list;

import android.view.View;
import android.widget.AdapterView;

/** A message row opens its article; the row is looked up through the list, past its header. */
class NotifyItemClickListener implements AdapterView.OnItemClickListener {
	private final NotificationListActivity act;
	private final PullToRefreshListView listView;

	NotifyItemClickListener(NotificationListActivity act, PullToRefreshListView listView) {
		this.act = act;
		this.listView = listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListSupport.openDetail(act, listView.getItemAtPosition(position));
	}
}
