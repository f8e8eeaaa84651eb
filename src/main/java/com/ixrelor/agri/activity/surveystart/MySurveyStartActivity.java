/*
 * Lists the surveys the user started. Pull-to-refresh loads the first page, automatic load-more
 * adds later pages, and tapping a row opens a detail page. loadSurveys is the one loader. A null
 * argument clears surveyItems and fetches from the start, while a cursor appends the page that
 * follows it. Each reply is parsed into ItemInfo objects, added to the shared surveyItems list and
 * pushed to the adapter, and the load-more container is told whether more may follow. No network,
 * an empty result and session codes bring up an error layout or a re-login dialog instead.
 */
package com.ixrelor.agri.activity.surveystart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.ShareActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.SurveyStartAdapter;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.GoHomeEvent;
import com.ixrelor.agri.model.ItemInfo;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc:发起调研列表
 */
public class MySurveyStartActivity extends ShareActivity implements OnClickListener {

	private ListView listView = null;
	private SurveyStartAdapter adapter = null;
	/**
	 * Backing list shared with the adapter. ItemInfo fields are reused here: name holds title,
	 * count holds sponsor_id, type holds check_time, and code holds zan_cnt.
	 */
	private List<ItemInfo> surveyItems = new ArrayList<ItemInfo>();
	private PtrClassicFrameLayout refreshLayout = null;
	private LoadMoreListViewContainer loadMoreContainer = null;
	/**
	 * Sent as page_count and pn. The end-of-list test in loadSurveys compares the page size with
	 * the literal 20, so the two must agree.
	 */
	public static final String PAGE_COUNT = "20";


