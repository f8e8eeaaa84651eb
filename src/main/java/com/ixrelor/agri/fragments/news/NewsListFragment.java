/*
 * Shows a paged list of news items for one channel. Each page comes from a signed GET request and
 * is appended to one shared list that backs the adapter. onCreateView wires up the list and
 * adapter and starts the first load. Reaching the list end calls onLoadMore, which waits, then
 * requests the page after the last item's news key. loadNews clears the list only for a fresh
 * load, and its callbacks parse JSON, show error or empty panels, and stop paging at 200 items. A
 * tap sends logged-out users to login, opens the detail screen when read permission is 1, and
 * otherwise shows a popup offering a product search or a phone call.
 */
package com.ixrelor.agri.fragments.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.activity.subscribe.ProductSearchActivity;
import com.ixrelor.agri.adapter.NewsListAdapter;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.fragments.BaseErrorFragment;
import com.ixrelor.agri.model.ChannelInfo;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.view.LoadListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint check is suppressed because the two-argument constructor sets fields directly. When the
 * system re-creates the fragment, only the no-argument constructor runs, so channel is null and
 * layoutType is 4, and loadNews falls back to the module_id argument.
 */
@SuppressLint("ValidFragment")
public class NewsListFragment extends BaseErrorFragment implements
		LoadListView.OnLoadMoreListener {
	private View rootView;
	private NewsListAdapter adapter = null;
	private LoadListView listView;
	/**
	 * The adapter, the click handler and both load paths share this list. View positions index
	 * straight into it, and it is cleared and refilled in place rather than replaced.
	 */
	private List<NewsItem> newsList = new ArrayList<NewsItem>();
	/**
	 * Only the value 1 is distinguished: it gives the list 25dp of bottom padding instead of 70dp.
	 */
	private int layoutType = 4;
	private ChannelInfo channel;
	/**
	 * Recreated on each call to showNoPermissionPopup; the popup's click handlers dismiss
	 * whichever instance is current.
	 */
	private PopupWindow popupWindow;

	public NewsListFragment() {
		super();
	}

	public NewsListFragment(ChannelInfo channel, int layoutType) {
		super();
		this.channel = channel;
		this.layoutType = layoutType;
	}

	/**
	 * Stores the channel id as a string argument so the module id survives re-creation. A null
	 * channel gives an empty bundle, so module_id read back in loadNews would be null.
	 */
	public static NewsListFragment newInstance(ChannelInfo channel,
			int layoutType) {

		NewsListFragment newFragment = new NewsListFragment(channel, layoutType);
		Bundle bundle = new Bundle();
		if (channel != null)
			bundle.putString("module_id", channel.getId() + "");
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.invest_fragment_tab, container, false);
		listView = (LoadListView) rootView
				.findViewById(R.id.id_stickynavlayout_innerscrollview);

		// Registers this fragment as the load-more listener, so reaching the list end calls
		// onLoadMore.
		listView.setInterface(this);
		if (layoutType == 1) {
			listView.setPadding(0, 0, 0, (int) ScreenUtil.dpToPx(25.0f, getActivity()));
		} else {
			listView.setPadding(0, 0, 0, (int) ScreenUtil.dpToPx(70.0f, getActivity()));

		}
		// The adapter receives the same list instance that every load appends to.
		adapter = new NewsListAdapter(getActivity(), newsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position maps directly to an index in newsList.
				NewsItem item = newsList.get(position);
				StatService.onEvent(getActivity(),"home_news_detail","首页信息列表");
				// The login check comes before the permission check, so a logged-out user goes to
				// the login screen even for readable items.
				if (!((InitApp) getActivity().getApplication()).isLoggedIn()) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.stay_screen);
				} else {
					// Only a read permission of exactly 1 opens the detail screen; any other value
					// shows the purchase-or-call popup.
					if (item.getReadPermission() == 1) {
						Intent intent = new Intent(getActivity(),
								DetailActivity.class);
						intent.putExtra("title", item.getTitle());
						// The integer key is passed as a string, like the fixed type and
						// click_source values.
						intent.putExtra("newsKey", item.getNewsKey() + "");
						intent.putExtra("type", "2");
						intent.putExtra("click_source", "1");

						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.in_from_right, R.anim.stay_screen);
					} else {
						showNoPermissionPopup(item);
					}
				}
			}

		});

		// A null key starts a fresh first page.
		loadNews(null);
		return rootView;
	}

	@Override
	public void onLoadMore() {
		// Waits 1500 ms, then pages from the last held item's key: if that item has key 987, the
		// request carries newskey=987. With an empty list, nothing is requested.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (newsList.size() != 0)
					loadNews(newsList.get(newsList.size() - 1).getNewsKey() + "");
			}
		}, 1500);
	}

	/**
	 * A null key reloads from the start by clearing the list; any other key fetches up to 20 items
	 * after it and appends them. Returns early before the view exists or once the fragment is
	 * detached.
	 */
	public void loadNews(String newsKey) {
		if (getActivity() == null || adapter == null) {
			return;
		}
		// When offline, shows error panel code 3 with a retry that reloads from the start, and
		// ends the list footer's loading state.
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			rootView.findViewById(R.id.errorContainer)
					.setVisibility(View.VISIBLE);
			showErrorByCode(rootView.findViewById(R.id.errorContainer),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadNews(null);

						}
					}, 3);
			listView.loadComplete();
			return;
		} else {
			rootView.findViewById(R.id.errorContainer)
					.setVisibility(View.GONE);
		}

		// Because the list is cleared before the request, it shows empty until the response
		// arrives.
		if (newsKey == null) {
			newsList.clear();
			adapter.setItems(newsList);
		}
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("product_type", "8");
		// Sends the stored user id and token when a user id is saved; otherwise both are sent as
		// "0".
		if (!TextUtils.isEmpty(PrefsUtil.getString(
				getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
			params.put("user_id",
					PrefsUtil.getString(getActivity(),
							"USER_PRIVATE_DATA", "USER_ID_KEY", ""));

			params.put("access_token",
					PrefsUtil.getString(getActivity(),
							"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		} else {
			params.put("user_id", "0");
			params.put("access_token", "0");
		}

		// Prefers the channel set by the constructor and falls back to the argument stored by
		// newInstance.
		params.put("module_id", channel != null ? channel.getId() + ""
				: getArguments().getString("module_id"));
		params.put("page_count", "20");
		// An empty key is treated like null here, but only null clears the list above.
		if (!TextUtils.isEmpty(newsKey))
			params.put("newskey", newsKey);

		String url = InitApp.buildSignedUrl(
				"https://api.example/agri/5.0/indexnewslist?", params,
				true);
		PriorityRequest loginRequest = new PriorityRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject myJsonObject = new JSONObject(response);
							List<NewsItem> list = new ArrayList<NewsItem>();
							String code = myJsonObject.getString("code");

							// Code "0" means success; the info items are parsed and appended.
							if (code.equalsIgnoreCase("0")) {

								JSONArray jsonArray = myJsonObject
										.getJSONArray("info");
								// An empty info array marks the end of the data. The empty panel
								// (code 4, no retry) appears only if nothing has been loaded at
								// all, so a later empty page leaves existing items on screen.
								if (jsonArray != null
										&& jsonArray.length() != 0) {

									// title, newskey and pubtime use the throwing getters, so if
									// one is missing the whole page goes to the catch below and
									// none of its items are added. The other fields use the opt
									// getters and default to 0 or an empty string.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject nodeObj = jsonArray
												.getJSONObject(i);
										if (nodeObj != null) {
											NewsItem item = new NewsItem();

											item.setTitle(nodeObj.getString("title"));
											item.setNewsKey(nodeObj.getInt("newskey"));
											item.setPubTime(
													nodeObj.getLong("pubtime"));
											item.setClassId(nodeObj
													.optInt("class_id"));
											item.setSccid(nodeObj.optInt("sccid"));
											item.setSiteId(nodeObj
													.optInt("site_id"));
											item.setStatus(nodeObj
													.optInt("status"));
											item.setClassName(nodeObj
													.optString("class_name"));
											item.setSubColumnName(nodeObj
													.optString("sub_col_name"));

											list.add(item);

										}
									}
									// Items are appended only after the whole page parses, so a
									// partly parsed page never reaches newsList.
									newsList.addAll(list);
								} else {
									if (newsList.size() == 0) {
										rootView
												.findViewById(R.id.errorContainer)
												.setVisibility(View.VISIBLE);
										showErrorByCode(
												rootView.findViewById(R.id.errorContainer),
												null,
												4);
									}
								}

							} else {

								// Codes 1011 and 1012 clear the stored user data at once and offer
								// a re-login dialog, and both buttons clear it again. Any other
								// failure code only shows the server's msg as a toast.
								if ("1011".equalsIgnoreCase(myJsonObject.getString("code")) || "1012".equalsIgnoreCase(myJsonObject.getString("code"))) {
									clearUserPrivateData(getActivity());
									InitApp.showConfirmDialogWithNegative(getActivity(), myJsonObject.getString("msg"), "重新登录", "取消", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											InitApp.dismissDialog();
											startActivity(new Intent(getActivity(), LoginActivity.class));
											getActivity().overridePendingTransition(
													R.anim.in_from_right, R.anim.stay_screen);
											clearUserPrivateData(getActivity());

										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											InitApp.dismissDialog();
											clearUserPrivateData(getActivity());

										}
									});

								} else {
									Toast.makeText(getActivity(),
											myJsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs after success, failure codes and parse errors alike: it ends
							// the footer, hides the progress view and refreshes the adapter.
							listView.loadComplete();

							// Paging stops at 200 items; for example, after ten full pages of 20,
							// load-more is disabled.
							if (newsList.size() >= 200)
								listView.disableLoadMore();
							if (rootView != null)
								rootView.findViewById(R.id.investProgressId)
										.setVisibility(View.GONE);

							// Skipped once the fragment is detached.
							if (getActivity() != null)
								adapter.setItems(newsList);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Every error makes the error panel visible. A timeout gets code 2 and a
						// NetworkError gets code 0, and both retry from the start. Other error
						// types leave the panel visible without calling showErrorByCode.
						listView.loadComplete();
						if (rootView != null)
							rootView.findViewById(R.id.investProgressId)
									.setVisibility(View.GONE);

						rootView
								.findViewById(R.id.errorContainer)
								.setVisibility(View.VISIBLE);
						try {
							if (error instanceof TimeoutError) {
								showErrorByCode(
										rootView.findViewById(R.id.errorContainer),
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												loadNews(null);

											}
										}, 2);

							} else if (error instanceof NetworkError) {

								showErrorByCode(
										rootView.findViewById(R.id.errorContainer),
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												loadNews(null);

											}
										}, 0);
							}
						} catch (Exception e) {
							// Failures while drawing the error panel are only logged.
							Log.e(getClass().getSimpleName(), e.getMessage());
						}

					}
				});
		((InitApp) getActivity().getApplication())
				.addToRequestQueue(loginRequest);
	}
	
	/**
	 * Shows the progress view; loadNews never shows it, but its callbacks hide it.
	 */
	public void showLoading() {
		if (rootView != null)
			rootView.findViewById(R.id.investProgressId).setVisibility(
					View.VISIBLE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * Builds a full-screen popup shown at the bottom of the activity's window; its click handlers
	 * keep hold of the tapped item.
	 */
	public void showNoPermissionPopup(final NewsItem item) {

		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.detail_nopermission_pop_layout, null);

		layout.findViewById(R.id.buyProductTv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent intent = new Intent(getActivity(),
								ProductSearchActivity.class);
						// The class id and name go as strings to the product search screen.
						intent.putExtra("classId", "" + item.getClassId());
						intent.putExtra("className", "" + item.getClassName());
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.in_from_right, R.anim.stay_screen);
					}
				});

		layout.findViewById(R.id.callTv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						popupWindow.dismiss();

						// Falls back to a fixed number when no contact number is stored or the
						// stored one is empty, and trims the number before dialing. ACTION_DIAL
						// only opens the dialer and does not place the call.
						String tel = PrefsUtil.getString(getActivity(),
								"USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY",
								"400-000-0000");
						if ("".equals(tel))
							tel = "400-000-0000";
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + tel.trim()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});

		popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		layout.findViewById(R.id.closeIV).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						popupWindow.dismiss();
					}
				});
		// Being focusable with a background set lets back presses and outside touches dismiss the
		// popup.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

}
