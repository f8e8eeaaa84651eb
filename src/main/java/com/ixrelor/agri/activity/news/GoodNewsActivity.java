/*
 * Shows a paged list of news items grouped under day headers, with pull-to-refresh and load-more.
 * A refresh or a retry calls loadNews(null) for the first page, and load-more passes the last
 * shown item as a pubtime cursor. Each successful response keeps only info_type 1 entries, saves
 * them through NewsDbHelper, reads a page back from that store and hands it to groupNews.
 * groupNews fills groupedNews and dateKeys, and that map is shared with the adapter. EventBus is
 * registered in onCreate and unregistered in onDestroy so that onEvent can receive forced-logout
 * events.
 */
package com.ixrelor.agri.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.ReadTraceAdapter2;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.event.ForceLogoutEvent;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.PinnedHeaderExpandableListView;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 精选资讯
 */
public class GoodNewsActivity extends BaseActivity {
	
	/** TAG */
	private static final String TAG = "GoodNewsActivity";

	/** 分页条件，每页加载条目数 */
	public static final String PAGE_SIZE = "20";

	/**
	 * The list's groups are day headers, and its children are the news items for that day.
	 */
	private PinnedHeaderExpandableListView listView;

	/**
	 * 下拉框
	 */
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * 上拉框
	 */
	private LoadMoreListViewContainer loadMoreContainer;

	/** 精选资讯适配器 */
	private ReadTraceAdapter2 adapter;

	/**
	 * Groups are keyed by formatted day in first-seen order. The same map is passed to the adapter
	 * and refilled in place by groupNews.
	 */
	private Map<String, List<NewsItem>> groupedNews = new LinkedHashMap<String, List<NewsItem>>();

	/** 时间的Key的有序列表 */
	LinkedList<String> dateKeys = new LinkedList<String>();

	/** 日期格式化 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodnews);
		initViews();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// A child click marks its item as read before opening the detail screen, so redrawing
			// here shows that read state after returning.
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		CustomTitleBar mBackTitleBar = (CustomTitleBar) findViewById(R.id.ideaBackTitleBar);
		mBackTitleBar
				.setLeftImageOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.in_from_right,
								R.anim.stay_screen);
					}
				});

		listView = (PinnedHeaderExpandableListView) findViewById(R.id.readTraceExpandableListView);

		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
		refreshLayout
				.setLoadingMinTime(1000);
		refreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {

				return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The load-more footer is reset to not-empty with more pages before the first page
				// is fetched again, so paging works after a refresh.
				loadMoreContainer
						.loadMoreFinish(false, true);
				loadNews(null);
			}
		});
		// The first page is fetched only through this delayed auto refresh, which ends up in
		// onRefreshBegin.
		refreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshLayout
						.autoRefresh(false);

			}
		}, 150);

		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);

		integralUseDefaultHeader(refreshLayout,
				loadMoreContainer);

		// 上拉监听
		loadMoreContainer
				.setLoadMoreHandler(new in.srain.cube.views.loadmore.LoadMoreHandler() {

					@Override
					public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer container) {
						// The last child of the last group is the last item shown, and its pubtime
						// becomes the cursor for the next page.
						NewsItem lastNewsItem = (NewsItem) adapter
								.getChild(
										adapter.getGroupCount() - 1,
										adapter.getChildrenCount(adapter
												.getGroupCount() - 1) - 1);
						loadNews(lastNewsItem);
					}
				});

		listView.setGroupIndicator(null);

		// 条目的点击事件
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// The detail screen receives the title, the pubtime, the news key as a string, and
				// type "1".
				Intent intent = new Intent(GoodNewsActivity.this,
						DetailActivity.class);
				intent.putExtra("title",
						((NewsItem) adapter.getChild(groupPosition, childPosition)).getTitle());
				intent.putExtra("pubTime",
						((NewsItem) adapter.getChild(groupPosition, childPosition)).getPubTime());
				intent.putExtra("newsKey",
						((NewsItem) adapter.getChild(groupPosition, childPosition)).getNewsKey()
								+ "");
				intent.putExtra("type", "1");

				((NewsItem) adapter.getChild(groupPosition, childPosition)).setReadState(1);
				startActivity(intent);
				return true;
			}
		});

		// 组标题点击监听
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Returning true consumes every group click, so groups cannot collapse, and the
				// expandGroup loop after each load keeps them all open.
				return true;
			}
		});

		 adapter = new ReadTraceAdapter2(
				GoodNewsActivity.this, groupedNews);
		listView.setAdapter(adapter);
	}

	private void loadNews(NewsItem itemForLoadNext) {

		/* 判断网络是否可用 */
		if (!NetworkUtil.isNetworkAvailable(this)) {
			// 显示错误布局
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.mainLL).setVisibility(View.GONE);

