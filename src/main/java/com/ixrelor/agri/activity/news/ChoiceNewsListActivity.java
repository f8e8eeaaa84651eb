/*
 * Shows a news list with pull-to-refresh and automatic load-more. initViews connects the list, its
 * adapter and the refresh and load-more containers to handler objects that are built with this
 * activity, and it posts an AutoRefreshTask to run 150 ms after setup. loadNews is where fetching
 * starts: without a network it shows the error container; with one, it queues a NewsListRequest on
 * the application's request queue, and the request's listeners carry the requested page.
 */
package com.ixrelor.agri.activity.news;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.adapter.NewsListAdapter;
import com.ixrelor.agri.model.News;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.view.CustomTitleBar;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新活动新闻列表界面
 * 
 */
public class ChoiceNewsListActivity extends BaseActivity {

	ListView newsListView = null;
	NewsListAdapter newsAdapter = null;
	List<News> newsItems = new ArrayList<News>();
	in.srain.cube.views.ptr.PtrFrameLayout pullRefreshContainer = null;
	LoadMoreListViewContainer loadMoreContainer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_news);
		initViews();
	}

	private void initViews() {
		newsListView = (ListView) findViewById(R.id.list);
		newsAdapter = new NewsListAdapter(this, newsItems);

		newsListView.setOnItemClickListener(new NewsItemClickListener(this));

		// 下拉刷新控件
		pullRefreshContainer = (in.srain.cube.views.ptr.PtrFrameLayout) findViewById(R.id.pullRefreshContainer);
		// The refresh header stays up for at least 1000 ms, even when a load finishes sooner.
		pullRefreshContainer.setLoadingMinTime(1000);
		pullRefreshContainer
				.setPtrHandler(new PullRefreshHandler(ChoiceNewsListActivity.this));
		pullRefreshContainer.postDelayed(new AutoRefreshTask(ChoiceNewsListActivity.this), 150);
		// 加载更多控件
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
		loadMoreContainer.useDefaultHeader();
		loadMoreContainer
				.setLoadMoreHandler(new LoadMoreHandler(ChoiceNewsListActivity.this));
		loadMoreContainer.setAutoLoadMore(true);

		newsListView.setAdapter(newsAdapter);

		((CustomTitleBar) findViewById(R.id.titleBar)).setTitleTextView("最新活动");
		((CustomTitleBar) findViewById(R.id.titleBar))
				.setLeftImageOnClickListener(new TitleLeftClickListener(
						ChoiceNewsListActivity.this));
	}

	/**
	 * A null pageNo means a fresh load, so the list is emptied and the adapter notified before the
	 * network check. A failed refresh therefore leaves an empty list under the error view. A
	 * non-null pageNo is passed unchanged to both the request and its success listener.
	 */
	final void loadNews(String pageNo) {
		if (null == pageNo) {
			this.newsItems.clear();
			newsAdapter.notifyDataSetChanged();
		}
		if (!NetworkUtil
				.isNetworkAvailable(ChoiceNewsListActivity.this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			// The pull-to-refresh animation is ended here because no request goes out that could
			// end it later.
			pullRefreshContainer.refreshComplete();
			showErrorLayout(findViewById(R.id.errorContainer),
					new ErrorRetryListener(ChoiceNewsListActivity.this),
					3);
			return;
		}
		// Hides any error view left from an earlier failed attempt before the new request is
		// queued.
		findViewById(R.id.errorContainer).setVisibility(View.GONE);
		NewsListRequest request = new NewsListRequest(
				ChoiceNewsListActivity.this, 1, "http://api.example/agri/1/newslist",
				new NewsListSuccessListener(ChoiceNewsListActivity.this,
						pageNo), new NewsListErrorListener(
						ChoiceNewsListActivity.this), pageNo);
		((InitApp) getApplication()).addRequest(request);
	}
}
