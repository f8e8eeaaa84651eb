package com.ixrelor.agri.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ixrelor.util.CollectTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The favourite button of a product tab: adds the shown channel to the user's favourite channels,
 * POST collect.ashx {username, classid, className, productid, product, type=2, siteid=5}, reply
 * {"result": 1 when done, "msg"}. Logged-out users are told to log in first.
 */
class FavClickListener implements View.OnClickListener {
	static final String COLLECT_URL = "http://wap.demo-info.example/channel/1.2.3/collect.ashx";

	private final ProductListActivity act;

	FavClickListener(ProductListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		String account = act.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("userAccount", "");
		if (account == null || account.trim().length() == 0) {
			Toast.makeText(act, "抱歉，只有登录后才能使用收藏功能，请您登录!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (act.currentTab == null || act.currentTab.getChannelId() == 0) {
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", account));
		params.add(new BasicNameValuePair("classid", String.valueOf(act.currentTab.getChannelId())));
		params.add(new BasicNameValuePair("className", act.currentTab.getName()));
		params.add(new BasicNameValuePair("productid", ListSupport.extra(act, "lbid1")));
		params.add(new BasicNameValuePair("product", act.getIntent().getStringExtra("name")));
		params.add(new BasicNameValuePair("type", "2"));
		params.add(new BasicNameValuePair("siteid", "5"));
		new CollectTask(act, COLLECT_URL, params, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String text = msg.what == 1 ? reply((String) msg.obj) : null;
				Toast.makeText(act, text != null ? text : "收藏失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}).execute();
	}

	/** The text for a collect reply: its "msg", or a plain confirmation; null when it was refused. */
	private static String reply(String body) {
		try {
			JSONObject json = new JSONObject(body.trim());
			String msg = json.optString("msg", "");
			if (!"1".equals(json.optString("result"))) {
				return msg.length() > 0 ? msg : null;
			}
			return msg.length() > 0 ? msg : "收藏成功";
		} catch (Exception e) {
			return "1".equals(body.trim()) ? "收藏成功" : null;
		}
	}
}
