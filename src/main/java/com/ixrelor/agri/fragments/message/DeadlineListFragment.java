/*
 * Shows the signed-in user's deadlines as a paged list in the message screen: a pull reloads the
 * first page and reaching the end fetches the page after the last item's id. loadDeadlines runs
 * only when a USER_ID_KEY is stored. It sends the activity's base parameters and the last-viewed
 * markers from MESSAGE_CAHCE_DATA, appends parsed rows directly to items and records the first
 * item's time as LAST_VIEWED_DEADLINE_DT. Codes 1011 and 1012 clear the user cache and offer a new
 * login. Rows open DeadlinesNoteActivity with type deadlines.
 */
package com.ixrelor.agri.fragments.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.message.DeadlinesNoteActivity;
import com.ixrelor.agri.activity.message.MessageActivity;
import com.ixrelor.agri.adapter.DeadlineAdapter;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.DeadlineItem;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeadlineListFragment extends Fragment {

	private ListView listView = null;

	private DeadlineAdapter adapter = null;

	/**
	 * Backs the adapter. It is cleared for a first page and grown with addAll for later ones, and
	 * its last element gives the paging cursor.
	 */
	private List<DeadlineItem> items = new ArrayList<DeadlineItem>();

	private PtrClassicFrameLayout refreshLayout = null;

	private LoadMoreListViewContainer loadMoreContainer = null;

	private View rootView = null;

	/**
	 * Uses the same layout as the announcement list and sets up pull and load-more. No request is
	 * made until refresh runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_message_list, container,
				false);

		listView = (ListView) rootView.findViewById(android.R.id.list);
		adapter = new DeadlineAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					final int position, long id) {

				Intent intent = new Intent(getActivity(),
						DeadlinesNoteActivity.class);
				// The item's id is passed as is, with no conversion, and the detail screen opens
				// with a slide-in transition.
				intent.putExtra("id", items.get(position).getNewsId());
				intent.putExtra("type", "deadlines");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.stay_screen);
			}
		});

		refreshLayout = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.pullRefreshContainer);
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts a refresh only once the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView,
						header);
			}
		});

		loadMoreContainer = (LoadMoreListViewContainer) rootView
				.findViewById(R.id.loadMoreListViewContainer);
		((MessageActivity) getActivity()).integralUseDefaultHeader(
				refreshLayout, loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreView) {
				// An empty list has no last id, so load-more waits for a first page. Later pages
				// pass only the last id, with no date.
				if (items.size() != 0) {
					loadDeadlines(items.get(items.size() - 1).getNewsId() + "");
				}
			}
		});

		return rootView;
	}

	/**
	 * A null lastNewsId means the first page: the list is cleared and hidden until a successful
	 * reply. Retry buttons always reload from the first page. Without a stored USER_ID_KEY
	 * nothing is requested and the refresh header is only stopped.
	 */
	private void loadDeadlines(final String lastNewsId) {

		// deadlines are only loaded for a logged-in user
		if (!"".equals(PrefsUtil.getString(getActivity(),
				"USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
			// first page: clear the list
			if (lastNewsId == null) {
				// Cleared before the network check, so with no connection the old rows are already
				// gone and the list stays hidden.
				items.clear();
				adapter.setItems(items);
				listView.setVisibility(View.GONE);
			}
			// network error
			if (!NetworkUtil.isNetworkAvailable((Context) getActivity())) {
				// Offline nothing is sent: the header stops and a retry reloads the first page.
				rootView.findViewById(R.id.errorContainer).setVisibility(
						View.VISIBLE);
				refreshLayout.refreshComplete();
				((MessageActivity) getActivity()).showErrorLayout(
						rootView.findViewById(R.id.errorContainer),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								loadDeadlines(null);
							}
						}, 3);
			} else {
				rootView.findViewById(R.id.errorContainer).setVisibility(
						View.GONE);
				InitApp application = (InitApp) getActivity().getApplication();
				HashMap<String, String> networkRequestHashMap = ((BaseActivity) getActivity())
						.getNetworkRequestHashMap();
				// The cursor goes in only for later pages. Each stored marker below is added only
				// when it is non-empty.
				if (lastNewsId != null) {
					networkRequestHashMap.put("last_news_id", lastNewsId);
				}
				if (!"".equals(PrefsUtil.getString(getActivity(),
						"MESSAGE_CAHCE_DATA",
						"LAST_VIEWED_PAYMENT_ID", ""))) {
					networkRequestHashMap.put(
							"last_viewed_payment_id",
							PrefsUtil.getString(getActivity(),
									"MESSAGE_CAHCE_DATA",
									"LAST_VIEWED_PAYMENT_ID", ""));
				}
				if (!"".equals(PrefsUtil.getString(getActivity(),
						"MESSAGE_CAHCE_DATA",
						"LAST_VIEWED_DEADLINE_DT", ""))) {
					networkRequestHashMap.put(
							"last_viewed_deadline_dt",
							PrefsUtil.getString(getActivity(),
									"MESSAGE_CAHCE_DATA",
									"LAST_VIEWED_DEADLINE_DT", ""));
				}
				if (!"".equals(PrefsUtil.getString(getActivity(),
						"MESSAGE_CAHCE_DATA",
						"LAST_VIEWED_ANNOUNCEMENT_DT", ""))) {
					networkRequestHashMap.put(
							"last_viewed_announcement_dt",
							PrefsUtil.getString(getActivity(),
									"MESSAGE_CAHCE_DATA",
									"LAST_VIEWED_ANNOUNCEMENT_DT", ""));
				}
				String url = InitApp.getUserRequestUrl(
						"https://mapi.app.example/agri/5.0/msgbox/deadlines?",
						networkRequestHashMap, true);
				LogUtil.e("=-==============", url);

				PriorityRequest request = new PriorityRequest(
						Request.Method.GET, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
								// The header stops on every reply, before any parsing.
								refreshLayout.refreshComplete();
								try {
									LogUtil.e("=-==============1", s);
									JSONObject jsonObject = new JSONObject(s);
									List<DeadlineItem> list = new ArrayList<DeadlineItem>();
									if (jsonObject.getString("code").equals("0")) {
										// The list is shown only on a code "0" reply. An error
										// code or a parse failure therefore leaves a cleared first
										// page hidden.
										listView.setVisibility(View.VISIBLE);
										rootView.findViewById(R.id.errorContainerNew)
												.setVisibility(View.GONE);
										JSONObject jsonObject2 = jsonObject
												.getJSONObject("info");
										if (jsonObject2 != null) {
											JSONArray jsonArray = jsonObject2
													.getJSONArray("news");
											if (jsonArray != null
													&& jsonArray.length() != 0) {
												for (int i = 0; i < jsonArray
														.length(); i++) {
													JSONObject jsonObj = jsonArray
															.getJSONObject(i);
													if (jsonObj != null) {
														DeadlineItem deadlineItem = new DeadlineItem();
														deadlineItem
																.setTitle(jsonObj
																		.getString("title"));
														deadlineItem
																.setPushTime(jsonObj
																		.getString("push_time"));
														deadlineItem
																.setPubTime(jsonObj
																		.getString("pubtime"));
														deadlineItem
																.setNewsId(jsonObj
																		.getString("news_id"));
														list.add(deadlineItem);
													}
												}
												// Parsed rows are appended in the order the server
												// sent them, with no database step in between.
												items.addAll(list);
											} else if (items.size() == 0) {
												// The empty state appears only when the news array
												// is empty and nothing is listed yet. After this the
												// activity gets null for the deadline count and the
												// server's announcement and payment counts.
												rootView.findViewById(
														R.id.errorContainerNew)
														.setVisibility(
																View.VISIBLE);
												((MessageActivity) getActivity())
														.showErrorLayoutNew(
																rootView.findViewById(R.id.errorContainerNew),
																null,
																R.drawable.ic_error_message_null,
																"暂无到期订单", null);
											}
											((MessageActivity) getActivity())
													.setDeadlinesCount(null);
											((MessageActivity) getActivity())
													.setAnnounceCount(""
															.equals(PrefsUtil
																	.getString(getActivity(),
																			"USER_PRIVATE_DATA",
																			"USER_ID_KEY",
																			""))
															? null
															: jsonObject2
																	.getInt("num_new_announcements")
																	+ "");
											((MessageActivity) getActivity())
													.setPayCount(""
															.equals(PrefsUtil
																	.getString(getActivity(),
																			"USER_PRIVATE_DATA",
																			"USER_ID_KEY",
																			""))
															? null
															: jsonObject2
																	.getInt("num_new_payments")
																	+ "");
										}
										// Stores the first item's time, which both lists send as
										// last_viewed_deadline_dt on their next request.
										if (items.size() > 0) {
											PrefsUtil
													.putString(getActivity(),
															"MESSAGE_CAHCE_DATA",
															"LAST_VIEWED_DEADLINE_DT",
															items.size() > 0 ? items
																	.get(0)
																	.getTime()
																	+ ""
																	: "");
										}
									} else if ("1011"
											.equalsIgnoreCase(jsonObject
													.getString("code"))
											|| "1012"
													.equalsIgnoreCase(jsonObject
															.getString("code"))) {
										// the login is no longer valid: offer to log in again
										((MessageActivity) getActivity())
												.clearUserCache(getActivity());
										// The user cache is already cleared before the dialog
										// opens. The confirm button opens LoginActivity, and the
										// cancel button finishes the hosting activity.
										InitApp.showConfirmDialogWithNegative(
												getActivity(),
												jsonObject.getString("msg"),
												"重新登录",
												"取消",
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														InitApp.dismissDialog();
														startActivity(new Intent(
																getActivity(),
																LoginActivity.class));
														getActivity()
																.overridePendingTransition(
																		R.anim.in_from_right,
																		R.anim.stay_screen);
													}
												},
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														InitApp.dismissDialog();
														getActivity()
																.finish();
														getActivity()
																.overridePendingTransition(
																		R.anim.in_from_right,
																		R.anim.stay_screen);
													}
												});
									} else {
										Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
									// More pages are assumed only after a reply of at least 20
									// rows: 20 keeps paging, 12 ends it. An error code parses no
									// rows and so also ends paging.
									loadMoreContainer.loadMoreFinish(items.isEmpty(),
											!(items.isEmpty())
													&& list.size() >= 20);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// Runs whatever happens inside the try, so the adapter always
									// gets the current items.
									adapter.setItems(items);
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// On failure the error container shows, the header stops and
								// load-more still allows more, so reaching the end can retry.
								rootView.findViewById(R.id.errorContainer)
										.setVisibility(View.VISIBLE);
								refreshLayout.refreshComplete();
								loadMoreContainer.loadMoreFinish(items.isEmpty(), true);
								// The fragment may be detached by now, and the casts below need
								// the activity.
								if (getActivity() == null) {
									return;
								}
								// Only errors of type TimeoutError or NetworkError get a retry layout. Any other error
								// shows the error container alone.
								if (volleyError instanceof TimeoutError) {
									((MessageActivity) getActivity()).showErrorLayout(
											rootView.findViewById(R.id.errorContainer),
											new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													loadDeadlines(null);
												}
											}, 2);
								}
								 else if(volleyError instanceof NetworkError){
									 ((MessageActivity) getActivity()).showErrorLayout(
													rootView.findViewById(R.id.errorContainer),
													new View.OnClickListener() {
														@Override
														public void onClick(View view) {
															loadDeadlines(null);
														}
													}, 0);
								}
							}
						});
				// Queued through the application object; the callbacks above handle the result.
				application.addDefaultRequest(request);
			}
		} else {
			// Without a stored user id only the header is stopped, and any rows already listed
			// stay as they are.
			refreshLayout.refreshComplete();
		}
	}

	/**
	 * Resets the load-more footer to allow more pages, then reloads the first page with no cursor.
	 */
	public void refresh() {
		loadMoreContainer.loadMoreFinish(items.isEmpty(), true);
		loadDeadlines(null);
	}
}
