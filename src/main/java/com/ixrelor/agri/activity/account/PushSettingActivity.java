/*
 * Loads a paged list of info items from the server, lets the user open one in HistoryNewActivity,
 * and keeps the list current through pull-to-refresh, load-more and EventBus events. A pull or an
 * automatic refresh calls loadInfoItems with "0", which replaces the list. Reaching the end of the
 * list calls it with the last item's id, which appends the next page. Both paths share infoItems,
 * hand it to the adapter after each response, stop the refresh spinner and record whether more
 * pages remain. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.ixrelor.agri.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.HistoryNewActivity;
import com.ixrelor.agri.adapter.PushSettingAdapter;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.LoginStateEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.event.OrderCreatedEvent;
import com.ixrelor.agri.event.RefreshEvent;
import com.ixrelor.agri.model.InfoItem;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushSettingActivity extends BaseActivity {
	private static final String LOG_TAG = "PushSettingActivity";
	private LinearLayout contentLayout;
	private ListView listView = null;
	/**
	 * Backing list that the adapter is built with and set to after every response. A first-page
	 * load replaces it and later pages are appended to it. Both the click handler and the
	 * load-more cursor index into it by position.
	 */
	private List<InfoItem> infoItems = new ArrayList<InfoItem>();
	private PushSettingAdapter adapter = null;

	private PtrFrameLayout pullRefreshContainer;
	private LoadMoreListViewContainer loadMoreContainer;
	/**
	 * Holds the last status that setDisturbStatus got accepted by the server, with a reply code of
	 * "0"; it starts at 1.
	 */
	private int disturbStatus = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting);
		// Registration is undone in onDestroy. The onEvent handlers below use
		// pullRefreshContainer, which initViews assigns next.
		EventBus.getDefault().register(this);
		initViews();
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "我的提醒";
	}

	private RelativeLayout errorContainer;

	private void initViews() {
		pullRefreshContainer = (PtrFrameLayout) this.findViewById(R.id.pullRefreshContainer);
		loadMoreContainer = (LoadMoreListViewContainer) this.findViewById(R.id.loadMoreListViewContainer);
		errorContainer = (RelativeLayout) this.findViewById(R.id.errorContainer);
		
		boolean isSoundEnable = PrefsUtil.getBoolean(this, 
				"USER_PRIVATE_DATA", "PREF_SOUND_ENABLED", true);
		listView = (ListView) this.findViewById(android.R.id.list);
		adapter = new PushSettingAdapter(this, infoItems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// Ids and the using flag are turned into strings with ""+, so the receiving
				// activity has to read them as string extras.
				Intent intent = new Intent(PushSettingActivity.this,HistoryNewActivity.class);
				intent.putExtra("class_id", ""+infoItems.get(position).getClassId());
				intent.putExtra("info_item_id", ""+infoItems.get(position).getInfoItemId());
				intent.putExtra("title", infoItems.get(position).getTitle());
				intent.putExtra("is_using", ""+infoItems.get(position).getIsUsing());
				LogUtil.e("PushSettingActivity", "is_using" + infoItems.get(position).getIsUsing());
				startActivity(intent);
			}
		});

		// Keeps the refresh indicator visible for at least 1000 ms even when the response arrives
		// sooner.
		pullRefreshContainer.setLoadingMinTime(1000);
		pullRefreshContainer.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resets the load-more footer before reloading: it reports empty only while
				// nothing is held yet and turns further loading back on. Then the first page,
				// cursor "0", is requested.
				loadMoreContainer.loadMoreFinish(infoItems.isEmpty(), true);
				loadInfoItems("0");
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull-down is accepted only when the list can't scroll further up, that is when
				// it sits at its top.
				return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});

		// Starts the first load 150 ms after creation through the same refresh handler, so the
		// list fills without a user pull. The login and refresh event handlers reuse this exact
		// pattern.
		pullRefreshContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefreshContainer.autoRefresh(false);
			}
		}, 150);

		integralUseDefaultHeader(pullRefreshContainer, loadMoreContainer);

		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer container) {
				// With nothing loaded there is no cursor, so load-more is closed as empty with no
				// more pages. Otherwise the last item's id is the cursor; for example, a list
				// ending in id 57 requests id "57".
				if (infoItems.size()  == 0) {
					loadMoreContainer.loadMoreFinish(true, false);
				}else {
					LogUtil.e("PushSettingActivity", "" + infoItems.get(infoItems.size()  - 1).getId());
					loadInfoItems(""+infoItems.get(infoItems.size()  - 1).getId());
				}
			}
		});

		loadMoreContainer.setAutoLoadMore(true);
		listView.setAdapter(adapter);

		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(
				-1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	// "0" loads the first page; any other id loads the page after that item
	private void loadInfoItems(final String id) {
		// When offline, the error layout is shown and its click retries from the first page,
		// whatever page was asked for.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			showErrorLayout(findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadInfoItems("0");
						}
					}, 3);
		} else {
			// The error layout is hidden before each online request, so a page that failed earlier
			// clears once a request goes out.
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			
			// Query parameters: the stored user id and access token (an empty string when none is
			// stored), the paging cursor, and a page size of 20. The response handling compares
			// each page against that size.
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("product_type", "8");
			paramsMap.put("user_id",
					PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
			paramsMap.put("access_token",
					PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
			paramsMap.put("id", id);
			paramsMap.put("version", InitApp.APP_VERSION);
			paramsMap.put("device_type", "0");
			paramsMap.put("device_token", InitApp.deviceToken);
			paramsMap.put("pcount", "20");
			InitApp app = (InitApp) getApplication();
			String url = InitApp.buildSignedUrl("https://mapi.market-data.example/agri/5.0/infoitem/get_infoitem_list?", paramsMap, true);
			LogUtil.e(LOG_TAG, "设置列表请求：" + id);
			PriorityRequest request = new PriorityRequest(Request.Method.GET, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								LogUtil.e(LOG_TAG, "设置列表返回：" + response);
								JSONObject jsonObject = new JSONObject(response);
								// The spinner stops as soon as the body parses, before the code is
								// checked, so error codes also end the refresh.
								pullRefreshContainer.refreshComplete();
								if (jsonObject.getString("code").equals("0")) {
									// Cursor "0" means a first-page load, so the old items are
									// dropped before the new ones are parsed.
									if (id.equals("0")) {
										infoItems.clear();
										JSONArray jsonArray = jsonObject.getJSONArray("infoitems");
										// An empty item array on the first page shows the error
										// layout, and its click closes the activity.
										if (jsonArray != null && jsonArray.length() != 0) {
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject dataObject = jsonArray.getJSONObject(i);
												if (dataObject != null) {
													InfoItem item = new InfoItem();
													item.setId(dataObject.getInt("id"));
													item.setClassId(dataObject.getInt("class_id"));
													item.setIsUsing(dataObject.getInt("is_using"));
													item.setInfoItemId(dataObject.getInt("info_item_id"));
													item.setTitle(dataObject.getString("info_item_name"));
													infoItems.add(item);
												}
											}
											Log.e("1234", ""+infoItems.size());
										} else {
											findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
											showErrorLayout(findViewById(R.id.errorContainer),
													new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															finish();
														}
													}, 12);
										}
										// A page shorter than 20 items means no further pages, so
										// load-more is turned off. A full page of 20 keeps it on.
										// For example, 7 items leads to loadMoreFinish(false,
										// false).
										if (infoItems.size() < 20) {
											pullRefreshContainer.refreshComplete();
											loadMoreContainer.loadMoreFinish(false, false);
										} else {
											pullRefreshContainer.refreshComplete();
											loadMoreContainer.loadMoreFinish(false, true);
										}
									} else {
										// Later pages are parsed into a temporary list first, so
										// an exception partway through leaves infoItems unchanged.
										List<InfoItem> tempInfoItems = new ArrayList<InfoItem>();
										JSONArray jsonArray = jsonObject
												.getJSONArray("infoitems");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject dataObject = jsonArray
													.getJSONObject(i);
											if (dataObject != null) {
												InfoItem item = new InfoItem();
												item.setId(dataObject.getInt("id"));
												item.setClassId(dataObject.getInt("class_id"));
												item.setIsUsing(dataObject.getInt("is_using"));
												item.setInfoItemId(dataObject.getInt("info_item_id"));
												item.setTitle(dataObject.getString("info_item_name"));
												tempInfoItems.add(item);
											}
										}
										// The same 20-item rule as on the first page decides
										// whether another page can be requested.
										if (tempInfoItems.size() < 20) {
											infoItems.addAll(tempInfoItems);
											pullRefreshContainer.refreshComplete();
											loadMoreContainer.loadMoreFinish(false, false);
										} else {
											infoItems.addAll(tempInfoItems);pullRefreshContainer.refreshComplete();
											loadMoreContainer.loadMoreFinish(false, true);
										}
									}
								} else if ("1011".equalsIgnoreCase(jsonObject
										.getString("code"))
										|| "1012".equalsIgnoreCase(jsonObject
												.getString("code"))) {
									// Codes 1011 and 1012 clear the stored user data before the
									// dialog appears. "Re-login" opens LoginActivity and closes
									// this page. "Cancel" closes the page and posts LogoutEvent.
									clearUserCache(PushSettingActivity.this);
									InitApp.showConfirmDialogWithNegative(
											PushSettingActivity.this,
											jsonObject.getString("msg"),
											"重新登录",
											"取消",
											new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													InitApp.dismissDialog();
													startActivity(new Intent(
															PushSettingActivity.this,
															LoginActivity.class));
													overridePendingTransition(
															R.anim.in_from_right,
															R.anim.stay_screen);
													finish();
												}
											}, new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													InitApp.dismissDialog();
													finish();
													EventBus.getDefault().post(
															new LogoutEvent());
												}
											});
								} else {
									// Any other non-zero code only shows the server's msg text.
									Toast.makeText(PushSettingActivity.this,
											jsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								Log.e("123", ""+infoItems.size());
								// This runs on every outcome, parse failures included, so the
								// adapter always receives the current list.
								adapter.setItems(infoItems);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a transport error the refresh ends and load-more is re-enabled,
							// so scrolling can retry. Only timeouts and network errors show a
							// message.
							pullRefreshContainer.refreshComplete();
							loadMoreContainer.loadMoreFinish(infoItems.isEmpty(), true);
							if (error instanceof TimeoutError) {
								Toast.makeText(PushSettingActivity.this, "请求超时，请稍后重试", Toast.LENGTH_SHORT).show();
							} else if (error instanceof NetworkError) {
								ToastUtil.show(PushSettingActivity.this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
							}
						}
					});
			app.addDefaultRequest(request);
		}
	}

	/**
	 * Posts the given status. disturbStatus is updated only when the reply code is "0"; other
	 * codes show the server's msg text, and request errors show nothing.
	 */
	private void setDisturbStatus(final String status) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
		} else {
			PriorityRequest request = new PriorityRequest(Request.Method.POST,
					"https://mapi.market-data.example/agri/5.0/other/pushdisturbset",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								LogUtil.e("-------2", response);
								JSONObject jsonObject = new JSONObject(response);

								if (jsonObject.getString("code")
										.equals("0")) {
									disturbStatus = Integer
											.parseInt(status);
								} else {
									Toast.makeText(
											PushSettingActivity.this,
											jsonObject
													.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {

				@Override
				protected Map<String, String> getParams() {
					// Volley builds the POST body when it sends the request. The base parameters
					// get status added and then a sign computed over the map. Sign has to be added
					// last so that status is covered by it.
					HashMap<String, String> paramsMap = getNetworkRequestHashMap();
					paramsMap.put("status", status);
					paramsMap.put("sign",((InitApp) getApplication()).signParams(paramsMap));
					return paramsMap;
				}
			};
			((InitApp) getApplication()).addDefaultRequest(request);
		}
	}

	/**
	 * After a login state change the list reloads from the first page through the same delayed
	 * auto refresh.
	 */
	public void onEvent(LoginStateEvent event) {
		pullRefreshContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefreshContainer.autoRefresh(false);
			}
		}, 150);
	}

	/**
	 * A refresh event reloads the list from the first page, exactly as the login event does.
	 */
	public void onEvent(RefreshEvent event) {
		pullRefreshContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefreshContainer.autoRefresh(false);
			}
		}, 150);
	}
	
	 /**
	  * Creating an order closes this page.
	  */
	 public void onEvent(OrderCreatedEvent event) {
		 finish();
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps EventBus from delivering events to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
