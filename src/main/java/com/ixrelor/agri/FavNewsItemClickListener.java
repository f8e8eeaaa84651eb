package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.ixrelor.agri.list.HistoryAdapter;

import java.util.List;

/** A favourite news row: in delete mode it is chosen or unchosen; otherwise the article opens. */
@SuppressWarnings("unchecked")
class FavNewsItemClickListener implements AdapterView.OnItemClickListener {
	private final FavNewsActivity act;

	FavNewsItemClickListener(FavNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The next-page footer sits after the rows.
		if (position < 0 || position >= act.items.size()) {
			return;
		}
		Object item = act.items.get(position);
		if (choseForDelete(act.deleteCheckBox, act.favItems, item, act.adapter)) {
			return;
		}
		Intent intent = new Intent(act, InfoDetailActivity.class);
		intent.putExtra("id", HistoryAdapter.field(item, "id"));
		intent.putExtra("from_fav", true);
		act.startActivity(intent);
	}

	/** In delete mode (the box checked) the row's item is chosen or unchosen: true; otherwise false. */
	static boolean choseForDelete(CheckBox deleteBox, List chosen, Object item, BaseAdapter adapter) {
		if (!deleteBox.isChecked()) {
			return false;
		}
		if (!chosen.remove(item)) {
			chosen.add(item);
		}
		adapter.notifyDataSetChanged();
		return true;
	}
}
