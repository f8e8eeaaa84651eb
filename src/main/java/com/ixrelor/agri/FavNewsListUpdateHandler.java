package com.ixrelor.agri;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixrelor.agri.list.HistoryAdapter;
import com.ixrelor.util.DataStore;

import java.util.List;

/**
 * "Done" of a removal: the removed news (the given selection) leave the list and stop being marked
 * as collected for this account, and the selection empties.
 */
@SuppressWarnings("unchecked")
class FavNewsListUpdateHandler extends Handler {
	private final FavNewsActivity act;
	private final List list;

	FavNewsListUpdateHandler(FavNewsActivity act, List list) {
		super(Looper.getMainLooper());
		this.act = act;
		this.list = list;
	}

	@Override
	public void handleMessage(Message msg) {
		String account = act.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("userAccount", "").trim();
		DataStore store = new DataStore(act);
		for (Object item : list) {
			try {
				store.setCollected(Integer.parseInt(HistoryAdapter.field(item, "id").trim()), "5", account, false);
			} catch (NumberFormatException noId) {
				// nothing stored for it
			}
		}
		store.close();
		act.items.removeAll(list);
		list.clear();
		act.adapter.notifyDataSetChanged();
	}
}
