/*
 * Shows a paged list of news items for one info item and class, fetched with signed GET requests,
 * and lets the user turn update reminders for that item on or off. Pull-to-refresh loads the first
 * page by sending an empty pubtime. Load-more sends the pubTime of the last loaded item as a
 * cursor, and a page shorter than 20 items turns load-more off. The subscribe icon and the dialog
 * both read the shared subscribeState field, which the server response flips. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, and its events close the page,
 * reload it, sync the subscribe state or offer a fresh login.
 */
package com.ixrelor.agri.activity.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.NewsAdapter;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.ForceLogoutEvent;
import com.ixrelor.agri.event.ItemSubscribeEvent;
import com.ixrelor.agri.event.LoginStateEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.event.OrderCreatedEvent;
import com.ixrelor.agri.event.SubscribeChangedEvent;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.view.CommonDialog;
import com.ixrelor.agri.view.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryNewActivity extends BaseActivity {
	private static final String TAG = "HistoryNewAcitvity";
	private ListView listView = null;
	private NewsAdapter adapter = null;
	/**
	 * Backs the adapter and is changed in place; every change reaches the screen only through
	 * adapter.setItems.
	 */
	private List<NewsItem> historyList = new ArrayList<NewsItem>();
	private PtrClassicFrameLayout refreshLayout = null;
	private LoadMoreListViewContainer loadMoreContainer = null;
	private String title;
	private String infoItemId;
	private String classId;
	private String isUsing;
	/**
	 * 1 means subscribed and 2 means not subscribed once a toggle or setSubscribeState has run;
	 * until then it holds whatever "is_using" parsed to.
	 */
	private int subscribeState;
	private String dialogMessage;
	private ImageView concernIcon;
	private RelativeLayout errorContainer;
	private TextView historyTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		infoItemId = intent.getStringExtra("info_item_id");
		classId = intent.getStringExtra("class_id");
		isUsing = intent.getStringExtra("is_using");
		try {
			// A missing or non-numeric extra leaves this at 0, which shows the not-subscribed icon
			// and toggles with set_type 1 like state 2, but skips the state-2-only branch in the
			// dialog.
			subscribeState = Integer.parseInt(isUsing);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		EventBus.getDefault().register(this);
		Log.e(TAG, "info_item_id:" + infoItemId + "和class_id:" + classId + "状态"
				+ isUsing);
		initViews();
	}

	private void initViews() {
		errorContainer = (RelativeLayout) findViewById(R.id.errorContainer);
		listView = (ListView) findViewById(android.R.id.list);
		adapter = new NewsAdapter(this, historyList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// Opening a detail page needs a login, so a logged-out tap goes to the login
				// screen and marks nothing as read.
				if (!((InitApp) getApplication()).isLoggedIn()) {
					startActivity(new Intent(HistoryNewActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
				} else {
					// The row is marked read locally before the detail opens; setItems redraws it
					// with the new state.
					historyList.get(position).setReadState(1);
					adapter.setItems(historyList);
					Intent intent = new Intent(HistoryNewActivity.this, DetailActivity.class);
					intent.putExtra("title", historyList.get(position).getTitle());
					intent.putExtra("pubTime", historyList.get(position).getPubTime());
					intent.putExtra("newsKey", "" + historyList.get(position).getNewsKey());
					intent.putExtra("type", "7");
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
				}
			}
		});
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
		// Keeps the refresh header visible for at least 1000 ms, even if the response arrives
		// sooner.
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resets load-more so the footer can fire again after a refresh, then asks for the
				// first page with an empty cursor.
				loadMoreContainer.loadMoreFinish(historyList.isEmpty(), true);
				loadHistory("");
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the list is already scrolled to its top.
				return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});
		// The first load runs through onRefreshBegin 150 ms later, after onCreate returns.
		// loadMoreContainer is assigned further down, and this delay makes sure it is set before
		// the handler uses it.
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
				// An empty list has no cursor, so nothing is requested. Otherwise a last item with
				// pubTime 12345 sends pubtime "12345".
				if (historyList.size() != 0) {
					loadHistory(historyList.get(historyList.size() - 1).getPubTime() + "");
				}
			}
		});
		loadMoreContainer.setAutoLoadMore(true);
		listView.setAdapter(adapter);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		concernIcon = (ImageView) findViewById(R.id.iv_concer);
		// Sets the icon from the starting state; setSubscribeState and the subscribe response keep
		// it in step afterwards.
		if (subscribeState == 1) {
			concernIcon.setImageResource(R.drawable.btn_history_focus_dpne);
		} else {
			concernIcon.setImageResource(R.drawable.btn_history_focus);
		}
		concernIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message depends on the state at click time, so it always describes the
				// opposite of the current state.
				if (subscribeState == 1) {
					dialogMessage = "您将停止此类信息更新提醒";
				} else {
					dialogMessage = "您将开启此类信息更新提醒";
				}
				final CommonDialog dialog = new CommonDialog(HistoryNewActivity.this);
				dialog.setHideButtons(true).setMessage(dialogMessage).setListener(
					new CommonDialog.OnDialogButtonClickListener() {
						@Override
						public void onPositiveClick() {
							if (subscribeState == 2) {
								getPushDialog();
							}
							// Sends set_type 2 when the state is 1, and 1 otherwise (including 0).
							// The local state changes only when the server reports success in
							// requestSubscribe.
							requestSubscribe(classId, infoItemId, subscribeState == 1 ? 2 : 1);
							dialog.dismiss();
						}

						@Override
						public void onNegativeClick() {
						}
					}
				).show();
			}
		});
		historyTitleView = (TextView) findViewById(R.id.tv_history);
		historyTitleView.setText(title);
	}

	// 1 means subscribed; any other value is stored as 2 (not subscribed)
	public void setSubscribeState(int subscribeState) {
		if (subscribeState == 1) {
			concernIcon.setImageResource(R.drawable.btn_history_focus_dpne);
			this.subscribeState = subscribeState;
		} else {
			concernIcon.setImageResource(R.drawable.btn_history_focus);
			this.subscribeState = 2;
		}
	}

	/**
	 * An empty or null pubTime asks for the first page and replaces the list; any other value
	 * appends the returned items to the list.
	 */
	private void loadHistory(final String pubTime) {
		// When offline, no request is sent: the header stops, the error layout appears in mode 3
		// with a no-op click listener, and load-more stays as it was.
		if (!NetworkUtil.isNetworkConnected(this)) {
			errorContainer.setVisibility(View.VISIBLE);
			refreshLayout.refreshComplete();
			showErrorLayout(errorContainer, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}, 3);
		} else {
			errorContainer.setVisibility(View.GONE);
			HashMap<String, String> params = new HashMap<>();
			params.put("product_type", "8");
			params.put("device_type", "0");
			params.put("version", InitApp.APP_VERSION);
			// The user id and access token default to empty strings when they are not stored.
			params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
			params.put("info_item_id", infoItemId);
			params.put("class_id", classId);
			// The page size of 20 must match the size checks in the response handler, which decide
			// whether another page can load.
			params.put("page_count", "20");
			params.put("pubtime", pubTime);
			params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
			String endpoint = "https://api.service.example/agri/5.0/getinfowithitem?";
			String url = InitApp.buildSignedUrl(endpoint, params, true);
			LogUtil.e(TAG, "历史消息请求：" + endpoint);
			PriorityRequest request = new PriorityRequest(Request.Method.GET, url,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The header stops first, so it ends whatever code the response carries.
						refreshLayout.refreshComplete();
						LogUtil.e(TAG, "历史消息返回：" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("code").equalsIgnoreCase("0")) {
								// TextUtils.isEmpty is true for both "" and null, so the retry
								// that calls loadHistory(null) also reloads the first page.
								if (TextUtils.isEmpty(pubTime)) {
									// The list is cleared only after a success code, so a failed
									// reload keeps the old items on screen.
									historyList.clear();
									JSONArray array = jsonObject.getJSONArray("info");
									if (array != null && array.length() != 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array.getJSONObject(i);
											NewsItem item = new NewsItem();
											item.setTitle(object.getString("title"));
											item.setClassId(object.getInt("class_id"));
											item.setNewsKey(object.getInt("newskey"));
											item.setPubTime(object.getLong("pubtime"));
											item.setIsToday(object.getInt("is_today"));
											historyList.add(item);
										}
									} else {
										// A first page with no items shows the error layout in
										// mode 4 in place of an empty list.
										refreshLayout.refreshComplete();
										errorContainer.setVisibility(View.VISIBLE);
										showErrorLayout(errorContainer, null, 4);
									}
									// A short page means no more data. For example, 12 items turn
									// load-more off, while exactly 20 leave it on, and the next
									// page may come back empty.
									if (historyList.size() < 20) {
										refreshLayout.refreshComplete();
										loadMoreContainer.loadMoreFinish(false, false);
									} else {
										refreshLayout.refreshComplete();
										loadMoreContainer.loadMoreFinish(false, true);
									}
									for (int i = 0; i < historyList.size(); i++) {
										Log.e("read2", ":已读" + historyList.get(i).getReadState());
									}
								} else {
									// A later page is parsed into a temporary list and appended
									// only after the whole array has been read. Its items keep
									// NewsItem's default read state.
									List list = new ArrayList<NewsItem>();
									JSONArray array = jsonObject.getJSONArray("info");
									if (array != null && array.length() != 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array.getJSONObject(i);
											NewsItem item = new NewsItem();
											item.setTitle(object.getString("title"));
											item.setClassId(object.getInt("class_id"));
											item.setNewsKey(object.getInt("newskey"));
											item.setPubTime(object.getLong("pubtime"));
											item.setIsToday(object.getInt("is_today"));
											list.add(item);
										}
										for (int i = 0; i < list.size(); i++) {
											Log.e("read2", ":已读" + ((NewsItem) list.get(i)).getReadState());
										}
									}
									// The same size rule applies to each appended page: 15 new
									// items are added and load-more is turned off.
									if (list.size() < 20) {
										historyList.addAll(list);
										refreshLayout.refreshComplete();
										loadMoreContainer.loadMoreFinish(false, false);
									} else {
										historyList.addAll(list);
										refreshLayout.refreshComplete();
										loadMoreContainer.loadMoreFinish(false, true);
									}
								}
							} else if ("1006".equalsIgnoreCase(jsonObject.getString("code"))) {
								showErrorLayout(errorContainer, null, 4);
							} else if ("1003".equalsIgnoreCase(jsonObject.getString("code"))) {
								showErrorLayout(errorContainer, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										loadHistory(null);
									}
								}, 0);
							} else if ("1011".equalsIgnoreCase(jsonObject.getString("code"))
								|| "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
								// Codes 1011 and 1012 clear the cached user data. The user then
								// chooses between logging in again and cancelling, and both
								// choices close this page.
								clearUserCache(HistoryNewActivity.this);
								InitApp.showConfirmDialogWithNegative(HistoryNewActivity.this,
									jsonObject.getString("msg"), "重新登录", "取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											InitApp.dismissDialog();
											startActivity(new Intent(HistoryNewActivity.this, LoginActivity.class)
											);
											overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
											finish();
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											InitApp.dismissDialog();
											finish();
											// This activity's own OrderCreatedEvent handler also
											// calls finish.
											EventBus.getDefault().post(new OrderCreatedEvent());
											EventBus.getDefault().post(new LogoutEvent());
										}
									}
								);
							} else {
								Toast.makeText(HistoryNewActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs on every response path, including a JSONException, so the
							// adapter always receives the current list.
							adapter.setItems(historyList);
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refreshLayout.refreshComplete();
						// A failed request leaves load-more on, so scrolling to the end again
						// retries the same cursor.
						loadMoreContainer.loadMoreFinish(historyList.isEmpty(), true);
						ToastUtil.show(HistoryNewActivity.this, "网络请求失败，请稍后重试", R.drawable.no_network_error);
						// Both branches are empty. Every error ends the refresh and load-more,
						// leaves load-more available for another try, and shows a toast.
						if ((error instanceof TimeoutError)) {
						} else if ((error instanceof NetworkError)) {
						}
					}
				}
			);
			((InitApp) getApplication()).addDefaultRequest(request);
		}
	}

	/**
	 * setType is the value sent as set_type. When offline, only a toast is shown, and neither the
	 * state nor the icon changes.
	 */
	private void requestSubscribe(final String classId, final String infoItemId, final int setType) {
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastUtil.show(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("product_type", "8");
		params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		params.put("class_id", classId);
		params.put("device_type", "0");
		params.put("device_token", InitApp.deviceToken);
		params.put("version", InitApp.APP_VERSION);
		params.put("info_item_id", infoItemId);
		params.put("set_type", setType + "");
		params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		InitApp applicationContext = (InitApp) getApplicationContext();
		String endpoint = "https://api.service.example/agri/5.0/infoitem/set_infoitem_subscribe?";
		String url = InitApp.buildSignedUrl(endpoint,
			params, true);
		LogUtil.e(TAG, "关注请求url1:" + endpoint);
		PriorityRequest request = new PriorityRequest(Request.Method.GET, url,
			new com.android.volley.Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						LogUtil.e(TAG, "关注请求结果1:" + response);
						JSONObject jsonObject = new JSONObject(response);
						// On success the local state is flipped from its current value rather than
						// set from setType. This relies on subscribeState not changing between
						// sending the request and getting the response.
						if (jsonObject.getString("code").equals("0")) {
							if (subscribeState == 1) {
								concernIcon.setImageResource(R.drawable.btn_history_focus);
								subscribeState = 2;
							} else {
								concernIcon.setImageResource(R.drawable.btn_history_focus_dpne);
								subscribeState = 1;
							}
						} else {
							Toast.makeText(HistoryNewActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					} finally {
						// Other screens are notified after every parsed or unparsable response,
						// whether it succeeded or not, but not after a network error.
						EventBus.getDefault().post(new SubscribeChangedEvent());
					}
				}
			}, new com.android.volley.Response.ErrorListener() {
			// A network failure is silent: the state, the icon and the event are all left
			// untouched.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}
		);
		((InitApp) getApplication()).addDefaultRequest(request);
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "历史列表";
	}

	/**
	 * Shows the push-setting guide only while online and while the "history" flag in
	 * USER_FIRST_LAUNCHER is false. The flag is set only when the guide itself is tapped, so
	 * dismissing it any other way lets it show again.
	 */
	private void showPushGuide() {
		if (NetworkUtil.isNetworkConnected(this)) {
			if (!PrefsUtil.getBoolean(this,
				"USER_FIRST_LAUNCHER",
				"history", false)) {
				View view = LayoutInflater.from(this).inflate(R.layout.push_setting_guide,
					null);
				final PopupWindow popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable());
				// Posting to the view delays showAtLocation until the layout is attached and can
				// serve as the popup's anchor.
				findViewById(R.id.ll_history).post(new Runnable() {
					@Override
					public void run() {
						popupWindow.showAtLocation((LinearLayout) findViewById(R.id.ll_history), Gravity.CENTER, 0,
							0);
					}
				});
				view.findViewById(R.id.rl_pop_guide).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						PrefsUtil.setBoolean(HistoryNewActivity.this,
							"USER_FIRST_LAUNCHER", "history", true);
					}
				}
				);
			}
		}
	}

	/**
	 * Every OrderCreatedEvent closes this page, including the ones this class posts from its
	 * logout dialogs.
	 */
	public void onEvent(OrderCreatedEvent event) {
		finish();
	}

	public void onEvent(ItemSubscribeEvent event) {
		Log.e("qqq", event.id + ":" + event.state);
		// Only events for this page's info item apply, compared as strings. A non-numeric state
		// throws NumberFormatException in parseInt.
		if (infoItemId.equals(event.id + "")) {
			setSubscribeState(Integer.parseInt(event.state));
		}
	}

	/**
	 * After the login state changes, the list reloads from the first page, so read and subscribe
	 * data match the current user.
	 */
	public void onEvent(LoginStateEvent event) {
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh(false);
			}
		}, 150);
	}

	/**
	 * Offers the same re-login choice as the 1011/1012 response codes, but on cancel it posts
	 * LogoutEvent before OrderCreatedEvent.
	 */
	public void onEvent(ForceLogoutEvent event) {
		clearUserCache(this);
		InitApp.showConfirmDialogWithNegative(this, event.getMessage(),
			"重新登录", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InitApp.dismissDialog();
					startActivity(new Intent(HistoryNewActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
					finish();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InitApp.dismissDialog();
					finish();
					EventBus.getDefault().post(new LogoutEvent());
					EventBus.getDefault().post(new OrderCreatedEvent());
				}
			}
		);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops events from reaching this destroyed activity and its released views.
		EventBus.getDefault().unregister(this);
	}
}
