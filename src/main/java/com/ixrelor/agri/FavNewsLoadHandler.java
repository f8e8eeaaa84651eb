package com.ixrelor.agri;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONArray;

/** Reply of a page of favourite news (collect.ashx type 10, {"Info": [news, ...]}): appends the page. */
@SuppressWarnings("unchecked")
class FavNewsLoadHandler extends Handler {
	private final FavNewsActivity act;

	FavNewsLoadHandler(FavNewsActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1) {
			// The page is asked again by the next-page button.
			if (act.pageNum > 0) {
				act.pageNum--;
			}
			Toast.makeText(act, "收藏的资讯加载失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray info = InfoReply.array((String) msg.obj);
		for (int i = 0; i < info.length(); i++) {
			if (info.optJSONObject(i) != null) {
				act.items.add(info.optJSONObject(i));
			}
		}
		if (act.pageNum == 0 && act.items.isEmpty()) {
			Toast.makeText(act, "您还没有收藏的资讯", Toast.LENGTH_SHORT).show();
		}
	}
}
