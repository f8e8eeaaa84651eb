package com.ixrelor.agri;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/** "Done" of a page load: shows the rows, and the next-page button while the pages so far were full. */
class FavNewsLoadCompleteHandler extends Handler {
	/** News a page of collect.ashx type 10. */
	static final int PAGE_SIZE = 20;

	private final FavNewsActivity act;

	FavNewsLoadCompleteHandler(FavNewsActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		act.adapter.notifyDataSetChanged();
		boolean full = act.items.size() >= (act.pageNum + 1) * PAGE_SIZE;
		act.nextPageButton.setVisibility(full ? View.VISIBLE : View.INVISIBLE);
	}
}