			// 配置错误布局上的刷新按钮
			showErrorLayout(
					findViewById(R.id.errorContainer),
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							loadNews(null);
						}
					},
					3);
			// The pull header must be completed here too; without the network no request is sent,
			// so no listener would complete it later.
			refreshLayout.refreshComplete();
			return;
		}

		/* 显示正常布局 */
		findViewById(R.id.errorContainer).setVisibility(
				View.GONE);
		findViewById(R.id.mainLL).setVisibility(View.VISIBLE);

		String url = "https://mapi.news-service.example/agri/5.0/freenewslist?";

		HashMap<String, String> params = new HashMap<String, String>();
		// 用户ID
		if (!TextUtils.isEmpty(PrefsUtil.getString(
				this, "USER_PRIVATE_DATA",
				"USER_ID_KEY", ""))) {
			// user_id is sent only when a non-empty id is stored in preferences.
			params.put("user_id",
					PrefsUtil.getString(this,
							"USER_PRIVATE_DATA",
							"USER_ID_KEY", ""));
		}

		// 添加产品id
		params.put("product_type", "8");

		// 添加分页条件
		if (itemForLoadNext != null) {
			// For a next page, the last item's pubtime is sent as the cursor. A first page sends
			// no cursor.
			params.put("pubtime", itemForLoadNext.getPubTime() + "");
		}
		params.put("pn", PAGE_SIZE);

		InitApp app = InitApp.instance;
		String constantParams = app.buildSignedUrl(url, params, true);

		StringRequest request = new StringRequest(Request.Method.GET, constantParams,
				new Response.Listener<String>() {

					/* 响应成功 */
					@Override
					public void onResponse(String response) {
						// The pull header is completed before parsing, so it stops even when
						// parsing fails.
						refreshLayout.refreshComplete();
						try {
							JSONObject json = new JSONObject(response);
							if ("0"
									.equalsIgnoreCase(json.optString("code"))) {
								JSONArray infoArr = json
										.getJSONArray("info");
								List<NewsItem> groupByDatelist = new ArrayList<NewsItem>();

								/* 解析条目 */
								for (int i = 0; i < infoArr.length(); i++) {
									JSONObject infoJson = infoArr
											.getJSONObject(i);
									// 实例化一个NewsItem
									NewsItem newsItem = new NewsItem();
									newsItem.setTitle(infoJson
											.optString("title"));
									newsItem.setNewsKey(infoJson
											.getInt("newskey"));
									newsItem.setInfoType(infoJson
											.getInt("info_type"));
									// Only info_type 1 entries are kept. Every other entry is
									// dropped before saving and grouping.
									if (newsItem.getInfoType() == 1) {
										newsItem.setClassId(infoJson
												.getInt("class_id"));
										newsItem.setPubTime(infoJson
												.getLong("pubtime"));
										newsItem.setSiteId(infoJson
												.getInt("site_id"));
										newsItem.setSccid(infoJson
												.getInt("sccid"));

										groupByDatelist.add(newsItem);
									}
								}

								// 保存列表后读取当前页数据
								NewsDbHelper dbHelper = new NewsDbHelper(GoodNewsActivity.this);
								// Items are saved first, and then the page is read back from the
								// store with the same cursor and page size. The list is therefore
								// built from stored rows, not straight from the response.
								dbHelper.saveNews(groupByDatelist);
								List<NewsItem> oldList = dbHelper.queryNews(
										itemForLoadNext != null ? itemForLoadNext
												.getPubTime() + "" : null,
										PAGE_SIZE, null, null);
								groupNews(oldList, itemForLoadNext);
								// 是否能加载更多
								loadMoreContainer
										.loadMoreFinish(
												dateKeys.isEmpty(),
												!dateKeys.isEmpty()
														&& infoArr
																.length() >= Integer
																.parseInt(PAGE_SIZE));

								// 有数据时，更新列表
								if (groupedNews.size() >= 1) {
									adapter.updateData(groupedNews);
									adapter.notifyDataSetChanged();

									for (int i = 0; i < adapter.getGroupCount(); i++) {
										listView.expandGroup(i);
									}

								} else {
									// 没有数据时显示错误布局
									findViewById(R.id.errorContainer)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.mainLL).setVisibility(
											View.GONE);
									showErrorLayout(
											findViewById(R.id.errorContainer),
											new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													loadNews(null);
												}
											}, 7);
								}
							} else if ("1011"
									.equalsIgnoreCase(json.getString("code"))
									|| "1012"
											.equalsIgnoreCase(json.getString("code"))) {
								// For these two codes the server's message is shown in a dialog,
								// and either button clears the cached user and closes this screen.
								InitApp.showConfirmDialogWithNegative(
										GoodNewsActivity.this,
										json.getString("msg"),
										"重新登录", "取消",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												clearUserCache(GoodNewsActivity.this);
												finish();
											}
										}, new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												clearUserCache(GoodNewsActivity.this);
												finish();
											}
										});
							} else {
								// 其他错误，直接显示错误信息
								loadMoreContainer.loadMoreFinish(dateKeys.isEmpty(), !dateKeys.isEmpty());
								ToastUtil.show(
										json.getString("msg"),
										GoodNewsActivity.this);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception while parsing, such as a missing key or a non-integer
							// field, leaves the footer in the same state and replaces the list
							// with the error layout.
							loadMoreContainer.loadMoreFinish(dateKeys.isEmpty(), !dateKeys.isEmpty());

							// 解析出错，显示错误页面
							findViewById(R.id.errorContainer)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.mainLL).setVisibility(View.GONE);
							showErrorLayout(
									findViewById(R.id.errorContainer),
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											loadNews(null);
										}
									}, 0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refreshLayout.refreshComplete();
						loadMoreContainer.loadMoreFinish(dateKeys.isEmpty(), !dateKeys.isEmpty());
						// 访问超时提示
						if (error instanceof com.android.volley.TimeoutError) {
							ToastUtil
									.show(getString(R.string.net_notgood_text),
											GoodNewsActivity.this);
						} else {
							findViewById(R.id.errorContainer)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.mainLL).setVisibility(View.GONE);
							showErrorLayout(
									findViewById(R.id.errorContainer),
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											loadNews(null);
										}
									}, 0);
						}
					}
				});
		((InitApp) getApplication()).addDefaultRequest(request);
	}

	/**
	 * Only a first-page load clears the existing groups; a later page appends to them. pubtime is
	 * in seconds, so it is multiplied by 1000L for Date. Items on the same local day share one
	 * key, so a next page whose first items fall on the last shown day join that group instead of
	 * adding a second header.
	 */
	private void groupNews(List<NewsItem> oldList, NewsItem itemForLoadNext) {
		// 如果是第一页，清空原结果
		if (itemForLoadNext == null) {
			dateKeys.clear();
			groupedNews.clear();
		}
		for (NewsItem newsItem : oldList) {
			String dateKey = dateFormat.format(new Date(newsItem.getPubTime() * 1000L));
			if (groupedNews.get(dateKey) == null) {
				groupedNews.put(dateKey, new ArrayList<NewsItem>());
				dateKeys.add(dateKey);
			}
			groupedNews.get(dateKey).add(newsItem);
		}
	}

	// 强制退出
	public void onEvent(ForceLogoutEvent event) {
		// Both buttons dismiss the dialog and clear the cached user, but only the first one also
		// opens LoginActivity.
		InitApp.showConfirmDialogWithNegative(this,
				event.getMessage(), "重新登录", "取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
						clearUserCache(GoodNewsActivity.this);
						startActivity(new Intent(GoodNewsActivity.this,
								LoginActivity.class));
						overridePendingTransition(R.anim.in_from_right,
								R.anim.stay_screen);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
						clearUserCache(GoodNewsActivity.this);
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the register call in onCreate, so a destroyed activity
		// stops receiving ForceLogoutEvent.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected Context getPageContext() {
		return GoodNewsActivity.this;
	}

	@Override
	protected String getPageName() {

		return "精选资讯";
	}

}
