package com.ixrelor.agri;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/** "Done" of a removal: the removed channels (the given selection) leave the list, and the selection empties. */
@SuppressWarnings("unchecked")
class FavChannelListUpdateHandler extends Handler {
	private final FavChannelActivity act;
	private final List list;

	FavChannelListUpdateHandler(FavChannelActivity act, List list) {
		super(Looper.getMainLooper());
		this.act = act;
		this.list = list;
	}

	@Override
	public void handleMessage(Message msg) {
		act.items.removeAll(list);
		list.clear();
		act.adapter.notifyDataSetChanged();
	}
}
