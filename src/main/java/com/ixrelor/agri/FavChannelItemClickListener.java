package com.ixrelor.agri;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrelor.agri.list.FavChannelListActivity;
import com.ixrelor.agri.list.HistoryAdapter;

/**
 * A favourite channel row: in delete mode it is chosen or unchosen; otherwise its news list opens
 * (product, className, classid and the product id, as FavChannelListActivity reads them).
 */
@SuppressWarnings("unchecked")
class FavChannelItemClickListener implements AdapterView.OnItemClickListener {
	private final FavChannelActivity act;

	FavChannelItemClickListener(FavChannelActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= act.items.size()) {
			return;
		}
		Object item = act.items.get(position);
		if (FavNewsItemClickListener.choseForDelete(act.deleteCheckBox, act.favItems, item, act.adapter)) {
			return;
		}
		Intent intent = new Intent(act, FavChannelListActivity.class);
		intent.putExtra("product", HistoryAdapter.field(item, "product"));
		intent.putExtra("className", HistoryAdapter.field(item, "className", "classname", "name"));
		intent.putExtra("classid", HistoryAdapter.field(item, "classid"));
		int productId = 0;
		try {
			productId = Integer.parseInt(HistoryAdapter.field(item, "productid", "lbid1").trim());
		} catch (NumberFormatException none) {
			// no product id: the list asks with 0
		}
		intent.putExtra("productid", productId);
		act.startActivity(intent);
	}
}
