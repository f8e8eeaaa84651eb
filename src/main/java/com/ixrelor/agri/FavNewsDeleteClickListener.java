package com.ixrelor.agri;

import android.view.View;
import android.widget.CheckBox;

import com.ixrelor.agri.list.HistoryAdapter;

import java.util.ArrayList;

/**
 * The delete box (by click): once checked, the rows show check boxes for choosing (into favItems);
 * unchecked again, every chosen news is removed from the favourites (collect.ashx type 3).
 */
@SuppressWarnings("unchecked")
class FavNewsDeleteClickListener implements View.OnClickListener {
	private final FavNewsActivity act;

	FavNewsDeleteClickListener(FavNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		if (((CheckBox) v).isChecked()) {
			act.favItems.clear();
			act.adapter.setSelectedItems(act.favItems);
			return;
		}
		for (Object item : new ArrayList(act.favItems)) {
			act.addFavNews(HistoryAdapter.field(item, "id"), act.favItems);
		}
		act.adapter.notifyDataSetChanged();
	}
}
