/*
 * Turns one page reply of the collection list into News items, appends them to the screen's
 * collectList, and updates the load-more footer and the adapter. The refresh spinner ends first,
 * whatever the reply. The finally block runs for every outcome, so the footer and the list always
 * follow collectList.
 */
package com.ixrelor.agri.activity.collect;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixrelor.agri.R;
import com.ixrelor.agri.entity.News;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the collection: {code, msg, info: [{id (collection id), newskey, title, pubtime (s),
 * classid, sccid, infotype}]}. Code 0 appends the page (10 a page; a shorter one is the last);
 * an empty first page shows "您尚未收藏内容"; 1011/1012 forget the user; other codes show msg.
 */
class CollectResponseListener implements Response.Listener<String> {
	/**
	 * A full page of 10 lets load-more ask for another; a page of 7 tells the footer there is no
	 * more.
	 */
	private static final int PAGE_SIZE = 10;

	private final MyCollectActivity activity;

	CollectResponseListener(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		activity.ptrContainer.refreshComplete();
		List<News> page = new ArrayList<News>();
		try {
			JSONObject json = new JSONObject(response);
			String code = json.getString("code");
			if ("0".equals(code)) {
				JSONArray info = json.optJSONArray("info");
				for (int i = 0; info != null && i < info.length(); i++) {
					JSONObject j = info.getJSONObject(i);
					News news = new News();
					news.setId(j.optInt("id"));
					news.setNewsKey(j.optInt("newskey"));
					news.setTitle(j.optString("title"));
					news.setPubTime(j.optLong("pubtime"));
					news.setClassId(j.optInt("classid"));
					news.setSccid(j.optInt("sccid"));
					news.setInfoType(j.optInt("infotype"));
					page.add(news);
				}
				// Items are added after those already held, so each page follows the previous
				// ones.
				activity.collectList.addAll(page);
				// The check comes after appending, so the notice appears only when no items are
				// held at all, not when a later page is empty.
				if (activity.collectList.isEmpty()) {
					View container = activity.findViewById(R.id.errorContainer);
					container.setVisibility(View.VISIBLE);
					activity.showErrorLayout(container, null, 5);
				}
			} else if ("1011".equals(code) || "1012".equals(code)) {
				activity.clearUserCache(activity);
				Toast.makeText(activity, json.optString("msg", "登录已失效，请重新登录"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, json.optString("msg", "加载失败"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// page is still empty after an error code or an exception, so load-more stops; the
			// first argument tells the footer whether the list is empty.
			activity.loadMoreContainer.loadMoreFinish(activity.collectList.isEmpty(), page.size() >= PAGE_SIZE);
			activity.collectAdapter.setData(activity.collectList, activity.editMode, activity.selectedItems);
		}
	}
}
