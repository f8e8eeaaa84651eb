/*
 * Keyword news search screen that shows hot words and a stored list of recent searches as tappable
 * tags, and pages matching news into a list with pull-to-refresh and load-more. A search can start
 * from the keyboard's search action, the search icon, a tag tap or the status radio group; each
 * resets pageNumber to 1 and calls requestSearchNews. That request builds a signed GET URL,
 * appends parsed NewsItems to the newsList shared with newsAdapter, and fills recommendation tags
 * according to the returned status. Recent searches live in one comma-joined preference string
 * that the search handlers rewrite and showRecentSearches reads back newest first. isResultShown
 * switches between the tag panel (resultScrollView) and the results panel (searchLayout).
 */
package com.ixrelor.agri.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.adapter.SearchProductNewsAdapter;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.activity.news.OrderNewsActivity;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.model.RecommendProduct;
import com.ixrelor.agri.model.SearchItem;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.MyGridLayout;
import com.meltalia.news.payproject.agri.event.FinishEvent;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the search icon, the clear-history icon and the footer
 * contact text share one switch in onClick; other widgets use their own anonymous listeners.
 */
public class SearchAndOrderActivity extends BaseActivity implements View.OnClickListener {
	
	private ClearEditText filterEdit;
	private ImageView searchButton;
	private LoadMoreListViewContainer loadMoreContainer;
	private ListView newsListView;
	private RelativeLayout recentLayout;
	private MyGridLayout hotGrid, recentGrid;
	private ScrollView resultScrollView;
	private RelativeLayout searchLayout;
	private ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();
	/**
	 * Page counter, starting at 1. New searches reset it to 1, load-more increments it before
	 * requesting, and a successful response overwrites it with the server's "page" value.
	 */
	private int pageNumber = 1;
	/**
	 * Status last sent to or returned by the server; after each response it decides whether the
	 * recommendation grid is hidden or filled from the "recommend" array.
	 */
	private String newsStatus = "";
	/**
	 * Recommendation lists for response status "1" and "3" respectively; each is cleared and
	 * refilled on every matching response before being drawn into hotGridLayout.
	 */
	private ArrayList<RecommendProduct> recentRecommendList = new ArrayList<RecommendProduct>();
	private ArrayList<RecommendProduct> otherRecommendList = new ArrayList<RecommendProduct>();
	/**
	 * True while the results panel is showing. The search handlers do nothing while it is true,
	 * and tapping the edit field resets it to false and swaps back to the tag panel.
	 */
	private boolean isResultShown = false;
	/**
	 * The same list instance is handed to newsAdapter, so results must be added to or cleared from
	 * this list in place rather than replaced.
	 */
	private List<NewsItem> newsList;
	private SearchProductNewsAdapter newsAdapter;
	private RelativeLayout hotErrorLayout, pullErrorLayout;
	private ImageView hotErrorImage, pullErrorImage;
	private TextView hotErrorDetail, hotErrorText, pullErrorDetail,
			pullErrorText;
	private PtrClassicFrameLayout pullRefreshContainer;
	private RadioGroup seekRadioGroup;
	/**
	 * Status parameter for searches, kept in step with the radio group ("1", "2" or "3") and
	 * reused by refresh, load-more, retry and login return.
	 */
	private String filterStatus = "1";
	private TextView footerTextView;
	private RelativeLayout orderLayout;
	private View orderRowView;
    private RelativeLayout recentLayoutHeader;
    private LinearLayout recentTitleLayout,hotLayout;
    private MyGridLayout hotGridLayout;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serach_order);
		// Registration failures are swallowed so the screen still builds; onDestroy unregisters
		// unconditionally.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
		// initMainViews must run first because it assigns filterEdit, loadMoreContainer and the
		// error layouts' siblings that the later steps and listeners use; loadData then starts the
		// hot-word request once every view exists.
		initMainViews();
		initErrorViews();
		initItemClick();
		loadData();
        // Forces focus and an always-visible soft keyboard so the user can type immediately on
        // entry.
        focusInput(this, filterEdit);
	}

	private void initMainViews() {
		findViewById(R.id.backImage).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the keyboard before finishing so it does not linger over the
						// previous screen.
						hiddenSoftInput(filterEdit);
						finish();
					}
				});
		seekRadioGroup = (RadioGroup) findViewById(R.id.seek_radio);
		seekRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each option stores its status string and reruns the search from page 1
						// through searchByStatus. check() called elsewhere also fires this
						// listener when it changes the selection.
						switch (checkedId) {
						case R.id.seek_radio_have:
							filterStatus = "1";
							searchByStatus(filterStatus);
							break;
						case R.id.seek_radio_free:
							filterStatus = "2";
							searchByStatus(filterStatus);
							break;
						case R.id.seek_radio_none:
							filterStatus = "3";
							searchByStatus(filterStatus);
							break;

						default:
							break;
						}
					}
				});
		findViewById(R.id.iv_clear).setOnClickListener(this);
		orderLayout = (RelativeLayout) findViewById(R.id.orderLayout);
		orderLayout.setOnClickListener(this);
		orderRowView = findViewById(R.id.orderRL);
		hotLayout=(LinearLayout) findViewById(R.id.hotll2);
		newsList = new ArrayList<NewsItem>();
		newsAdapter = new SearchProductNewsAdapter(this, newsList);
		newsListView = (ListView) findViewById(R.id.newsListView);
		// The header is inflated without a parent and added as non-selectable, so list positions
		// include it; initItemClick subtracts the header count before indexing the adapter.
		View view = LayoutInflater.from(this)
				.inflate(R.layout.headview, null);
		newsListView.addHeaderView(view, null, false);
		hotGridLayout=(MyGridLayout) findViewById(R.id.hotll2Grid);
        // These two views are looked up inside the header view, not the activity layout, because
        // they are part of the inflated header.
        recentLayoutHeader=(RelativeLayout) view.findViewById(R.id.recentLayout2);
        recentTitleLayout=(LinearLayout) view.findViewById(R.id.ttll2);
		pullRefreshContainer = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
		// Keeps the refresh indicator visible for at least 1000 ms even when the reply is quicker.
		pullRefreshContainer.setLoadingMinTime(1000);
		pullRefreshContainer.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Checks the list itself rather than the content view, so a pull starts a refresh
				// only when newsListView is scrolled to its top.
				return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, newsListView, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// A refresh restarts from page 1 and re-enables load-more (not empty, has more)
				// before reloading with the current keyword and filterStatus.
				pageNumber = 1;
				loadMoreContainer.loadMoreFinish(false, true);
				requestSearchNews(filterEdit.getText().toString().trim(), pageNumber + "", "1", filterStatus);
			}
		});
		// Assigned after the refresh handler is created; the handler only dereferences
		// loadMoreContainer when a refresh actually fires, by which time it is set.
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
		integralUseDefaultHeader(pullRefreshContainer, loadMoreContainer);
		 loadMoreContainer.setLoadMoreHandler(new in.srain.cube.views.loadmore.LoadMoreHandler() {

				@Override
				public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer loadMoreContainer) {
					// The page is advanced before the request; on success the server's returned
					// page replaces it, so the next load-more continues from the server's count.
					pageNumber++;
					requestSearchNews(filterEdit.getText().toString().trim(), pageNumber + "", "1", filterStatus);
				}
		});
		 loadMoreContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					View firstItem = newsListView.getChildAt(0);
					boolean showBar = false;
					if (firstItem != null) {
						int firstVisiblePosition = newsListView.getFirstVisiblePosition();
						// The negated top of the first visible child is how many pixels of it have
						// scrolled off the top.
						int pullHeight = -firstItem.getTop();
						int minPullHeight = firstItem.getHeight();
						int maxProductHeight = recentTitleLayout.getHeight();
						// Estimates the scroll offset assuming every row is as tall as the first
						// visible one. For example, position 2, height 100 and top -30 give 30 + 2
						// * 100 = 230.
						int headerVisibleHeight = pullHeight + firstVisiblePosition * firstItem.getHeight();
						if (headerVisibleHeight >= maxProductHeight && -firstItem.getTop() + firstItem.getHeight() * firstVisiblePosition <= minPullHeight) {
							if (recentLayoutHeader.getVisibility() == View.VISIBLE) {
								showBar = true;
							}
						} else {
							if (pullHeight + firstVisiblePosition * firstItem.getHeight() < minPullHeight) {
								showBar = false;
							} else {
								showBar = true;
							}
						}
					}
				}
			});
		newsListView.setAdapter(newsAdapter);
		hotGrid = (MyGridLayout) findViewById(R.id.hotGrid);
		recentGrid = (MyGridLayout) findViewById(R.id.recentGrid);
		recentLayout = (RelativeLayout) findViewById(R.id.recentReLayout);
		// Fills recentGrid from preferences. The tag click listeners it creates refer to
		// filterEdit and searchButton, which are assigned below; they are only dereferenced when a
		// tag is tapped.
		showRecentSearches();
		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		filterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		filterEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field while results show returns to the tag panel, resets the radio
				// to its first option and clears isResultShown so the next search action runs.
				if(isResultShown){
					// If this changes the selection, the radio listener starts a search and shows
					// the results panel; the lines that follow then switch the panels back to the
					// tag view.
					seekRadioGroup.check(R.id.seek_radio_have);
					resultScrollView.setVisibility(View.VISIBLE);
					orderRowView.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);
					isResultShown = false;
					filterEdit.clearFocus();
				}
			}
		});
		
		filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is handled and consumed; any other editor action returns
				// false so the default handling proceeds.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) filterEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SearchAndOrderActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// While results are already shown the action is consumed without searching
					// again.
					if (!isResultShown) {
						if (TextUtils.isEmpty(filterEdit.getText().toString()
								.trim())) {
							Toast.makeText(SearchAndOrderActivity.this,
									"搜索内容不能为空", Toast.LENGTH_SHORT).show();
						} else {
							loadMoreContainer.loadMoreFinish(false, true);
							hideKeyboard();
							// An empty or absent history is replaced outright by the trimmed
							// query.
							if (TextUtils.isEmpty(PrefsUtil.getString(
									SearchAndOrderActivity.this,
									"RECENT_PRODUCT_DATA",
									"RECENT_PRODUCT_LIST", ""))) {
								String recentSearches = filterEdit.getText()
										.toString().trim();
								PrefsUtil.putString(
										SearchAndOrderActivity.this,
										"RECENT_PRODUCT_DATA",
										"RECENT_PRODUCT_LIST", recentSearches);
							} else {
								String wordsContent = PrefsUtil.getString(
										SearchAndOrderActivity.this,
										"RECENT_PRODUCT_DATA",
										"RECENT_PRODUCT_LIST", "");
								// Rebuilds the history without the current query, then appends it
								// last. For stored "a,b,c" and query "b" the filter keeps a,c and
								// the result is "a,c,b"; for "a,b,c,d,e" and query "f" the filter
								// keeps five, "a" is dropped and the result is "b,c,d,e,f".
								String[] wordsList = wordsContent.split(",");
								ArrayList<String> wordsLists = new ArrayList<String>();
								for (int i = 0; i < wordsList.length; i++) {
									if (!wordsList[i].equals(filterEdit
											.getText().toString().trim())) {
										wordsLists.add(wordsList[i]);
									}
								}

								// Only drops the oldest when exactly five remain after removing a
								// duplicate; since each write adds one entry to at most four
								// others, the stored history never exceeds five.
								if (wordsLists.size() == 5) {
									wordsLists.remove(0);
								}
								// Every kept word gets a trailing comma, so appending the query
								// completes a comma-joined list with the newest entry at the end.
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < wordsLists.size(); i++) {
									sb.append(wordsLists.get(i));
									sb.append(",");
								}
								sb = sb.append(filterEdit.getText().toString()
										.trim());
								PrefsUtil.putString(SearchAndOrderActivity.this,
										"RECENT_PRODUCT_DATA",
										"RECENT_PRODUCT_LIST", sb.toString());
							}
							// Redraws the recent tags from the value just written, before the
							// search request goes out.
							showRecentSearches();

							pageNumber = 1;
							requestSearchNews(filterEdit.getText().toString()
									.trim(), pageNumber + "", "0", filterStatus);
							// Swaps from the tag panel to the results panel and marks results as
							// shown so repeated actions are ignored until the field is tapped.
							resultScrollView.setVisibility(View.GONE);
							searchLayout.setVisibility(View.VISIBLE);
							isResultShown = true;
						}
					}
					return true;
				}
				return false;
			}
		});
		// Assigned here, after the listeners above that use them, which is fine because those
		// listeners only run on later user input.
		resultScrollView = (ScrollView) findViewById(R.id.relativeLayout1);
		searchLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
		searchButton = (ImageView) findViewById(R.id.searchTV);
		searchButton.setOnClickListener(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View footerView = inflater.inflate(R.layout.order_footview, null);
		// The footer is non-selectable and is the nsTv text handled in onClick, which dials a
		// number.
		newsListView.addFooterView(footerView, null, false);
		footerTextView = (TextView) footerView.findViewById(R.id.nsTv);
		footerTextView.setOnClickListener(this);
		// If the stored contact name equals the fixed hotline label, the text offers the fixed
		// hotline; otherwise it shows the stored contact phone followed by the contact name in
		// parentheses.
		String contactName = PrefsUtil.getString(SearchAndOrderActivity.this,
				"USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
		String contactNameText = "服务热线".equals(contactName) ? "提交订阅成功后,"
				+ "会由您的专属客户经理为您开通该产品的试用权限。"
				+ "如有疑问请致电全国统一服务热线:"
				+ "<u>"
				+ "400-000-0000"
				+ "</u>"
				:
				"提交订阅成功后,"
				+ "会由您的专属客户经理为您开通该产品的试用权限。"
				+ "如有疑问请致电您的专属客户经理:"
				+ "<u>"
				+ PrefsUtil.getString(SearchAndOrderActivity.this,
						"USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")
				+ "</u>"
				+ "("
				+ PrefsUtil.getString(SearchAndOrderActivity.this,
						"USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + ")";
		// fromHtml renders the <u> tags, so the phone number appears underlined to suggest it can
		// be tapped.
		footerTextView.setText(Html.fromHtml(contactNameText));
	}

	private void initErrorViews() {
		// 热门搜索
		hotErrorLayout = (RelativeLayout) findViewById(R.id.hotGridError);
		hotErrorImage = (ImageView) hotErrorLayout
				.findViewById(R.id.errorImageView);
		hotErrorDetail = (TextView) hotErrorLayout
				.findViewById(R.id.detailTextView);
		hotErrorText = (TextView) hotErrorLayout
				.findViewById(R.id.errorTextView);
		// Retry reloads hot words and, when the field has text, reruns page 1 of the search with
		// the current filterStatus; an empty field only shows the empty-input toast.
		hotErrorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestHotWords();
				if (TextUtils.isEmpty(filterEdit.getText()
						.toString().trim())) {
					Toast.makeText(SearchAndOrderActivity.this,
							"搜索内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					pageNumber = 1;
					loadMoreContainer.loadMoreFinish(false, true);
					requestSearchNews(filterEdit
							.getText().toString()
							.trim(), "1", "0",
							filterStatus);
				}
			}
		});

		// 搜索结果列表
		pullErrorLayout = (RelativeLayout) findViewById(R.id.pullRefreshError);
		pullErrorImage = (ImageView) pullErrorLayout
				.findViewById(R.id.errorImageView);
		pullErrorDetail = (TextView) pullErrorLayout
				.findViewById(R.id.detailTextView);
		pullErrorText = (TextView) pullErrorLayout
				.findViewById(R.id.errorTextView);
		pullErrorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestHotWords();
				if (TextUtils.isEmpty(filterEdit.getText()
						.toString().trim())) {
					Toast.makeText(SearchAndOrderActivity.this,
							"搜索内容不能为空",
							Toast.LENGTH_SHORT).show();
					// Unlike the hot-word retry, an empty field here also hides the results error
					// layout.
					pullErrorLayout.setVisibility(View.GONE);
				} else {
				pageNumber = 1;
				loadMoreContainer.loadMoreFinish(false, true);
					requestSearchNews(filterEdit.getText().toString().trim(), "1", "0", filterStatus);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tag taps reach this branch through searchButton.performClick, so the keyboard action,
		// the icon and tags all share the same history update and request.
		switch (v.getId()) {
		case R.id.searchTV:
			if (!isResultShown) {
				if (TextUtils.isEmpty(filterEdit.getText().toString()
						.trim())) {
					Toast.makeText(this,
							"搜索内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					loadMoreContainer.loadMoreFinish(false, true);
					hideKeyboard();
					if (TextUtils.isEmpty(PrefsUtil.getString(this,
							"RECENT_PRODUCT_DATA",
							"RECENT_PRODUCT_LIST", ""))) {
						String recentSearches = filterEdit.getText()
								.toString().trim();
						PrefsUtil.putString(this,
								"RECENT_PRODUCT_DATA",
								"RECENT_PRODUCT_LIST", recentSearches);
					} else {
						String wordsContent = PrefsUtil.getString(
								this,
								"RECENT_PRODUCT_DATA",
								"RECENT_PRODUCT_LIST", "");
						String[] wordsList = wordsContent.split(",");
						ArrayList<String> wordsLists = new ArrayList<String>();
						for (int i = 0; i < wordsList.length; i++) {
							if (!wordsList[i]
									.equals(filterEdit
											.getText()
											.toString()
											.trim())) {
								wordsLists.add(wordsList[i]);
							}
						}

						if (wordsLists.size() == 5) {
							wordsLists.remove(0);
						}
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < wordsLists.size(); i++) {
							sb.append(wordsLists.get(i));
							sb.append(",");
						}
						sb = sb.append(filterEdit.getText()
								.toString().trim());
						PrefsUtil.putString(SearchAndOrderActivity.this,
								"RECENT_PRODUCT_DATA",
								"RECENT_PRODUCT_LIST", sb.toString());
					}
					showRecentSearches();

					pageNumber = 1;
					requestSearchNews(filterEdit.getText()
							.toString().trim(),
							pageNumber + "", "0", filterStatus);
					resultScrollView.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);
					isResultShown = true;
				}
			}
			break;
		case R.id.iv_clear:
			// Storing an empty string is what showRecentSearches treats as no history, so the
			// section also stays hidden after restarts.
			PrefsUtil.putString(this, "RECENT_PRODUCT_DATA",
					"RECENT_PRODUCT_LIST", "");
			recentLayout.setVisibility(View.GONE);
			break;
		case R.id.nsTv:
			String contactTel = PrefsUtil.getString(SearchAndOrderActivity.this,
					"USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
			// With no stored contact phone the dialer opens with the fixed hotline; otherwise with
			// the stored number. ACTION_DIAL only prefills the dialer and does not place the call.
			if (TextUtils.isEmpty(contactTel)) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + "400-000-0000"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + contactTel));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void loadData() {
		requestHotWords();
	}

	/**
	 * Offline, the whole right container is replaced by the shared error container with a retry
	 * that calls this method again; online, the container is restored before the request is sent.
	 */
	private void requestHotWords() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			findViewById(R.id.rightContainer).setVisibility(
					View.GONE);
			findViewById(R.id.errorContainer).setVisibility(
					View.VISIBLE);
			showErrorLayout(
					findViewById(R.id.errorContainer),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestHotWords();
						}
					}, 3);
		} else {
			findViewById(R.id.rightContainer).setVisibility(
					View.VISIBLE);
			findViewById(R.id.errorContainer).setVisibility(
					View.GONE);
			// A POST whose form body comes from getParams below, which Volley calls when it builds
			// the body.
			StringRequest request = new StringRequest(
					Request.Method.POST, "https://api.news.example/agri/5.0/hotword", new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					try {
						LogUtil.e("response:", s);
						final JSONObject response = new JSONObject(
								s);
						// Code "0" turns the "info" array into hot-word tags; an empty array shows
						// the no-data error with the retry text made invisible (still taking its
						// space). Codes other than "0" and "1003" leave the view unchanged.
						if ("0".equalsIgnoreCase(response
								.getString("code"))) {
							JSONArray jsonArray = response
									.getJSONArray("info");
							ArrayList<String> hotWords = new ArrayList<String>();
							for (int i = 0; i < jsonArray
									.length(); i++) {
								// Each element is cast to String; a non-string element throws, the
								// catch below prints it, and no tags are drawn for that response.
								String hotWord = (String) jsonArray
										.get(i);
								hotWords.add(hotWord);
							}
							if (hotWords.size() > 0) {
								addTagViews(hotWords, hotGrid,
										"0", "2");
								hotErrorLayout
										.setVisibility(View.GONE);
								hotGrid.setVisibility(
										View.VISIBLE);
							} else {
								hotErrorLayout
										.setVisibility(View.VISIBLE);
								hotErrorImage
										.setImageResource(R.drawable.no_data_error);
								hotErrorDetail
										.setText("抱歉,没有相关搜索结果");
								hotErrorText
										.setVisibility(View.INVISIBLE);
								hotGrid.setVisibility(View.GONE);
							}
						} else if ("1003"
								.equalsIgnoreCase(response
										.getString("code"))) {
							hotErrorLayout
									.setVisibility(View.VISIBLE);
							hotErrorImage
									.setImageResource(R.drawable.no_server_error);
							hotErrorDetail
									.setText("服务器开小差,请稍后重试");
							hotErrorText.setText("点击屏幕刷新");
							hotGrid.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Any Volley error shows the hot-word server error; timeouts and network
					// errors additionally swap the whole right container for the full-screen error
					// with a retry.
					hotErrorLayout.setVisibility(View.VISIBLE);
					hotErrorImage
							.setImageResource(R.drawable.no_server_error);
					hotErrorDetail.setText("服务器开小差,请稍后重试");
					hotErrorText.setText("点击屏幕刷新");
					hotGrid.setVisibility(View.GONE);
					if (volleyError instanceof com.android.volley.TimeoutError) {
						findViewById(R.id.rightContainer)
								.setVisibility(View.GONE);
						findViewById(R.id.errorContainer)
								.setVisibility(View.VISIBLE);
						showErrorLayout(
								findViewById(R.id.errorContainer),
								new View.OnClickListener() {
									@Override
									public void onClick(
											View v) {
										requestHotWords();
									}
								}, 3);
					}
					if (volleyError instanceof NetworkError) {
						findViewById(R.id.rightContainer)
								.setVisibility(View.GONE);
						findViewById(R.id.errorContainer)
								.setVisibility(View.VISIBLE);
						showErrorLayout(
								findViewById(R.id.errorContainer),
								new View.OnClickListener() {
									@Override
									public void onClick(
											View v) {
										requestHotWords();
									}
								}, 3);
					}

				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("producttype", "8");
					return params;
				}
			};
			((InitApp) getApplication())
					.addDefaultRequest(request);
		}

	}

	/**
	 * Rebuilds the grid from scratch and snaps each tag's width to one, two or three columns. The
	 * column width is one third of element 1 of ScreenUtil.getScreenSize minus the dip2px of 60.
	 * For example, with 1080 from getScreenSize and dip2px giving 180 for 60 and 45 for 15,
	 * itemWidth is 300. A tag measuring 250 is set to 300, one measuring 450 to 645, and one
	 * measuring 700 to 990.
	 */
	private void addTagViews(final ArrayList<String> words, MyGridLayout gl,final String mode, String module) {
		gl.removeAllViews();
		int ScreenWidth = ScreenUtil.getScreenSize(this)[1];
		int itemWidth = (ScreenWidth - DensityUtil.dip2px(this, 60.0F)) / 3;
		for (int i = 0; i < words.size(); i++) {
			TextView hotWordView = new TextView(this);
			hotWordView.setTextSize(16);
			hotWordView.setSingleLine(true);
			hotWordView.setClickable(false);
			hotWordView.setEllipsize(TextUtils.TruncateAt.END);
			hotWordView
					.setLayoutParams(new MyGridLayout.GridLayoutParams(DensityUtil.dip2px(this, 15.0F),
							DensityUtil.dip2px(this, 15.0F)));
			hotWordView.setGravity(Gravity.CENTER);
			// Module "1" uses the darker recent-search style; any other value uses the lighter
			// hot-word style.
			if("1".equals(module)){// 最近搜索
				hotWordView.setTextColor(Color.parseColor("#666666"));
				// setBackground exists from API 16, so older devices fall back to
				// setBackgroundDrawable.
				if (android.os.Build.VERSION.SDK_INT > 15) {
					hotWordView.setBackground(getResources()
							.getDrawable(R.drawable.ic_bg_order_check_view));
				} else {
					hotWordView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.ic_bg_order_check_view));
				}
			}else{// 热门搜索
				hotWordView.setTextColor(Color.parseColor("#a8a8a8"));
				if (android.os.Build.VERSION.SDK_INT > 15) {
					hotWordView.setBackground(getResources().getDrawable(
							R.drawable.ic_bg_order_check_view1));
				} else {
					hotWordView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.ic_bg_order_check_view1));
				}
			}
			// Text is only set in mode "0", and only mode "0" tags react to taps.
			if(mode.equals("0")){
				hotWordView.setText(words.get(i));
			}
			hotWordView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView word = (TextView) v;
					// A tap copies the tag's text into the field and clicks the search icon,
					// reusing onClick including the history update and its isResultShown check.
					if (mode.equals("0")) {
						filterEdit.setText(word.getText().toString().trim());
						searchButton.performClick();
					}
				}
			});
			// Measuring with UNSPECIFIED gives the tag's natural single-line width, which the
			// snapping below compares against itemWidth.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			hotWordView.measure(w, h);
			int width = hotWordView.getMeasuredWidth();
			if (width < itemWidth) {
				hotWordView.setWidth(itemWidth);
			} else if (width >= itemWidth && width <= (itemWidth * 2)) {
				hotWordView.setWidth((itemWidth * 2)
						+ DensityUtil.dip2px(this, 15.0F));
			} else {
				hotWordView.setWidth((itemWidth * 3)
						+ (DensityUtil.dip2px(this, 15.0F) * 2));
			}
			gl.addView(hotWordView);
		}
	}

	/**
	 * Every call first restores the results widgets to visible; the branches below hide them again
	 * as needed for offline, empty, error or status "2" outcomes.
	 */
	private void requestSearchNews(String keyword, String page,
			final String hotWordOrProduct, final String status) {
	    pullErrorLayout.setVisibility(View.GONE);
		hotLayout.setVisibility(View.VISIBLE);
        hotGridLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.search_linear).setVisibility(View.VISIBLE);
        seekRadioGroup.setVisibility(View.VISIBLE);
		pullRefreshContainer.setVisibility(View.VISIBLE);
		// Offline, the results area is replaced by a no-network message whose retry reruns the
		// current keyword at the current pageNumber and filterStatus.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			pullErrorLayout.setVisibility(View.VISIBLE);
            hotLayout.setVisibility(View.GONE);
            hotGridLayout.setVisibility(View.GONE);
            findViewById(R.id.search_linear).setVisibility(View.GONE);
            seekRadioGroup.setVisibility(View.GONE);
            pullRefreshContainer.setVisibility(View.GONE);
			pullErrorImage.setImageResource(R.drawable.no_network_error);
			pullErrorDetail.setText("没有连接网络");
			pullErrorText.setText("请连接之后,点击屏幕刷新");
			pullErrorText.setVisibility(View.VISIBLE);
			showErrorLayout(pullErrorLayout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestSearchNews(filterEdit.getText()
							.toString().trim(),
							pageNumber + "", "0", filterStatus);
				}
			}, 3);

		} else {
			// Page "1" clears the shared list so new results replace the old ones; any other page
			// appends.
			if (page.equals("1")) {
				newsList.clear();
				newsAdapter.notifyDataSetChanged();
			}
			// The signature is computed over the raw keyword; only afterwards are the sign and
			// keyword URL-encoded for the query string, so changing this order changes what is
			// signed.
			HashMap<String, String> params = getNetworkRequestHashMap();
            newsStatus=status;
			params.put("status", newsStatus);
			params.put("keyword", keyword);
			params.put("page", page);
			String sign = ((InitApp) getApplication())
					.signParams(params);
			try {
				String encodekeyword = URLEncoder.encode(keyword, "utf-8");
				params.put("sign", URLEncoder.encode(sign, "utf-8"));
				params.put("keyword", encodekeyword);
			} catch (Exception e1) {
			}
			String newsUrl = InitApp.buildSignedUrl(
					"https://api.news.example/agri/5.0/searchnewinfo?", params, false);
			LogUtil.e("newsUrl:", newsUrl);
			StringRequest request = new StringRequest(
					Request.Method.GET, newsUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The refresh indicator is stopped for every successful HTTP reply,
							// before the body is parsed.
							pullRefreshContainer.refreshComplete();
							try {
								LogUtil.e("response11:", response);
								final JSONObject jsonObject = new JSONObject(
										response);
								if ("0"
										.equalsIgnoreCase(jsonObject
												.getString("code"))) {
									// Status and page come back from the server and replace the
									// local values used by later load-more calls.
									newsStatus = jsonObject.getString("status");
									pageNumber = jsonObject.getInt("page");
									JSONArray entryArray = jsonObject
											.getJSONArray("info");
									// This local list shadows the field; items are copied into the
									// shared list only after the whole array parses, so a parse
									// error in one item adds nothing from this page.
									final List<NewsItem> newsList = new ArrayList<NewsItem>();
									for (int i = 0; i < entryArray
											.length(); i++) {
										JSONObject jsonObj = entryArray
												.getJSONObject(i);
										NewsItem item = new NewsItem();
										item.setTitle(jsonObj.getString("title"));
										item.setNewsKey(jsonObj.getInt("newskey"));
										item.setPubTime(
												jsonObj.getLong("pubtime"));
										item.setInfoType(
												jsonObj.getInt("info_type"));
										// Each item takes the response-level status, not a
										// per-item value, so all items in one page share the same
										// status.
										item.setStatus(
												jsonObject.getInt("status"));
										newsList.add(item);
									}
									for (int i = 0; i < newsList.size(); i++) {
										SearchAndOrderActivity.this.newsList
												.add(newsList.get(i));
									}
                                    // Status "2" hides the recommendations; "1" and "3" rebuild
                                    // hotGridLayout from "recommend" into their own lists; any
                                    // other status leaves the grid as it was.
                                    if(newsStatus.equals("2")){
                                        hotLayout.setVisibility(View.GONE);
                                        hotGridLayout.setVisibility(View.GONE);
                                    }else if(newsStatus.equals("1")){
                                        recentRecommendList.clear();

                                        JSONArray entryArray1=jsonObject.getJSONArray("recommend");
                                            for (int i = 0; i < entryArray1
                                                    .length(); i++) {
                                            JSONObject jsonObj = entryArray1
                                                    .getJSONObject(i);
                                            RecommendProduct item=new RecommendProduct();
                                            item.setPid(jsonObj.getInt("pid"));
                                            item.setClassStatus(jsonObj.getInt("class_status"));
                                            item.setClassId(jsonObj.getInt("class_id"));
                                            item.setProductName(jsonObj.getString("pname"));
                                            item.setSiteId(jsonObj.getInt("site_id"));
                                            recentRecommendList.add(item);
                                            }

                                        addProductTags(recentRecommendList, hotGridLayout);

                                    }else if(newsStatus.equals("3")){
                                        otherRecommendList.clear();

                                        JSONArray entryArray1=jsonObject.getJSONArray("recommend");
                                            for (int i = 0; i < entryArray1
                                                    .length(); i++) {
                                            JSONObject jsonObj = entryArray1
                                                    .getJSONObject(i);
                                            RecommendProduct item=new RecommendProduct();
                                            item.setPid(jsonObj.getInt("pid"));
                                            item.setClassStatus(jsonObj.getInt("class_status"));
                                            item.setClassId(jsonObj.getInt("class_id"));
                                            item.setProductName(jsonObj.getString("pname"));
                                            item.setSiteId(jsonObj.getInt("site_id"));
                                            otherRecommendList.add(item);
                                            }

                                        addProductTags(otherRecommendList, hotGridLayout);

                                    }
									// Arguments are (page empty, more pages). A full page of 10
									// gives (false, true), 4 items give (false, false) and 0 items
									// give (true, false), so load-more stops after any short page.
									loadMoreContainer
											.loadMoreFinish(
													newsList.isEmpty(),
													newsList.isEmpty() ? false
															: newsList
																	.size() < 10 ? false
																	: true);
									// This tests the local newsList, i.e. this page's items, and
									// the accumulated adapter list. Only an empty page with no
									// results loaded before switches to the no-results view.
									if (newsList.size() > 0 || !SearchAndOrderActivity.this.newsList.isEmpty()) {
										newsAdapter
												.notifyDataSetChanged();
										// With status "2" the hot layout stays hidden even when
										// there are results.
										if(!newsStatus.equals("2")){
											hotLayout.setVisibility(View.VISIBLE);
										}
										pullErrorLayout
										.setVisibility(View.GONE);
										pullRefreshContainer.setVisibility(View.VISIBLE);
									} else {
										loadMoreContainer
												.loadMoreFinish(false, true);
										pullErrorLayout
												.setVisibility(View.VISIBLE);
										pullRefreshContainer.setVisibility(View.GONE);
										hotLayout.setVisibility(View.GONE);
										pullErrorImage
												.setImageResource(R.drawable.ic_03);
										pullErrorDetail
												.setText("没有相关搜索结果");
										pullErrorText.setText("");
									}
								} else if ("1011"
										.equalsIgnoreCase(jsonObject
												.getString("code"))||"1012"
										.equalsIgnoreCase(jsonObject
												.getString("code"))) {
									showReloginDialog(jsonObject.getString("msg"));
								} else if ("1003"
										.equalsIgnoreCase(jsonObject
												.getString("code"))) {
									hotLayout.setVisibility(View.GONE);
                                    hotGridLayout.setVisibility(View.GONE);
                                    findViewById(R.id.search_linear).setVisibility(View.GONE);
                                    seekRadioGroup.setVisibility(View.GONE);
									pullErrorLayout
											.setVisibility(View.VISIBLE);
									pullErrorImage
											.setImageResource(R.drawable.no_server_error);
									pullErrorDetail.setText("服务器开小差,请稍后重试");
									pullErrorText.setText("点击屏幕刷新");
									pullRefreshContainer.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Every failure first shows the generic server error; timeouts and
							// network errors then replace the image and text with their own
							// messages.
							pullErrorLayout.setVisibility(View.VISIBLE);
							pullErrorImage
									.setImageResource(R.drawable.no_server_error);
							pullErrorDetail.setText("服务器开小差,请稍后重试");
							pullErrorText.setText("点击屏幕刷新");
							pullRefreshContainer.setVisibility(View.GONE);

							if (volleyError instanceof com.android.volley.TimeoutError) {
								pullErrorLayout
										.setVisibility(View.VISIBLE);
								pullRefreshContainer.setVisibility(View.GONE);
								pullErrorImage
										.setImageResource(R.drawable.no_network_instability_error);
								pullErrorDetail.setText("网络不给力,请稍后重试");
								pullErrorText.setText("点击屏幕刷新");
								pullErrorText.setVisibility(View.VISIBLE);
							}
							if (volleyError instanceof NetworkError) {
								pullErrorLayout
										.setVisibility(View.VISIBLE);
								pullRefreshContainer.setVisibility(View.GONE);
								pullErrorImage
										.setImageResource(R.drawable.no_network_error);
								pullErrorDetail.setText("没有连接网络");
								pullErrorText.setText("请连接之后,点击屏幕刷新");
								pullErrorText.setVisibility(View.VISIBLE);
							}

						}
					});
			((InitApp) getApplication())
					.addDefaultRequest(request);
		}
	}

	/**
	 * The history is stored oldest first, so it is reversed for display; "a,b,c" becomes the tags
	 * c, b, a.
	 */
	private void showRecentSearches() {
		String recentSearch = PrefsUtil.getString(this,
				"RECENT_PRODUCT_DATA", "RECENT_PRODUCT_LIST", "");
		if ("".equals(recentSearch)) {
			recentLayout.setVisibility(View.GONE);
		} else {
			recentLayout.setVisibility(View.VISIBLE);
			String[] wordsList = recentSearch.split(",");
			ArrayList<String> words = new ArrayList<String>();
			for (int i = 0; i < wordsList.length; i++) {
				words.add(wordsList[wordsList.length - 1 - i]);
			}
			addTagViews(words, recentGrid, "0", "1");
		}
	}

	private void initItemClick() {
		newsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions count the recent-search header before the news.
						position -= newsListView.getHeaderViewsCount();
						// Taps are ignored while the results error layout is showing.
						if (pullErrorLayout.getVisibility() != View.VISIBLE) {
							// Status 2 items open without login; other items require login. A
							// logged-in user on a status 3 item gets the no-permission dialog, and
							// a logged-out user is sent to LoginActivity with request code 1.
							if (((NewsItem) newsAdapter.getItem(position))
									.getStatus() == 2
									|| ((InitApp) getApplication()).isLoggedIn()) {
								if (((NewsItem) newsAdapter.getItem(position))
										.getStatus() == 3) {
									showNoPermissionDialog();
								} else {
									Intent intent = new Intent(SearchAndOrderActivity.this,
											DetailActivity.class);
									intent.putExtra("title",
											((NewsItem) newsAdapter
													.getItem(position)).getTitle());
									intent.putExtra("pubTime",
											((NewsItem) newsAdapter
													.getItem(position)).getPubTime());
									intent.putExtra("newsKey",
											((NewsItem) newsAdapter
													.getItem(position)).getNewsKey()
													+ "");
									intent.putExtra("type",
											((NewsItem) newsAdapter
													.getItem(position)).getInfoType()
													+ "");
                                    newsAdapter.notifyDataSetChanged();
									startActivity(intent);
									SearchAndOrderActivity.this.overridePendingTransition(
											R.anim.in_from_right,
											R.anim.stay_screen);
								}

							} else {
								Intent intent = new Intent(SearchAndOrderActivity.this,
										LoginActivity.class);
								startActivityForResult(intent, 1);
								SearchAndOrderActivity.this.overridePendingTransition(
										R.anim.in_from_right,
										R.anim.stay_screen);
							}

						}

					}
				});
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(filterEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from both the item tap and the re-login dialog; a successful login
		// reloads page 1 with the current keyword and filterStatus.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				pageNumber = 1;
				loadMoreContainer.loadMoreFinish(false, true);
				requestSearchNews(filterEdit.getText().toString().trim(),
						pageNumber + "", "1",filterStatus);
			}
		}
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "首页-搜索";
	}

	/**
	 * greenrobot EventBus delivers FinishEvent to methods named onEvent while this activity is
	 * registered, closing the screen.
	 */
	public void onEvent(FinishEvent finishEvent) {
		finish();
	}
	
	/**
	 * Unlike the search icon, this path neither checks for an empty field, updates the history nor
	 * sets isResultShown; it only hides the keyboard, redraws recent tags and reloads page 1 with
	 * the given status.
	 */
	public void searchByStatus(String status) {
		loadMoreContainer.loadMoreFinish(false, true);
		hideKeyboard();
		showRecentSearches();
		pageNumber = 1;
		requestSearchNews(filterEdit.getText().toString().trim(), pageNumber+ "", "0", status);
		resultScrollView.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses the same width snapping as addTagViews, but each tag opens OrderNewsActivity for its
	 * product. The product fields are copied into final locals per iteration so every listener
	 * keeps its own values.
	 */
	private void addProductTags(ArrayList<RecommendProduct> recommendProducts, final MyGridLayout myGridLayout) {
		myGridLayout.removeAllViews();
		int ScreenWidth = ScreenUtil.getScreenSize(this)[1];
		int itemWidth = (ScreenWidth - DensityUtil.dip2px(this, 60.0F)) / 3;
		for (int i = 0; i < recommendProducts.size(); i++) {
			TextView hotWordView = new TextView(this);
			hotWordView.setTextSize(16);
			hotWordView.setSingleLine(true);
			hotWordView.setClickable(false);
			hotWordView.setEllipsize(TextUtils.TruncateAt.END);
			hotWordView
					.setLayoutParams(new MyGridLayout.GridLayoutParams(DensityUtil.dip2px(this, 15.0F),
							DensityUtil.dip2px(this, 15.0F)));
			hotWordView.setGravity(Gravity.CENTER);
			hotWordView.setTextColor(Color.parseColor("#666666"));
			hotWordView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_bg_order_check_view));
			hotWordView.setText(recommendProducts.get(i).getProductName());
			final String pid=String.valueOf(recommendProducts.get(i).getPid());
			final String classStatus=String.valueOf(recommendProducts.get(i).getClassStatus());
			final String pname=recommendProducts.get(i).getProductName();
			final String siteId=String.valueOf(recommendProducts.get(i).getSiteId());
			final int classId=Integer.parseInt(String.valueOf(recommendProducts.get(i).getClassId()));
			hotWordView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Product product=new Product();
                    product.setPid(pid);
                    product.setClassStatus(classStatus);
                    product.setProductName(pname);
                    product.setClassId(classId);
                    product.setSiteId(siteId);
                    Intent intent=new Intent(SearchAndOrderActivity.this,OrderNewsActivity.class);
                    // putExtra with an object requires Product to be Serializable or Parcelable
                    // for the extra to be accepted.
                    intent.putExtra("product",product);
                    startActivity(intent);
				}
			});
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			hotWordView.measure(w, h);
			int width = hotWordView.getMeasuredWidth();
			if (width < itemWidth) {
				hotWordView.setWidth(itemWidth);
			} else if (width >= itemWidth && width <= (itemWidth * 2)) {
				hotWordView.setWidth((itemWidth * 2)
						+ DensityUtil.dip2px(this, 15.0F));
			} else {
				hotWordView.setWidth((itemWidth * 3)
						+ (DensityUtil.dip2px(this, 15.0F) * 2));
			}
			myGridLayout.addView(hotWordView);
		}

	}

	/**
	 * The user cache is cleared and LogoutEvent is posted before the dialog appears, so the logout
	 * happens whether the user chooses to log in again or cancels.
	 */
	private void showReloginDialog(String msg) {
        clearUserCache(this);
        EventBus.getDefault().post(new LogoutEvent());
        InitApp.showConfirmDialogWithNegative(this, msg, "重新登录", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InitApp.dismissDialog();
                        Intent intent = new Intent(SearchAndOrderActivity.this,
                                LoginActivity.class);
                        // Uses request code 1, so a successful login returns through
                        // onActivityResult and reloads the search.
                        startActivityForResult(intent, 1);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InitApp.dismissDialog();
                    }
                }
        );

    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus no longer holds this activity.
		EventBus.getDefault().unregister(this);
	}

    /**
     * 强制显示键盘
     */
    public static void focusInput(Activity Context, EditText et) {
        // The field is made focusable in touch mode before requesting focus, and the window's
        // input mode is set so the keyboard is shown; the parameter named Context is the activity
        // whose window is changed.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        Context.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
