/*
 * Shows a pull-to-refresh, auto-loading list of news items for one column of the product held by
 * the hosting OrderNewsActivity, and starts the purchase flow when an item is tapped. loadNews
 * posts a signed Volley request whose parameters are read from the fragment arguments at send
 * time. A null cursor replaces the list, and a news-key cursor appends the next page. A tap opens
 * the detail screen, opens the price dialog, or offers the pending-order screen, depending on the
 * product type. The price dialog calls back into checkAccountThenAddToCart or
 * checkAccountThenPreOrder, which check the account before adding to the cart or creating a
 * pre-order. One shared progress dialog is shown at the check and dismissed by whichever response
 * ends the chain.
 */
package com.ixrelor.agri.fragments.news2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.NewsAdapter2;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.activity.news.OrderNewsActivity;
import com.ixrelor.agri.activity.subscribe.ShoppingCatActivity;
import com.ixrelor.agri.event.SubColumnSelectedEvent;
import com.ixrelor.agri.event.RefreshEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.db.ApiRequest;
import com.ixrelor.agri.db.ApiSuccessListener;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.ErrorCallback;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.StringUtils;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.model.PowerItem;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.view.BindPhoneDialog;
import com.ixrelor.agri.view.PriceDialog;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.NewOrdersActivity;
import com.meltalia.news.payproject.agri.common.PaySigner;
import com.meltalia.news.payproject.agri.model.PayOrder;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PriceDialog.Listener so that showPriceDialog can pass this fragment to the dialog,
 * which then calls the two checkAccount methods below.
 */
public class OrderNewsListFragment extends Fragment implements PriceDialog.Listener {

	/**
	 * Any autoRefresh call on this layout ends in onRefreshBegin, which reloads the first page, so
	 * both onEvent and the request callbacks reload through it.
	 */
	PtrClassicFrameLayout refreshLayout;
	private NewsAdapter2 adapter;
	/**
	 * This is the same list instance handed to NewsAdapter2 in initViews, so it is changed in
	 * place and followed by notifyDataSetChanged rather than reassigned.
	 */
	private List<NewsItem> newsList;
	LoadMoreListViewContainer loadMoreContainer;
	/**
	 * Sent as page_count and also parsed to decide whether more pages exist: a page with 20 or
	 * more items keeps load-more active, while 7 items end it.
	 */
	public static final String PAGE_SIZE = "20";

	private ListView listView;
	private FrameLayout rootView;

	/**
	 * These argument keys are read again each time a request is built in getParams, so changing an
	 * argument changes the next request.
	 */
	protected static final String ARG_COLUMN_ID = "COLUMN_ID";
	protected static final String ARG_SITE_ID = "SITE_ID";
	protected static final String ARG_IS_ALL_CHANNEL = "IS_ALL_CHANNEL";
	public static final String ARG_SELECTED_DATE = "SELECTED_DATE";
	public static final String ARG_SUB_COL_NAME = "SUB_COL_NAME";
	public static final String ARG_FORBIDDEN_DETAIL = "FORBIDDEN_DETAIL";
	private RelativeLayout errorContainer;

	private static final String TAG = "NewsListFragment";
	/**
	 * Taken from the hosting activity in initViews; its type picks the tap action, and its pid,
	 * site id and class id feed the price, cart and order requests.
	 */
	private Product product;
	/**
	 * Shared by the price fetch and both purchase chains; the check step shows it and the final
	 * response or error dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds the prices from get_product_price; showPriceDialog fetches only while this list is
	 * empty and reuses its contents afterwards.
	 */
	private List<PowerItem> priceList = new ArrayList<PowerItem>();

