/*
 * Turns one page of a business news search reply into rows for BusinessNewsSearchActivity. The
 * superclass gets the screen's refresh and load-more containers, result list and adapter. news
 * builds each row from a JSON object. shown switches between the error layout and the result list.
 * failed hands a server error to SearchErrorListener.
 */
package com.ixrelor.agri.activity.search;

import android.view.View;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.NewsPageListener;
import com.ixrelor.agri.model.News;

import org.json.JSONObject;

/**
 * Reply of a business news search: page "1" replaces the results, a later one is appended; a page
 * under 10 ends load-more; no result at all shows "没有相关搜索结果" (NewsPageListener).
 */
class SearchSuccessListener extends NewsPageListener {
	private static final int PAGE_SIZE = 10;
	private final BusinessNewsSearchActivity act;

	SearchSuccessListener(BusinessNewsSearchActivity act, String pageNo) {
		// The replace flag compares the literal to pageNo, so a null pageNo gives false and the
		// page is appended.
		super(act, act.pullRefreshContainer, act.loadMoreContainer, act.searchResults, act.searchAdapter,
				"1".equals(pageNo), PAGE_SIZE);
		this.act = act;
	}

	@Override
	protected News news(JSONObject json) {
		News news = new News();
		news.setTitle(json.optString("title"));
		news.setNewsKey(json.optInt("newskey"));
		// The row id reuses newskey, so id and news key always match.
		news.setId(json.optInt("newskey"));
		news.setPubTime(json.optLong("pubtime"));
		news.setInfoType(json.optInt("info_type"));
		news.setClassId(json.optInt("class_id"));
		news.setSccid(json.optInt("sccid"));
		String pics = json.optString("pics", "");
		// A "pics" value that is the text "null" is stored as an empty URL, as is a missing key
		// through the "" default.
		news.setPicUrl("null".equals(pics) ? "" : pics);
		return news;
	}

	@Override
	protected void shown(boolean empty) {
		// With nothing to show, the whole result list is hidden and the error layout is reused for
		// the no-result message.
		if (empty) {
			act.searchErrorLayout.setVisibility(View.VISIBLE);
			act.pullRefreshContainer.setVisibility(View.GONE);
			act.searchErrorImage.setImageResource(R.drawable.no_data_error);
			act.searchErrorDetail.setText("没有相关搜索结果");
			act.searchErrorText.setText("");
		} else {
			act.searchErrorLayout.setVisibility(View.GONE);
			act.pullRefreshContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void failed() {
		SearchErrorListener.showError(act, R.drawable.no_server_error, "服务器开小差,请稍后重试");
	}
}
