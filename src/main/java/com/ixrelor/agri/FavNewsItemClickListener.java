package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrelor.agri.list.HistoryAdapter;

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
		if (act.deleteCheckBox.isChecked()) {
			if (!act.favItems.remove(item)) {
				act.favItems.add(item);
			}
			act.adapter.notifyDataSetChanged();
			return;
		}
		Intent intent = new Intent(act, InfoDetailActivity.class);
		intent.putExtra("id", HistoryAdapter.field(item, "id"));
		intent.putExtra("from_fav", true);
		act.startActivity(intent);
	}
}
