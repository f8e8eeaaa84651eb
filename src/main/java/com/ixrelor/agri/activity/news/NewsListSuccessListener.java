package com.ixrelor.agri.activity.news;

import com.android.volley.Response;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.model.News;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the news list of ChoiceNewsListActivity: the first page (pageNo null) replaces
 * newsItems, a later one is appended; a page under 20 ends load-more; nothing at all shows error 4.
 */
class NewsListSuccessListener implements Response.Listener<String> {
	private final ChoiceNewsListActivity act;
	private final String pageNo;

	NewsListSuccessListener(ChoiceNewsListActivity act, String pageNo) {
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
				act.loadMoreContainer.loadMoreFinish(act.newsItems.isEmpty(), false);
				return;
			}
			if (pageNo == null) {
				act.newsItems.clear();
			}
			JSONArray array = object.optJSONArray("info");
			int count = array == null ? 0 : array.length();
			for (int i = 0; i < count; i++) {
				JSONObject json = array.getJSONObject(i);
				News news = new News();
				news.setTitle(json.optString("title"));
				news.setNewsKey(json.optInt("newskey"));
				news.setClassId(json.optInt("class_id"));
				news.setSccid(json.optInt("sccid"));
				news.setSiteId(json.optInt("site_id"));
				news.setPubTime(json.optLong("pubtime"));
				act.newsItems.add(news);
			}
			act.newsAdapter.notifyDataSetChanged();
			act.loadMoreContainer.loadMoreFinish(act.newsItems.isEmpty(), count >= NewsListRequest.PAGE_SIZE);
			if (act.newsItems.isEmpty()) {
				act.showErrorLayout(act.findViewById(R.id.errorContainer), new ErrorRetryListener(act), 4);
			}
		} catch (Exception e) {
			act.showErrorLayout(act.findViewById(R.id.errorContainer), new ErrorRetryListener(act), 0);
		}
	}
}
