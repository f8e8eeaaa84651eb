package com.ixrelor.agri.activity.search;

import android.view.View;

import com.android.volley.Response;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.model.News;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of a business news search: page "1" replaces the results, a later one is appended; a page
 * under 10 ends load-more; no result at all shows "没有相关搜索结果".
 */
class SearchSuccessListener implements Response.Listener<String> {
	private static final int PAGE_SIZE = 10;
	private final BusinessNewsSearchActivity act;
	private final String pageNo;

	SearchSuccessListener(BusinessNewsSearchActivity act, String pageNo) {
		this.act = act;
		this.pageNo = pageNo;
	}

	@Override
	public void onResponse(String response) {
		act.pullRefreshContainer.refreshComplete();
		try {
			JSONObject object = new JSONObject(response);
			if (!"0".equals(object.optString("code"))) {
				ToastUtil.show(object.optString("msg"), act);
				act.loadMoreContainer.loadMoreFinish(act.searchResults.isEmpty(), false);
				return;
			}
			if ("1".equals(pageNo)) {
				act.searchResults.clear();
			}
			JSONArray array = object.optJSONArray("info");
			int count = array == null ? 0 : array.length();
			for (int i = 0; i < count; i++) {
				JSONObject json = array.getJSONObject(i);
				News news = new News();
				news.setTitle(json.optString("title"));
				news.setNewsKey(json.optInt("newskey"));
				news.setId(json.optInt("newskey"));
				news.setPubTime(json.optLong("pubtime"));
				news.setInfoType(json.optInt("info_type"));
				news.setClassId(json.optInt("class_id"));
				news.setSccid(json.optInt("sccid"));
				String pics = json.optString("pics", "");
				news.setPicUrl("null".equals(pics) ? "" : pics);
				act.searchResults.add(news);
			}
			act.searchAdapter.notifyDataSetChanged();
			act.loadMoreContainer.loadMoreFinish(act.searchResults.isEmpty(), count >= PAGE_SIZE);
			if (act.searchResults.isEmpty()) {
				act.searchErrorLayout.setVisibility(View.VISIBLE);
				act.pullRefreshContainer.setVisibility(View.GONE);
				act.searchErrorImage.setImageResource(R.drawable.no_data_error);
				act.searchErrorDetail.setText("没有相关搜索结果");
				act.searchErrorText.setText("");
			} else {
				act.searchErrorLayout.setVisibility(View.GONE);
				act.pullRefreshContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			SearchErrorListener.showError(act, R.drawable.no_server_error, "服务器开小差,请稍后重试");
		}
	}
}
