package com.ixrelor.agri.activity.found;

import android.view.View;
import android.widget.ExpandableListView;

/** The cart's groups stay expanded: a tap on a group header is taken and does nothing. */
class OrderGroupClickListener implements ExpandableListView.OnGroupClickListener {
	private final FoundAndOrderActivity activity;

	OrderGroupClickListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}
}
