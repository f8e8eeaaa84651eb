/*
 * Shows the user's own supply and demand entries as a paged list, with pull-to-refresh and
 * automatic load-more. initViews wires the list, the refresh header, the load-more footer, the
 * title bar and two radio buttons, and all of them fetch data through loadSupplies. An empty id
 * asks for the first page and replaces supplyList. A non-empty id asks for the page after that
 * entry and appends to it. supplyList backs the adapter and also supplies the next-page cursor,
 * while isBuy keeps the chosen filter between calls.
 */
package com.ixrelor.agri.activity.research;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.SurveyAdapter2;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.db.NetworkUtil;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySupplyListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_supply_list);
		initViews();
	}

	private PtrClassicFrameLayout pullRefreshLayout = null;
	private LoadMoreListViewContainer loadMoreContainer = null;
	private RadioButton publishedRadio, convertRadio;
	private SurveyAdapter2 supplyAdapter = null;
	private List<NewsItem> supplyList = new ArrayList<NewsItem>();
	private ListView listView = null;
	/**
	 * Filter sent as is_buy: "0" while the published button is active and "1" after the other
	 * button is tapped.
	 */
	private String isBuy = "0";

	private void initViews() {
		listView = (ListView) findViewById(android.R.id.list);
		// The adapter shares supplyList itself, so changes to the list show after
		// notifyDataSetChanged.
		supplyAdapter = new SurveyAdapter2(this, supplyList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MySupplyListActivity.this,
						MySupplyDetailActivity.class);
				// arg2 indexes supplyList directly because the adapter displays that same list in
				// order, and the id is passed on as a string extra.
				intent.putExtra("gongqiu_id", supplyList.get(arg2).getId() + "");
				startActivity(intent);
			}
		});
		pullRefreshLayout = (PtrClassicFrameLayout) this
				.findViewById(R.id.pullRefreshContainer);
		// Keeps the refresh indicator visible for at least 1000 ms even when the response arrives
		// sooner.
		pullRefreshLayout.setLoadingMinTime(1000);
		pullRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View v, View h) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, h);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resets the footer to not-empty and has-more before reloading the first page, so
				// load-more works again after a previous page reported the end.
				loadMoreContainer.loadMoreFinish(false, true);
				loadSupplies("");
			}
		});
		// The first load goes through the same refresh handler as a manual pull. The handler uses
		// loadMoreContainer, which is only assigned further down, and that works because this run
		// is posted 150 ms later, after initViews has returned.
		pullRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefreshLayout.autoRefresh(false);
			}
		}, 150);
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
		integralUseDefaultHeader(pullRefreshLayout, loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer container) {
				// load the page after the last loaded entry
				loadSupplies(supplyList.get(supplyList.size() - 1).getId() + "");
			}
		});
		loadMoreContainer.setAutoLoadMore(true);
		listView.setAdapter(supplyAdapter);
		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(-1,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						MySupplyListActivity.this.finish();
					}
				});
		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(6,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						MySupplyListActivity.this.finish();
						// Besides closing this screen, this notifies any FinishEvent subscribers
						// on the default EventBus.
						de.greenrobot.event.EventBus.getDefault().post(new FinishEvent());
					}
				});
		publishedRadio = (RadioButton) findViewById(R.id.publishedRB);
		publishedRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isBuy = "0";
				loadSupplies("");
			}
		});
		convertRadio = (RadioButton) findViewById(R.id.convertRB);
		convertRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isBuy = "1";
				loadSupplies("");
			}
		});
	}

	private void loadSupplies(final String supplyId) {
		// Offline, no request is sent: the refresh indicator stops, the content is swapped for the
		// error container, and its retry loads the first page again.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			pullRefreshLayout.refreshComplete();
			findViewById(R.id.showRL).setVisibility(View.GONE);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			showErrorLayout(findViewById(R.id.errorContainer),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadSupplies("");
						}
					}, 3);
			return;
		}
		findViewById(R.id.errorContainer).setVisibility(View.GONE);
		findViewById(R.id.showRL).setVisibility(View.VISIBLE);
		String url = "";
		try {
			HashMap<String, String> params = getNetworkRequestHashMap();
			// Pages hold 10 entries, and the response handler compares against this same 10 to
			// decide whether more pages exist.
			params.put("page_count", "10");
			params.put("is_buy", isBuy);
			if (!TextUtils.isEmpty(supplyId)) {
				params.put("gongqiu_id", supplyId);
			}
			url = " http://api.service.example/research/1.0/gongqiu/mygongqiu?";
			url = InitApp.buildSignedUrl(url, params, true);
		} catch (Exception e) {
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Stops the refresh indicator on every parsed or unparsed success
						// response, whatever its code.
						pullRefreshLayout.refreshComplete();
						try {
							JSONObject jobj = new JSONObject(response);
							// A response without a code key leaves the list and footer as they
							// were.
							if (jobj.has("code")) {
								if ("0".equalsIgnoreCase(jobj.getString("code"))) {
									// The old list is cleared only once the server has answered a
									// first-page request successfully, so a failed refresh keeps
									// the previous entries on screen.
									if (TextUtils.isEmpty(supplyId)) {
										supplyList.clear();
									}
									JSONArray infoArray = jobj
											.getJSONArray("info");
									List<NewsItem> infoList = new ArrayList<NewsItem>();
									for (int i = 0; i < infoArray.length(); i++) {
										JSONObject info = infoArray
												.getJSONObject(i);
										NewsItem item = new NewsItem();
										item.setTitle(info.getString("title"));
										item.setId(info.getInt("id"));
										item.setInfoType(info.getInt("info_type"));
										infoList.add(item);
									}
									for (int i = 0; i < infoList.size(); i++) {
										supplyList.add(infoList.get(i));
									}
									// Example: 10 entries give loadMoreFinish(false, true), 7 give
									// (false, false) and 0 give (true, false), so only a full page
									// lets the footer ask for more.
									loadMoreContainer
											.loadMoreFinish(
													infoList.isEmpty(),
													infoList.isEmpty()
															|| infoList.size() < 10 ? false : true);
									if (infoList.size() > 0) {
										supplyAdapter.notifyDataSetChanged();
										findViewById(R.id.pullRefreshContainer)
												.setVisibility(View.VISIBLE);
										findViewById(R.id.errorContainer)
												.setVisibility(View.GONE);
									} else if (TextUtils.isEmpty(supplyId)) {
										loadMoreContainer.loadMoreFinish(false, true);
										findViewById(R.id.pullRefreshContainer)
												.setVisibility(View.GONE);
										findViewById(R.id.errorContainer)
												.setVisibility(View.VISIBLE);
										showErrorLayout(
												findViewById(R.id.errorContainer),
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														loadSupplies("");
													}
												}, 4);
									} else {
										// An empty later page only ends paging, and the entries
										// already loaded stay visible.
										loadMoreContainer.loadMoreFinish(false, false);
										findViewById(R.id.pullRefreshContainer)
												.setVisibility(View.VISIBLE);
										findViewById(R.id.errorContainer)
												.setVisibility(View.GONE);
									}
								} else if ("1011".equalsIgnoreCase(jobj
										.getString("code"))
										|| "1012".equalsIgnoreCase(jobj
												.getString("code"))) {
									// Codes 1011 and 1012 show a two-button dialog. Both buttons
									// clear the user cache and close this screen, and the second
									// one also opens LoginActivity.
									InitApp.showStyledDialog(
											MySupplyListActivity.this,
											jobj.getString("msg"), "", "取消",
											"重新登录", new OnClickListener() {
												@Override
												public void onClick(View v) {
													InitApp.dismissDialog();
													clearUserCache(MySupplyListActivity.this);
													finish();
												}
											}, new OnClickListener() {
												@Override
												public void onClick(View v) {
													InitApp.dismissDialog();
													clearUserCache(MySupplyListActivity.this);
													startActivity(new Intent(
															MySupplyListActivity.this,
															LoginActivity.class));
													finish();
												}
											}, null, false);
								} else {
									Toast.makeText(MySupplyListActivity.this,
											jobj.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the footer is reset to has-more so the user can try
						// loading again.
						pullRefreshLayout.refreshComplete();
						loadMoreContainer.loadMoreFinish(false, true);
						Toast.makeText(MySupplyListActivity.this,
								"加载失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
		InitApp app = (InitApp) getApplication();
		app.addDefaultRequest(stringRequest);
	}

	@Override
	protected String getPageName() {
		return "我的供求列表";
	}

	@Override
	protected Context getPageContext() {
		return this;
	}
}
