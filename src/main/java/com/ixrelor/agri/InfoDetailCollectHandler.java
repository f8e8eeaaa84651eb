package com.ixrelor.agri;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ixrelor.util.DataStore;

/**
 * Reply of the favourite removal (collect.ashx type 3): on success the article stops being marked
 * collected for the account. Either way the user is told.
 */
class InfoDetailCollectHandler extends Handler {
	private final InfoDetailActivity act;

	InfoDetailCollectHandler(InfoDetailActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		String reply = (String) msg.obj;
		if (msg.what == 1 && InfoReply.ok(reply)) {
			String account = act.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("userAccount", "").trim();
			DataStore store = new DataStore(act);
			store.setCollected(act.articleInfo.getId(), "5", account, false);
			store.close();
			Toast.makeText(act, InfoReply.message(reply, "已取消收藏"), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(act, InfoReply.message(reply, "取消收藏失败，请稍后重试"), Toast.LENGTH_SHORT).show();
		}
	}
}