	/**
	 * Equivalent to the six-argument form with ARG_FORBIDDEN_DETAIL set to false. Column and
	 * product must be non-null because their ids are read here, and only their ids are stored in
	 * the arguments.
	 */
	public static OrderNewsListFragment newInstance(boolean isAllChannel, Column column, Product product,
			String selectedDate, String subColName) {
		OrderNewsListFragment fragment = new OrderNewsListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_COLUMN_ID, column.getId());
		args.putString(ARG_SITE_ID, product.getSiteId());
		args.putBoolean(ARG_IS_ALL_CHANNEL, isAllChannel);
		args.putString(ARG_SELECTED_DATE, selectedDate);
		args.putString(ARG_SUB_COL_NAME, subColName);
		args.putBoolean(ARG_FORBIDDEN_DETAIL, false);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores the column id, the product's site id, the channel mode, the optional date and
	 * sub-column name, and the forbidden-detail flag as arguments, where getParams later reads
	 * them.
	 */
	public static OrderNewsListFragment newInstance(boolean isAllChannel, Column column, Product product,
			String selectedDate, String subColName, boolean isFrobiddenDetail) {
		OrderNewsListFragment fragment = new OrderNewsListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_COLUMN_ID, column.getId());
		args.putString(ARG_SITE_ID, product.getSiteId());
		args.putBoolean(ARG_IS_ALL_CHANNEL, isAllChannel);
		args.putString(ARG_SELECTED_DATE, selectedDate);
		args.putString(ARG_SUB_COL_NAME, subColName);
		args.putBoolean(ARG_FORBIDDEN_DETAIL, isFrobiddenDetail);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android recreates fragments through the public no-argument constructor, so all inputs travel
	 * in the argument bundle set by newInstance.
	 */
	public OrderNewsListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout root must be a FrameLayout because of this cast, and rootView is later handed
		// to the request listeners.
		rootView = (FrameLayout) inflater.inflate(R.layout.fragment_order_news_list, null);
		// initViews must run first because setupListeners uses the listView it assigns.
		initViews(rootView);
		setupListeners();
		return rootView;
	}

	@SuppressLint("LongLogTag")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy pairs the two, so onEvent is delivered
		// only while the fragment exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers each SubColumnSelectedEvent to every registered instance; only the
	 * fragment whose column id matches the event reloads. The arguments must be present with a
	 * column id, or the equals call throws.
	 */
	public void onEvent(final SubColumnSelectedEvent event) {
		if (getArguments().getString(ARG_COLUMN_ID).equals(event.getColumnId())) {

			refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getArguments() != null) {
						// This is kept in the arguments rather than a field so that getParams() reads it
						// when the refresh below builds the request.
						getArguments().putString(ARG_SUB_COL_NAME, event.getSubColumnName());
					}
					// Starting the refresh animation leads to onRefreshBegin, which reloads the
					// first page with the new sub-column name.
					refreshLayout.autoRefresh(true, 100);
				}
			}, 100);

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Builds the list, the pull-to-refresh and the load-more wiring, then schedules the first
	 * load. The cast means the fragment works only inside OrderNewsActivity.
	 */
	private void initViews(View view) {
		errorContainer = (RelativeLayout) view.findViewById(R.id.errorContainer);
		product = ((OrderNewsActivity) getActivity()).currentProduct;
		newsList = new ArrayList<NewsItem>();
		adapter = new NewsAdapter2(getActivity(), newsList);
		listView = (ListView) view.findViewById(R.id.newsListView);
		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pullRefreshContainer);
		refreshLayout.setLoadingMinTime(-1);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resets load-more to "has more" before reloading, so a list that ended earlier
				// can page again after the refresh.
				loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
				refreshNews();
			}
		});
		refreshLayout.setEnabledNextPtrAtOnce(true);
		loadMoreContainer = (LoadMoreListViewContainer) view
				.findViewById(R.id.loadMoreListViewContainer);
		((OrderNewsActivity)getActivity()).integralUseDefaultHeader(refreshLayout, loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Uses the news key of the last loaded item as the paging cursor; getParams sends
				// it as newskey so the server returns the items after it.
				loadNews(newsList.get(newsList.size()-1).getNewsKey()+"");
			}
		});
		// 设置自动加载更多
		loadMoreContainer.setAutoLoadMore(true);
		listView.setAdapter(adapter);
		// 延迟触发首次自动刷新
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh(true, 100);
			}
		}, 100);

		// Created once per view here and reused by every purchase request.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("请稍候，正在处理中...");
	}

	private void setupListeners() {
		// A logged-out user is sent to the login screen and this activity is finished; otherwise
		// the product type decides the action.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!((InitApp)getActivity().getApplication()).isLoggedIn()) {
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
							getActivity().finish();
				}else{
						// Types 3, 4 and 5 open the article itself. The row is marked read and
						// redrawn before the detail screen starts.
						if (product != null
								&& (product.getType() == 3 || product.getType() == 4 || product
										.getType() == 5)) {
							((NewsItem) adapter.getItem(position)).setReadFlag(1);
							adapter.notifyDataSetChanged();

							Intent intent = new Intent(getActivity(),DetailActivity.class);
							intent.putExtra("title",((NewsItem) adapter.getItem(position)).getTitle());
							intent.putExtra("pubTime", ((NewsItem) adapter.getItem(position)).getPubTime());
							// The integer news key is sent as a string extra, and type "2" goes
							// with it to the detail screen.
							intent.putExtra("newsKey",((NewsItem) adapter.getItem(position)).getNewsKey() + "");
							intent.putExtra("type", "2");
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.stay_screen);
						} else if (product != null
								&& (product.getType() == 0 || product
										.getType() == 1)) {
							// Types 0 and 1 need a purchase: the price dialog opens at once if
							// prices are cached, or after fetchPrices loads them.
							showPriceDialog();
						} else if (product != null && product.getType() == 2) {
							// Type 2 only informs the user that the product is in the pending
							// orders and offers to open NewOrdersActivity.
							InitApp.showLayoutDialog(getActivity(),
									product.getName() + "已添加至待付款订单", "去付款",
									"取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(getActivity(),NewOrdersActivity.class);
											intent.putExtra("flag", InitApp.DIR_NAME);
											startActivity(intent);
											InitApp.dismissDialog();
											getActivity().finish();
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											InitApp.dismissDialog();
										}
									}, R.layout.news_price_dialog);
						}
				}
			}
		});
	}

	/**
	 * A null cursor asks for the first page and makes the success handler replace the list instead
	 * of appending.
	 */
	private void refreshNews() {
		loadNews(null);
	}

	/**
	 * Loads one page. A null or empty lastNewsKey means the first page, which replaces the list;
	 * any other key appends the page after that item. Offline, the list is hidden behind an error
	 * layout whose retry reloads the first page.
	 */
	private void loadNews(final String lastNewsKey) {
		if (getActivity() != null) {
			if (!NetworkUtil.isNetworkConnected(getActivity())) {
				// The error layout and the refresh layout swap visibility here; the success path
				// swaps them back once items arrive.
				errorContainer.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
				((BaseActivity) getActivity()).showErrorLayout(errorContainer,new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadNews(null);
								// After a retry, load-more is reset so paging can resume once the
								// first page is back.
								loadMoreContainer.loadMoreFinish(false, true);
							}
						}, 3);
			} else {
				final String url = "https://mapi.agrinews.example/agri/5.0/newslist";
				ApiRequest req = new ApiRequest(Request.Method.POST, url,
						new ApiSuccessListener(getActivity(), rootView, 4) {
							@Override
							public void onFinish() {
								EventBus.getDefault().post(new RefreshEvent());
								refreshLayout.autoRefresh(true, 100);
							}

							@Override
							public void onSuccess(String data) {
								// A response that arrives after the fragment has left its activity
								// is dropped, because the code below needs the activity.
								if (getActivity() == null) {
									return;
								}
								super.onSuccess(data);

								// The spinner is stopped before parsing, so it stops even when the
								// JSON turns out to be bad.
								refreshLayout.refreshComplete();
								try {
									JSONObject resOjb = new JSONObject(data);
									// Code "0" is success; 1011 or 1012 log the user out through
									// showReloginDialog; any other code shows the server's msg as
									// a toast if it is non-empty.
									if ("0".equalsIgnoreCase(resOjb.getString("code"))) {
										// Only a first-page load clears the list; paging keeps the
										// earlier items and appends to them.
										if (StringUtils.isEmpty(lastNewsKey)) {
											newsList.clear();
											adapter.notifyDataSetChanged();
										}
										// Each entry becomes a NewsItem with display type 2. A
										// missing field throws out of getString or getInt, and
										// since the page is added only after the loop, none of it
										// is added.
										JSONArray infos = resOjb.getJSONArray("info");
										List<NewsItem> nextPageNews = new ArrayList<NewsItem>();
										for (int i = 0; i < infos.length(); i++) {
											JSONObject item = infos.getJSONObject(i);
											NewsItem newsItem = new NewsItem();
											newsItem.setTitle(item.getString("title"));
											newsItem.setNewsKey(item.getInt("newskey"));
											newsItem.setSccid(item.getInt("sccid"));
											newsItem.setClassId(item.getInt("class_id"));
											newsItem.setPubTime(item.getLong("pubtime"));
											newsItem.setSiteId(item.getInt("site_id"));
											newsItem.setSubColumnName(item.getString("sub_column_name"));
											newsItem.setDisplayType(2);
											nextPageNews.add(newsItem);
										}
										// For a first page of 20 items the list holds 20
										// afterwards; a second page of 7 makes it 27.
										newsList.addAll(nextPageNews);
										if (newsList.size() > 0) {
											errorContainer.setVisibility(View.GONE);
											refreshLayout.setVisibility(View.VISIBLE);
											
											// The list is non-empty in this branch, so the first
											// argument is false, and hasMore depends only on the
											// page size: 20 items leave load-more on, and 7 turn
											// it off.
											loadMoreContainer.loadMoreFinish(
													newsList.isEmpty(),
													(!newsList.isEmpty()) && nextPageNews.size() >= Integer.parseInt(PAGE_SIZE));
											
											adapter.notifyDataSetChanged();
										} else {
											// No items at all after the merge means there are no
											// results, so the error layout with a reload action
											// replaces the list.
											errorContainer
													.setVisibility(View.VISIBLE);
											refreshLayout
													.setVisibility(View.GONE);
											((BaseActivity) getActivity())
													.showErrorLayout(
															errorContainer,
															new View.OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	loadNews(null);
																	loadMoreContainer
																			.loadMoreFinish(false,
																					true);
																}
															}, 10);
										}
									} else if ("1011"
											.equalsIgnoreCase(resOjb
													.getString("code"))
											|| "1012"
													.equalsIgnoreCase(resOjb
															.getString("code"))) {
										showReloginDialog(resOjb
												.getString("msg"));
									} else {
										if (!TextUtils.isEmpty(resOjb.getString("msg"))) {
											ToastUtil.show(resOjb.getString("msg"),getActivity());
										}
									}
								} catch (Exception e) {
									// A parse failure is only printed: the list keeps its previous
									// contents and the spinner has already stopped.
									e.printStackTrace();
								}
							}
						}, new ErrorCallback(getActivity(), rootView) {
							@Override
							public void onFinish() {
								// Same follow-up as the success listener: it notifies subscribers
								// and starts a new first-page refresh.
								EventBus.getDefault().post(new RefreshEvent());
								refreshLayout.autoRefresh(true, 100);
							}

							@Override
							public void onError(VolleyError error) {
								if (getActivity() != null) {
									refreshLayout.refreshComplete();
									// Errors of type TimeoutError only show a toast and keep the current
									// list; every other error empties it.
									if (error instanceof TimeoutError) {
										ToastUtil.show(getResources().getString(R.string.net_notgood_text),getActivity());
									} else {
										// Non-timeout errors go to the base callback first, and
										// then the list is emptied and redrawn.
										super.onError(error);
										if (newsList != null) {
											newsList.clear();
										}
										adapter.notifyDataSetChanged();
									}
								}
							}
						}, rootView) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						if (getActivity() == null) {
							// A detached fragment cancels the request and returns an empty map.
							cancel();
						} else {
							Bundle bundle = getArguments();

							params.put("product_type", "8");
							String userId = PrefsUtil.getString(getActivity(),"USER_PRIVATE_DATA", "USER_ID_KEY", "");
							if (TextUtils.isEmpty(userId)) {
								// A user with no stored id is sent as "0"; the access token is
								// sent even when it is empty.
								params.put("user_id", "0");
							} else {
								params.put("user_id", PrefsUtil.getString(getActivity(),
										"USER_PRIVATE_DATA","USER_ID_KEY", ""));
							}
							params.put("access_token",PrefsUtil.getString(getActivity(),"USER_PRIVATE_DATA",
											"ACCESS_TOKEN_KEY", ""));
							params.put("site_id", bundle.getString(ARG_SITE_ID));
							// When the flag is missing it defaults to all-channel: the column id
							// goes as class_id with info_type 2, and otherwise as sccid with
							// info_type 3.
							if (bundle.getBoolean(ARG_IS_ALL_CHANNEL, true)) {
								params.put("class_id",bundle.getString(ARG_COLUMN_ID));
								params.put("info_type", "2");
							} else {
								params.put("sccid" ,bundle.getString(ARG_COLUMN_ID));
								params.put("info_type", "3");
							}
							// The date filter is sent only when newInstance was given a date.
							if (bundle.getString(ARG_SELECTED_DATE) != null) {
								params.put("news_date",bundle.getString(ARG_SELECTED_DATE));
							}
							// 加载下一页的逻辑
							if (!StringUtils.isEmpty(lastNewsKey)) {
								params.put("newskey", lastNewsKey);
							}
							// The sub-column name comes from newInstance or, later, from onEvent.
							// A null name or "全部" sends no sub_column_name filter.
							if (getArguments().getString(ARG_SUB_COL_NAME) != null && !"全部".equals(getArguments().getString(ARG_SUB_COL_NAME))) {
								params.put("sub_column_name",getArguments().getString(ARG_SUB_COL_NAME));
							}
							params.put("page_count", PAGE_SIZE);
							// The signature covers only the parameters put before this line, so
							// any new parameter must be added above it.
							String sign = ((InitApp) getActivity().getApplication()).signParams(params);
							params.put("sign", sign);
						}
						return params;
					}
				};
				((InitApp) getActivity().getApplication()).addDefaultRequest(req);
			}
		}
	}

	/**
	 * Fetches the prices for the current product with a signed GET URL. On success it stores
	 * has_tried on the shared product, appends each price entry, and calls showPriceDialog again.
	 * That second call shows the dialog and does not fetch again, because the list is now
	 * non-empty.
	 */
	private void fetchPrices() {
		if (!NetworkUtil.isNetworkConnected(getActivity())) {
			if (getActivity() != null) {
				try {
					ToastUtil.show("没有连接网络", getActivity());
				} catch (Exception e) {
				}
			}
		} else {
			if (progressDialog != null)
				progressDialog.show();
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("product_type", "8");
			paramsMap.put("user_id", PrefsUtil.getString(getActivity(),"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
			paramsMap.put("pid", product.getPid());
			paramsMap.put("class_id", product.getClassId());
			paramsMap.put("device_token", InitApp.deviceToken);
			String getPowerURL = InitApp.buildSignedUrl(
					"https://mapi.agrinews.example/agri/5.0/get_product_price?", paramsMap,
					true);
			StringRequest request = new StringRequest(Request.Method.GET, getPowerURL,new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The progress dialog is dismissed before parsing, so even a malformed
							// response closes it.
							progressDialog.dismiss();
							try {
								if (getActivity() != null) {
									JSONObject item = new JSONObject(response);
									if ("0"
											.equalsIgnoreCase(item
													.getString("code"))) {
										JSONObject info = item
												.optJSONObject("info");
										int hasTried = info
												.optInt("has_tried");
										// has_tried is written to the same Product object that
										// PriceDialog receives, so the dialog can read it.
										product.setHasTried(hasTried);

										JSONArray prices = info
												.optJSONArray("prices");
										// A missing prices array makes prices null, so the loop
										// throws; the exception is caught below and only printed.
										for (int i = 0; i < prices.length(); i++) {
											JSONObject entry = prices
													.optJSONObject(i);
											PowerItem pItem = new PowerItem(
													entry.optString("year_name"),
													entry.optString("price"),
													entry.optString("year"));
											priceList.add(pItem);
										}
										// An empty price list shows nothing, which also keeps
										// showPriceDialog from calling fetchPrices again.
										if (!priceList.isEmpty()) {
											showPriceDialog();
										}
									} else if ("1011"
											.equalsIgnoreCase(item
													.getString("code"))
											|| "1012"
													.equalsIgnoreCase(item
															.getString("code"))) {
										showReloginDialog(item
												.getString("msg"));
									} else {
										if (!TextUtils.isEmpty(item
												.getString("msg"))) {
											ToastUtil.show(
													item.getString("msg"),
													getActivity());
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							if (getActivity() != null) {
								if (error instanceof TimeoutError) {
									ToastUtil.show(getResources().getString(R.string.net_notgood_text),getActivity());
								} else {
									try {
										ToastUtil.show("服务器开小差了，请稍后再试", getActivity());
									} catch (Exception e) {
									}
								}
							}
						}
					});
			((InitApp) getActivity().getApplication()).addDefaultRequest(request);
		}
	}

	@Override
	public void checkAccountThenAddToCart() {
		if (!NetworkUtil.isNetworkConnected(getActivity())) {
			if (getActivity() != null) {
				try {
					ToastUtil.show("没有连接网络", getActivity());
				} catch (Exception e) {
				}
			}
		} else {
			if (progressDialog != null)
				progressDialog.show();
			Map<String, String> vparamsMap = new HashMap<String, String>();
			vparamsMap.put("user_id", PrefsUtil.getString(getActivity(),"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
			vparamsMap.put("access_token", PrefsUtil.getString(getActivity(),"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
			vparamsMap.put("product_type", "8");
			String vurl = InitApp.buildSignedUrl("https://mapi.agrinews.example/agri/5.0/cart/check_parent_account?", vparamsMap, true);
			StringRequest request = new StringRequest(Request.Method.GET, vurl,new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								if (getActivity() != null) {
									JSONObject resOjb = new JSONObject(response);
									if ("0".equalsIgnoreCase(resOjb.getString("code"))) {
										// The progress dialog is not dismissed here because
										// addToCart's listeners close it.
										addToCart();
									} else if ("1011".equalsIgnoreCase(resOjb.getString("code"))
											|| "1012".equalsIgnoreCase(resOjb.getString("code"))) {
										progressDialog.dismiss();
										showReloginDialog(resOjb.getString("msg"));
									} else if ("1071".equalsIgnoreCase(resOjb.getString("code"))) {
										progressDialog.dismiss();
										// Touches outside the phone-binding dialog do not close
										// it.
										final BindPhoneDialog phoneDialog = new BindPhoneDialog(getActivity());
										phoneDialog.setCanceledOnTouchOutside(false);
										phoneDialog.show();
									} else {
										progressDialog.dismiss();
										ToastUtil.show(resOjb.optString("msg"),getActivity());
									}
								}
							} catch (Exception e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							if (getActivity() != null) {
								if (error instanceof TimeoutError) {
									ToastUtil.show(getResources().getString(R.string.net_notgood_text),getActivity());
								} else {
									try {
										ToastUtil.show("服务器开小差了，请稍后再试", getActivity());
									} catch (Exception e) {
									}
								}
							}
						}
					});
			((InitApp) getActivity().getApplication()).addDefaultRequest(request);
		}
	}

	/**
	 * Posts the add-to-cart request with signed form parameters. It shows no progress dialog of
	 * its own, because the one from checkAccountThenAddToCart is still open. Success needs both
	 * code "0" and info.success equal to "true".
	 */
	public void addToCart() {
		if (!NetworkUtil.isNetworkConnected(getActivity())) {
			if (getActivity() != null) {
				try {
					ToastUtil.show("没有连接网络", getActivity());
				} catch (Exception e) {
				}
			}
		} else {
			final String url = "https://mapi.agrinews.example/agri/5.0/cart/add_product";
			StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
							try {
								if (getActivity() != null) {
									JSONObject resOjb = new JSONObject(response);
									// Code "0" without a "true" success flag falls through to the
									// later branches, which ends in a toast if msg is present.
									if ("0".equalsIgnoreCase(resOjb.getString("code"))
											&& "true".equals(resOjb.optJSONObject("info").optString("success"))) {
											InitApp.showLayoutDialog(
													getActivity(),
													product.getName()
															+ "已添加至购物车",
													"确定",
													"查看购物车",
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															// The confirm button marks the shared product with
															// status 1 before closing the dialog.
															product.setStatus(1);
															InitApp.dismissDialog();
														}
													},
													new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															// The second button opens the cart and finishes the
															// current activity.
															startActivity(new Intent(
																	getActivity(),
																	ShoppingCatActivity.class));
															InitApp.dismissDialog();
															getActivity()
																	.finish();
														}
													}, R.layout.news_price_dialog);
									} else if ("1011"
											.equalsIgnoreCase(resOjb.getString("code"))
											|| "1012"
													.equalsIgnoreCase(resOjb.getString("code"))) {
										showReloginDialog(resOjb.getString("msg"));
									} else if ("1062"
											.equalsIgnoreCase(resOjb
													.getString("code"))) {
										// Code 1062 offers to dial a phone number, with a dismiss
										// option beside it.
										InitApp.showConfirmDialogWithNegative(
														getActivity(),
														resOjb.optString("msg"),
														"不，谢谢",
														"拨打电话",
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																InitApp.dismissDialog();
															}
														},new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																InitApp.dismissDialog();
																// ACTION_DIAL only opens the dialer with the number
																// filled in; the user still has to place the call.
																Intent intent = new Intent(
																		"android.intent.action.DIAL",
																		Uri.parse("tel:400-555-0100"));
																startActivity(intent);
															}
														});
									} else if (!TextUtils.isEmpty(resOjb.optString("msg"))) {
										ToastUtil.show(resOjb.optString("msg"), getActivity());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							if (getActivity() != null) {
								if (error instanceof TimeoutError) {
									ToastUtil.show(getResources().getString(R.string.net_notgood_text),getActivity());
								} else {
									try {
										ToastUtil.show("服务器开小差了，请稍后再试", getActivity());
									} catch (Exception e) {
									}
								}
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					if (getActivity() == null) {
						cancel();
					} else {
						params.put("product_type", "8");
						params.put("user_id", PrefsUtil.getString(getActivity(),"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
						params.put("access_token",PrefsUtil.getString(getActivity(),"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
						params.put("pid", product.getPid());
						params.put("site_id", product.getSiteId());
						// As in loadNews, the signature is computed over the map as it stands, so
						// every parameter must be added before it.
						String sign = ((InitApp) getActivity().getApplication()).signParams(params);
						params.put("sign", sign);
							
					}
					return params;
				}
			};
			((InitApp) getActivity().getApplication()).addDefaultRequest(request);
		}
	}

	@Override
	public void checkAccountThenPreOrder(final PowerItem chosenItem) {
		if (!NetworkUtil.isNetworkConnected(getActivity())) {
			if (getActivity() != null) {
				try {
					ToastUtil.show("没有连接网络", getActivity());
				} catch (Exception e) {
				}
			}
		} else {
			if (progressDialog != null)
				progressDialog.show();
			Map<String, String> vparamsMap = new HashMap<String, String>();
			vparamsMap.put("user_id", PrefsUtil.getString(getActivity(),"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
			vparamsMap.put("access_token", PrefsUtil.getString(getActivity(),"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
			vparamsMap.put("product_type", "8");
			String vurl = InitApp.buildSignedUrl("https://mapi.agrinews.example/agri/5.0/cart/check_parent_account?", vparamsMap, true);
			StringRequest request = new StringRequest(Request.Method.GET, vurl,new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								if (getActivity() != null) {
									JSONObject resOjb = new JSONObject(response);
									if ("0".equalsIgnoreCase(resOjb.getString("code"))) {
										// The progress dialog stays open here, and
										// submitPreOrder's listeners dismiss it.
										submitPreOrder(chosenItem);
									} else if ("1011".equalsIgnoreCase(resOjb.getString("code"))
											|| "1012".equalsIgnoreCase(resOjb.getString("code"))) {
										progressDialog.dismiss();
										showReloginDialog(resOjb.getString("msg"));
									} else if ("1071"
											.equalsIgnoreCase(resOjb
													.getString("code"))) {
										progressDialog.dismiss();
										final BindPhoneDialog phoneDialog = new BindPhoneDialog(getActivity());
										phoneDialog.setCanceledOnTouchOutside(false);
										phoneDialog.show();
									} else {
										progressDialog.dismiss();
										ToastUtil.show(resOjb.optString("msg"),getActivity());
									}
								}
							} catch (Exception e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							if (getActivity() != null) {
								if (error instanceof TimeoutError) {
									ToastUtil.show(getResources().getString(R.string.net_notgood_text),getActivity());
								} else {
									try {
										ToastUtil.show("服务器开小差了，请稍后再试", getActivity());
									} catch (Exception e) {
									}
								}
							}
						}
					});
			((InitApp) getActivity().getApplication()).addDefaultRequest(request);
		}
	}

	/**
	 * Posts a pre-order for the chosen price entry. On code "0" it builds a PayOrder from the info
	 * fields and opens CashPayActivity with it; 1011/1012 and 1062 are handled as in addToCart.
	 */
	public void submitPreOrder(final PowerItem chosenItem) {
		if (!NetworkUtil.isNetworkConnected(getActivity())) {
			if (getActivity() != null) {
				try {
					ToastUtil.show("没有连接网络", getActivity());
				} catch (Exception e) {
				}
			}
		} else {
			StringRequest request = new StringRequest(Request.Method.POST,
					"https://mapi.agrinews.example/agri/5.0/order/pre_order", new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
							try {
								if (getActivity() != null) {
									JSONObject resOjb = new JSONObject(response);
									if ("0"
											.equalsIgnoreCase(resOjb.getString("code"))) {
										PayOrder payOrder = new PayOrder();
										// getJSONObject and getString throw when a field is
										// missing, so no payment screen opens in that case; the
										// exception is only printed.
										JSONObject infoObj = resOjb.getJSONObject("info");
										payOrder.setShowPayId(infoObj.getString("show_pay_id"));
										payOrder.setPrePayId(infoObj.getString("pre_pay_id"));
										payOrder.setTotalPrice(infoObj.getString("total_price"));
										payOrder.setEffectiveDate(infoObj.getString("effective_date"));
										payOrder.setOrderType(infoObj.getString("order_type"));
										payOrder.setProducts(infoObj.getString("products"));

										Intent intent = new Intent(getActivity(), CashPayActivity.class);
										intent.putExtra("flag", InitApp.DIR_NAME);
										intent.putExtra("order", payOrder);
										startActivity(intent);
									} else if ("1011"
											.equalsIgnoreCase(resOjb.getString("code"))
											|| "1012"
													.equalsIgnoreCase(resOjb.getString("code"))) {
										showReloginDialog(resOjb.getString("msg"));
									} else if ("1062"
											.equalsIgnoreCase(resOjb.getString("code"))) {
										InitApp.showConfirmDialogWithNegative(
														getActivity(),resOjb.optString("msg"),"不，谢谢","拨打电话",
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																InitApp.dismissDialog();
															}
														},
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																InitApp.dismissDialog();
																Intent intent = new Intent(
																		"android.intent.action.DIAL",
																		Uri.parse("tel:400-555-0100"));
																startActivity(intent);
															}
														});
									} else {
										// When the server sends an empty msg, a fixed fallback
										// text is shown instead.
										String errorMsg = resOjb.getString("msg");
										if (TextUtils.isEmpty(errorMsg))
											errorMsg = "服务器异常";
										ToastUtil.show(errorMsg, getActivity());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							if (getActivity() != null) {
								if (error instanceof TimeoutError) {
									ToastUtil.show(getResources().getString(R.string.net_notgood_text),getActivity());
								} else {
									try {
										ToastUtil.show("服务器开小差了，请稍后再试", getActivity());
									} catch (Exception e) {
									}
								}
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("product_type", "8");
					params.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
					params.put("access_token", PrefsUtil.getString(getActivity(),"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
					params.put("pid", product.getPid());
					params.put("source", "0");
					params.put("version", InitApp.APP_VERSION);
					params.put("device_token",InitApp.deviceToken);
					// A price entry whose name contains "试用" is ordered as trial; any other entry
					// is ordered as formal.
					if (chosenItem.getName().contains("试用")) {
						params.put("order_type", "trial");
					} else {
						params.put("order_type", "formal");
					}
					params.put("year", chosenItem.getYear());
					// The signature covers all the parameters above, including order_type and
					// year.
					String sign = PaySigner.sign(params);
					params.put("sign", sign);
					return params;
				}
			};
			((InitApp) getActivity().getApplication()).addDefaultRequest(request);
		}
	}

	/**
	 * Shows the price dialog from the cached prices, or fetches them when the cache is empty. For
	 * example, on the first tap the list is empty, so fetchPrices runs, and its success calls back
	 * here to show the dialog.
	 */
	public void showPriceDialog() {
		if (getActivity() != null) {
			if (priceList != null && priceList.size() > 0) {
				PriceDialog priceDialog = new PriceDialog(getActivity(),product,priceList, this);
				Window window = priceDialog.getWindow();
				WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
				wl.y = -DensityUtil.dp2px(getActivity(), 40.0F);// 对话框纵向偏移
				// The dialog window gets new layout params whose only change is a y offset of
				// minus 40 dp, which moves it up.
				window.setAttributes(wl);
				priceDialog.show();
			} else {
				fetchPrices();
			}
		}
	}

	/**
	 * Clears the cached user data and posts a LogoutEvent before the dialog is shown, so the user
	 * is logged out whichever button is chosen. The login screen is started for a result with
	 * request code 1.
	 */
	private void showReloginDialog(String errorMsg) {
		((BaseActivity) getActivity()).clearUserCache(getActivity());
		EventBus.getDefault().post(new LogoutEvent());
		InitApp.showConfirmDialogWithNegative(getActivity(), errorMsg, "重新登录","取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivityForResult(intent, 1);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
					}
				});
	}

}