	@Override
	protected Context getActivityContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "我发起的调研";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysurveystart_list_activity);
		initViews();
	}

	// 初始化UI
	private void initViews() {
		findViewById(R.id.backImage).setOnClickListener(this);
		findViewById(R.id.homeSurveyIv).setOnClickListener(this);
		listView = (ListView) findViewById(android.R.id.list);
		adapter = new SurveyStartAdapter(this, surveyItems, true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MySurveyStartActivity.this, MySurveystartDetailActivity.class);
				// The id extra is the sponsor_id that was stored in ItemInfo's count field.
				intent.putExtra("id", surveyItems.get(position).getCount());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
			}
		});
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resets the load-more state before each refresh. It passes hasMore as true, so
				// paging can resume even after an earlier page had reached the end.
				loadMoreContainer.loadMoreFinish(surveyItems.isEmpty(), true);
				loadSurveys(null);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh may start only when the list is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});
		// The first load comes from this automatic refresh, which runs onRefreshBegin and so
		// loadSurveys(null). Because the refresh is posted 150 ms later, loadMoreContainer,
		// assigned below, is already set when onRefreshBegin uses it.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh(false);
			}
		}, 150);
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
		integralUseDefaultHeader(refreshLayout, loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer container) {
				// With nothing loaded there is no cursor to page from. The cursor is the last
				// item's getType(), its check_time, sent as check_time and pushtime.
				if (surveyItems.size() == 0)
					return;
				loadSurveys(surveyItems.get(surveyItems.size() - 1).getType() + "");
			}
		});
		loadMoreContainer.setAutoLoadMore(true);
		listView.setAdapter(adapter);
	}

	/**
	 * 加载调研列表
	 * 
	 * @param pushTime
	 *            最后一页的最后一条调研信息
	 */
	private void loadSurveys(final String pushTime) {
		// Only null resets the list. An empty string keeps the current items and, by the isEmpty
		// check below, sends no check_time.
		if (pushTime == null) {
			surveyItems.clear();
			adapter.setItems(surveyItems);
		}
		// With no network, the pull spinner is stopped and the error container offers a full
		// reload instead of a request.
		if (!NetworkUtil.isNetworkAvailable(MySurveyStartActivity.this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			refreshLayout.refreshComplete();
			// 显示错误布局
			showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadSurveys(null);
				}
			}, 3);
			return;
		} else {
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
		}

		// The user id and access token come from preferences and default to an empty string when
		// missing.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("product_type", "8");
		paramsMap.put("device_type", "0");
		paramsMap.put("version", InitApp.APP_VERSION);
		paramsMap.put("access_token", PrefsUtil.getString(MySurveyStartActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		paramsMap.put("user_id", PrefsUtil.getString(MySurveyStartActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		paramsMap.put("page_count", PAGE_COUNT);
		if (!TextUtils.isEmpty(pushTime)) {
			paramsMap.put("check_time", pushTime);
		}

		InitApp app = InitApp.instance;

		String mapiUrl = InitApp.buildSignedUrl("https://mapi.service.example/research/1.0/isponsorlist?", paramsMap, true);
		// getParams below builds a second map, signed on its own, with other key names. In that
		// map the cursor goes out as pushtime.
		PriorityRequest request = new PriorityRequest(Request.Method.GET, mapiUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				// 停止下拉刷新
				refreshLayout.refreshComplete();
				// Holds only this page, so its size can decide whether another page may follow.
				List<ItemInfo> temItems = new ArrayList<ItemInfo>();
				try {
					JSONObject jsonResult = new JSONObject(response);
					if (jsonResult.getString("code").equalsIgnoreCase("0")) {
						JSONArray arrayResult = jsonResult.getJSONArray("info");
						// An empty info array on the first page shows an error layout whose click
						// does nothing. If items are already loaded, they stay and paging simply
						// ends.
						if (arrayResult != null && arrayResult.length() != 0) {
							for (int i = 0; i < arrayResult.length(); i++) {
								JSONObject item = arrayResult.getJSONObject(i);
								if (item != null) {
									ItemInfo info = new ItemInfo();
									info.setName(item.getString("title"));
									info.setCount(item.getInt("sponsor_id"));
									info.setType(item.optString("check_time"));
									info.setCode(item.optString("zan_cnt"));
									temItems.add(info);
								}
							}
							surveyItems.addAll(temItems);
						} else {
							// 加载到最后一条
							if (surveyItems.size() == 0) {
								findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
								refreshLayout.refreshComplete();
								// 显示错误布局
								showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
									@Override
									public void onClick(View v) {
										
									}
								}, 4);
							}
						}
					} else if ("1011".equalsIgnoreCase(jsonResult.getString("code")) || "1012".equalsIgnoreCase(jsonResult.getString("code"))) {
						// Both dialog buttons clear the cached user data again. Re-login opens
						// LoginActivity for a result, and cancel also closes the page.
						clearUserCache(MySurveyStartActivity.this);
						InitApp.showConfirmDialogWithNegative(MySurveyStartActivity.this, jsonResult.getString("msg"), "重新登录", "取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();
								startActivityForResult(new Intent(MySurveyStartActivity.this, LoginActivity.class), 0);
								overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
								clearUserCache(MySurveyStartActivity.this);
								
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();
								clearUserCache(MySurveyStartActivity.this);
								finish();
							}
						});
					} else {
						// Any other code shows the server's msg as a toast.
						Toast.makeText(MySurveyStartActivity.this, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					// hasMore is true only when the list is non-empty and this page returned at
					// least 20 items. For example, 20 items keeps paging on, 7 ends it, and an
					// error code, which leaves temItems empty, ends it as well.
					loadMoreContainer.loadMoreFinish(surveyItems.isEmpty(), !surveyItems.isEmpty() && temItems.size() >= 20);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even after a parse failure. Because addAll comes after the loop, a
					// failure part way through adds none of that page.
					adapter.setItems(surveyItems);
				}
			}
		}, new Response.ErrorListener() {
			// Timeouts and network errors get a retry layout that reloads from the start. Other
			// Volley errors leave the error container visible without calling showErrorLayout.
			@Override
			public void onErrorResponse(VolleyError error) {
				// 停止下拉刷新
				refreshLayout.refreshComplete();
				findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
				// 暂停动画
				refreshLayout.refreshComplete();
				// 显示错误布局
				if (error instanceof TimeoutError) {
					showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadSurveys(null);
						}
					}, 2);
				} else if (error instanceof NetworkError) {
					showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadSurveys(null);
						}
					}, 0);
				}
			}

		}) {
			// sign is put in last, so signParams sees every other entry but not the signature
			// itself.
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> host = new HashMap<String, String>();
				host.put("userid", PrefsUtil.getString(MySurveyStartActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
				host.put("producttype", "8");
				host.put("pn", MySurveyStartActivity.PAGE_COUNT);
				if (pushTime != null && !pushTime.equals("")) {
					host.put("pushtime", pushTime);
				}
				host.put("Access_Token", PrefsUtil.getString(MySurveyStartActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
				host.put("infotype", "7");

				host.put("sign", ((InitApp)getApplication()).signParams(host));
				return host;
			}
		};
		((InitApp) getApplication()).addDefaultRequest(request);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backImage) {
			finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);

		}else if(v.getId() == R.id.homeSurveyIv){
			// This posts GoHomeEvent; the page itself does not finish here.
			de.greenrobot.event.EventBus.getDefault().post(new GoHomeEvent());
		}
	}
}
