/*
 * Refills the favourite channel list from a server reply delivered on the main thread, where the
 * adapter reads the same list.
 */
package com.ixrelor.agri;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONArray;

/** Reply of the favourite channel list (collect.ashx type 11, {"Info": [channel, ...]}): refills the list in place. */
@SuppressWarnings("unchecked")
class FavChannelLoadHandler extends Handler {
	private final FavChannelActivity act;

	FavChannelLoadHandler(FavChannelActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any what other than 1 is a failed request, and the current rows stay as they are.
		if (msg.what != 1) {
			Toast.makeText(act, "收藏的频道加载失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray info = InfoReply.array((String) msg.obj);
		act.items.clear();
		// Only JSON objects are kept; any other entry is skipped.
		for (int i = 0; i < info.length(); i++) {
			if (info.optJSONObject(i) != null) {
				act.items.add(info.optJSONObject(i));
			}
		}
		act.adapter.notifyDataSetChanged();
		if (act.items.isEmpty()) {
			Toast.makeText(act, "您还没有收藏的频道", Toast.LENGTH_SHORT).show();
		}
	}
}
