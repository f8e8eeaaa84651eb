package com.ixrelor.agri.activity.news;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.NewsPageListener;
import com.ixrelor.agri.model.News;

import org.json.JSONObject;

/**
 * Reply of the news list of ChoiceNewsListActivity: the first page (pageNo null) replaces
 * newsItems, a later one is appended; a page under 20 ends load-more; nothing at all shows error 4
 * (NewsPageListener).
 */
class NewsListSuccessListener extends NewsPageListener {
	private final ChoiceNewsListActivity act;

	NewsListSuccessListener(ChoiceNewsListActivity act, String pageNo) {
		super(act, act.pullRefreshContainer, act.loadMoreContainer, act.newsItems, act.newsAdapter, pageNo == null,
				NewsListRequest.PAGE_SIZE);
		this.act = act;
	}

	@Override
	protected News news(JSONObject json) {
		News news = new News();
		news.setTitle(json.optString("title"));
		news.setNewsKey(json.optInt("newskey"));
		news.setClassId(json.optInt("class_id"));
		news.setSccid(json.optInt("sccid"));
		news.setSiteId(json.optInt("site_id"));
		news.setPubTime(json.optLong("pubtime"));
		return news;
	}

	@Override
	protected void shown(boolean empty) {
		if (empty) {
			act.showErrorLayout(act.findViewById(R.id.errorContainer), new ErrorRetryListener(act), 4);
		}
	}

	@Override
	protected void failed() {
		act.showErrorLayout(act.findViewById(R.id.errorContainer), new ErrorRetryListener(act), 0);
	}
}
