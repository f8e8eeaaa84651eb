package com.ixrelor.agri.list;

import android.view.View;
import android.widget.AdapterView;

/** A news row of the favourite channel opens its article (the list's header row is skipped by position). */
class FavItemClickListener implements AdapterView.OnItemClickListener {
	private final FavChannelListActivity act;

	FavItemClickListener(FavChannelListActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListSupport.openDetail(act, parent.getItemAtPosition(position));
	}
}
