package com.ixrelor.agri;

import android.widget.CompoundButton;

import com.ixrelor.agri.list.HistoryAdapter;

import java.util.ArrayList;

/**
 * The delete box: checked, the rows show check boxes for choosing (into favItems); unchecked again,
 * every chosen channel is removed from the favourites (collect.ashx type 4) and the rows lose their boxes.
 */
@SuppressWarnings("unchecked")
class FavChannelDeleteCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final FavChannelActivity act;

	FavChannelDeleteCheckedListener(FavChannelActivity act) {
		this.act = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (isChecked) {
			act.favItems.clear();
			act.adapter.setSelectedItems(act.favItems);
			return;
		}
		for (Object item : new ArrayList(act.favItems)) {
			act.addFavChannel(HistoryAdapter.field(item, "classid"), act.favItems);
		}
		act.adapter.notifyDataSetChanged();
	}
}
