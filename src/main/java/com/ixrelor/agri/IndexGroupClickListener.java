package com.ixrelor.agri;

import android.view.View;
import android.widget.ExpandableListView;

/** A tap on an index group opens it and closes the others, or closes it when it is open. */
class IndexGroupClickListener implements ExpandableListView.OnGroupClickListener {
	private final IndexListActivity act;

	IndexGroupClickListener(IndexListActivity act) {
		this.act = act;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
		} else {
			for (int i = 0; i < act.adapter.getGroupCount(); i++) {
				if (i != groupPosition) {
					parent.collapseGroup(i);
				}
			}
			parent.expandGroup(groupPosition);
			parent.setSelectedGroup(groupPosition);
		}
		return true;
	}
}
