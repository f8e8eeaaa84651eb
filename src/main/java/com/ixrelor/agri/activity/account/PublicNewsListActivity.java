/*
 * Shows a pull-to-refresh list of news items that loads more pages automatically. onCreate wires
 * the list, the refresh container and the load-more container to helper handlers that each receive
 * this activity. A runnable posted 150 ms after setup starts the first load. Every load runs
 * through loadNews, which queues a network request or, when offline, shows the error layout.
 */
package com.ixrelor.agri.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.NewsListAdapter;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.entity.News;
import com.ixrelor.agri.view.CustomTitleBar;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PublicNewsListActivity extends BaseActivity {

	ListView newsListView = null;
	NewsListAdapter newsAdapter = null;
	/**
	 * Backing list shared with the adapter; loadNews clears it in place and hands the same
	 * instance back to the adapter.
	 */
	List<News> newsList = new ArrayList<News>();

	PtrFrameLayout ptrContainer = null;
	LoadMoreListViewContainer loadMoreContainer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_news);

		initViews();
	}

	private void initViews() {
		newsListView = (ListView) findViewById(R.id.list);
		newsAdapter = new NewsListAdapter(this, newsList);
		newsListView.setOnItemClickListener(new NewsItemClickListener(this));

		ptrContainer = (PtrFrameLayout) findViewById(R.id.pullRefreshContainer);
		// Keeps the refresh indicator visible for at least 1000 ms even when loading finishes
		// sooner.
		ptrContainer.setLoadingMinTime(1000);
		ptrContainer.setPtrHandler(new NewsRefreshHandler(this));
		ptrContainer.postDelayed(new NewsDelayedLoadRunnable(this), 150);

		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
		// 加载更多
		loadMoreContainer.useDefaultHeader();
		loadMoreContainer.setLoadMoreHandler(new NewsLoadMoreHandler(this));
		// 设置自动加载更多
		loadMoreContainer.setAutoLoadMore(true);

		newsListView.setAdapter(newsAdapter);

		((CustomTitleBar) findViewById(R.id.titleBar)).setTitleTextView("最新活动");
		((CustomTitleBar) findViewById(R.id.titleBar)).setLeftImageOnClickListener(new NewsBackClickListener(this));
	}

	/**
	 * A null lastId marks a fresh load: the list is emptied and the adapter updated first, so old
	 * items vanish even if the network check then fails. A non-null lastId keeps the current items
	 * and is passed to both the request and its response listener.
	 */
	final void loadNews(String lastId) {
		if (lastId == null) {
			newsList.clear();
			newsAdapter.setItems(newsList);
		}
		if (!NetworkUtil.isNetworkAvailable((Context) this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			// Ends the refresh animation here, since no request is sent on this path.
			ptrContainer.refreshComplete();
			showErrorLayout(findViewById(R.id.errorContainer),
					new NewsErrorRetryListener(this),
					3);
		} else {
			findViewById(R.id.errorContainer).setVisibility(View.GONE);

			NewsListRequest newsRequest = new NewsListRequest(this,
					1, "http://api.newsapp.example/agri/1/pushnewslist",
					new NewsResponseListener(this, lastId),
					new NewsErrorListener(this), lastId);
			((InitApp) getApplication()).addRequest(newsRequest);
		}
	}

}
