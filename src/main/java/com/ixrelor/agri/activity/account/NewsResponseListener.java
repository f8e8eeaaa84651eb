/*
 * Parses a push news page into PublicNewsListActivity's shared newsList, adapter and load-more
 * container. The lastId given to the constructor must match the request's lastId, since null is
 * what makes this page replace the list rather than add to it.
 */
package com.ixrelor.agri.activity.account;

import android.content.Intent;
import android.view.View;

import com.android.volley.Response;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.entity.News;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the push news list: a fresh load (lastId null) replaces newsList, a later page is
 * appended; a page under 20 ends load-more; an empty first page shows error 4; 1011/1012 asks to
 * log in again.
 */
class NewsResponseListener implements Response.Listener<String> {
	private static final int PAGE_SIZE = 20;
	private final PublicNewsListActivity act;
	private final String lastId;

	NewsResponseListener(PublicNewsListActivity act, String lastId) {
		this.act = act;
		this.lastId = lastId;
	}

	@Override
	public void onResponse(String response) {
		// Runs first, so the spinner stops whatever the reply holds, an unreadable reply included.
		act.ptrContainer.refreshComplete();
		try {
			JSONObject object = new JSONObject(response);
			String code = object.optString("code");
			if ("0".equals(code)) {
				if (lastId == null) {
					act.newsList.clear();
				}
				JSONArray array = object.optJSONArray("info");
				// A missing info array counts as an empty page.
				int count = array == null ? 0 : array.length();
				for (int i = 0; i < count; i++) {
					JSONObject json = array.getJSONObject(i);
					News news = new News();
					// Missing fields read as "" or 0 rather than failing the whole page.
					news.setTitle(json.optString("title"));
					news.setNewsKey(json.optInt("newskey"));
					news.setPushTime(json.optLong("push_time"));
					news.setPubTime(json.optLong("pubtime"));
					act.newsList.add(news);
				}
				// The whole list is handed to the adapter again after each page.
				act.newsAdapter.setItems(act.newsList);
				// More pages are expected only after a full page, e.g. 20 entries keep load-more
				// open and 7 end it.
				act.loadMoreContainer.loadMoreFinish(act.newsList.isEmpty(), count >= PAGE_SIZE);
				if (act.newsList.isEmpty()) {
					// No retry listener is passed here, so the empty state stays until a pull
					// refresh.
					act.showErrorLayout(act.findViewById(R.id.errorContainer), null, 4);
				}
			} else if ("1011".equals(code) || "1012".equals(code)) {
				// The stored user is cleared before the dialog appears, so it stays cleared even
				// when the user declines.
				act.clearUserCache(act);
				InitApp.showConfirmDialogWithNegative(act, object.optString("msg"), "重新登录", "取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();
								act.startActivity(new Intent(act, LoginActivity.class));
								act.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();
								// Cancel also closes the news screen.
								act.finish();
							}
						});
			} else {
				ToastUtil.show(object.optString("msg"), act);
			}
		} catch (Exception e) {
			// Any parse failure, a non-JSON reply included, shows error 0, and a tap on it reloads
			// the first page.
			act.showErrorLayout(act.findViewById(R.id.errorContainer), new NewsErrorRetryListener(act), 0);
		}
	}
}
