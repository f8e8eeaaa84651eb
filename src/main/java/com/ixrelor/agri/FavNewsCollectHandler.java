package com.ixrelor.agri;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Reply of a favourite news removal (CollectTask: what 1 with the reply, 0 when it failed): tells the
 * user. FavChannelCollectHandler is this one for the favourite channels.
 */
class FavNewsCollectHandler extends Handler {
	private final Context act;

	FavNewsCollectHandler(Context act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		String reply = (String) msg.obj;
		String text = msg.what == 1 && InfoReply.ok(reply) ? InfoReply.message(reply, "已取消收藏")
				: InfoReply.message(reply, "取消收藏失败，请稍后重试");
		Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
	}
}
