package com.ixrelor.agri.activity;

import android.content.Context;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.model.News;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * A page of news ({code, msg, info: [...]}) as the latest-activities list (NewsListSuccessListener)
 * and the business news search (SearchSuccessListener) take it into their screen's list: the pull
 * to refresh ends; a code other than "0" toasts msg and ends load-more; else the first page
 * replaces the items and a later one is appended, a News per entry of info (news), the adapter
 * shows them, load-more goes on while a page is full (pageSize), and shown says what the screen
 * shows then. A reply that is no JSON, or anything failing on the way, goes to failed.
 */
public abstract class NewsPageListener implements Response.Listener<String> {
	private final Context context;
	private final PtrFrameLayout pullRefreshContainer;
	private final LoadMoreListViewContainer loadMoreContainer;
	private final List<News> items;
	private final BaseAdapter adapter;
	private final boolean firstPage;
	private final int pageSize;

	protected NewsPageListener(Context context, PtrFrameLayout pullRefreshContainer,
			LoadMoreListViewContainer loadMoreContainer, List<News> items, BaseAdapter adapter, boolean firstPage,
			int pageSize) {
		this.context = context;
		this.pullRefreshContainer = pullRefreshContainer;
		this.loadMoreContainer = loadMoreContainer;
		this.items = items;
		this.adapter = adapter;
		this.firstPage = firstPage;
		this.pageSize = pageSize;
	}

	/** The News of an entry of info. */
	protected abstract News news(JSONObject json);

	/** The page is in the list; empty when the list has nothing at all. */
	protected abstract void shown(boolean empty);

	/** The reply could not be read. */
	protected abstract void failed();

	@Override
	public void onResponse(String response) {
		pullRefreshContainer.refreshComplete();
		try {
			JSONObject object = new JSONObject(response);
			if (!"0".equals(object.optString("code"))) {
				ToastUtil.show(object.optString("msg"), context);
				loadMoreContainer.loadMoreFinish(items.isEmpty(), false);
				return;
			}
			if (firstPage) {
				items.clear();
			}
			JSONArray array = object.optJSONArray("info");
			int count = array == null ? 0 : array.length();
			for (int i = 0; i < count; i++) {
				items.add(news(array.getJSONObject(i)));
			}
			adapter.notifyDataSetChanged();
			loadMoreContainer.loadMoreFinish(items.isEmpty(), count >= pageSize);
			shown(items.isEmpty());
		} catch (Exception e) {
			failed();
		}
	}
}
