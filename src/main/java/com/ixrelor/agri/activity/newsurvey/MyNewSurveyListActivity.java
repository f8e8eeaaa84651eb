/*
 * Shows the surveys the user signed up for as a paged list, five per page, with pull-to-refresh
 * and automatic load-more. The page field is shared state: refresh resets it to 1, load-more
 * increments it, loadSurveys sends it, and the response clears the list only for page 1. A refresh
 * is started automatically 50 ms after the views are set up. Tapping a row opens BusinessActivity
 * on a signed plan-page URL built from the row's research id and first-launch flags. Failures show
 * errorContainer through showErrorLayout with a type code and, mostly, a retry listener.
 */
package com.ixrelor.agri.activity.newsurvey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.ShareActivity;
import com.ixrelor.agri.adapter.MySurveyAdapter;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.fragments.business.BusinessActivity;
import com.ixrelor.agri.model.ResearchItem;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNewSurveyListActivity extends ShareActivity implements View.OnClickListener {

	/**
	 * Sent as page_count, and also used to detect the last page: a reply with fewer than 5 items
	 * means there are no more pages.
	 */
	public static final int PAGE_SIZE = 5;
	private ListView listView;
	private MySurveyAdapter surveyAdapter;
	/**
	 * This is the list handed to the adapter. Responses change it in place and then call
	 * notifyDataSetChanged.
	 */
	private List<ResearchItem> surveys;
	
	/**
	 * One-based page number requested by the next loadSurveys call.
	 */
	private int page = 1;
	protected PtrClassicFrameLayout refreshLayout;
	protected LoadMoreListViewContainer loadMoreContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mynewsurvey_list_activity);
		initViews();
	}
	
	private void initViews() {
		findViewById(R.id.backImage).setOnClickListener(this);
		findViewById(R.id.homeSurveyIv).setOnClickListener(this);
		
		surveys = new ArrayList<ResearchItem>();
		listView = (ListView) findViewById(R.id.pull_to_refresh_listview);
		surveyAdapter = new MySurveyAdapter(this, surveys);
		listView.setAdapter(surveyAdapter);
		
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
		refreshLayout.setLoadingMinTime(-1);
		refreshLayout.setLastUpdateTimeKey((new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date()));
		refreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView,
						header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to page 1 makes the response clear the old rows. loadMoreFinish is
				// called with hasMore true so load-more is enabled again after a refresh.
				page = 1;
				// loadMoreContainer is assigned further down in initViews. That is fine because
				// this callback first runs from the delayed autoRefresh, after initViews has
				// returned.
				loadMoreContainer.loadMoreFinish(surveys.isEmpty(), true);
				loadSurveys();
			}
		});
		refreshLayout.setEnabledNextPtrAtOnce(true);

		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
		integralUseDefaultHeader(refreshLayout, loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new in.srain.cube.views.loadmore.LoadMoreHandler() {

					@Override
					public void onLoadMore(
							in.srain.cube.views.loadmore.LoadMoreContainer container) {
						// The page is advanced before the request is sent, and the response
						// appends to the list because page is no longer 1.
						page += 1;
						loadSurveys();
					}
				});

		loadMoreContainer.setAutoLoadMore(true);
		// The refresh is posted with a delay so it runs after initViews finishes and every field
		// it uses is set.
		refreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshLayout.autoRefresh(true, 100);
			}
		}, 50);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pref defaults to "1", so the first tap ever sends firstLaunch=1 and stores
				// "0"; later taps send "0".
				String firstLaunch = PrefsUtil.getString(MyNewSurveyListActivity.this, "USER_PRIVATE_DATA", "RESEARCH_FRIST_PLAN_SHOW_KEY", "1");
				Intent intent = new Intent(MyNewSurveyListActivity.this, BusinessActivity.class);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("product_type", "8");
				params.put("device_type", "0");
				params.put("version", InitApp.APP_VERSION);
				if ("1".equals(firstLaunch)) {
					params.put("firstLaunch", "1");
					PrefsUtil.putString(MyNewSurveyListActivity.this, "USER_PRIVATE_DATA", "RESEARCH_FRIST_PLAN_SHOW_KEY", "0");
				} else {
					params.put("firstLaunch", "0");
				}
				params.put("hidden", "1");
				// position indexes surveys directly, since no header views are added to this list.
				params.put("research_id", (surveys.get(position).getResearchId() + ""));
				params.put("hidden", "1");
				// The guide flag can force firstLaunch back to "1" once, even after the research
				// pref has turned to "0". It is written as true right away, so this happens only
				// on the first tap after the flag is unset.
				if (!PrefsUtil.getBoolean(MyNewSurveyListActivity.this, "GUIDE_PRIVATE_DATA", "SURVEY_DETAIL_GUIDE_KEY", false)) {
					PrefsUtil.putBoolean(MyNewSurveyListActivity.this, "GUIDE_PRIVATE_DATA", "SURVEY_DETAIL_GUIDE_KEY", true);
					params.put("firstLaunch", "1");
				}
				// All the params go into a signed plan.html URL, which the detail screen receives
				// as the "url" extra.
				String url = InitApp.instance.buildSignedUrl("http://api.example/MTD_Common_Static/VisitingResearch/plan.html?", params, true);
				intent.putExtra("url", url);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
			}
		});
	}
	
	private void loadSurveys() {
		// When offline, the method shows the error container with a retry that calls loadSurveys
		// again, using type code 3. It stops the refresh spinner without sending any request.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			refreshLayout.refreshComplete();
			showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadSurveys();
				}
			}, 3);
			return;
		} 
		findViewById(R.id.errorContainer).setVisibility(View.GONE);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		params.put("product_type", "8");
		params.put("device_type", "0");
		params.put("version", InitApp.APP_VERSION);
		params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		params.put("page_count", PAGE_SIZE + "");
		// Reads the shared page field at the moment of the call, so it must already have been
		// reset or incremented by the caller.
		params.put("page", page + "");

		String url = InitApp.instance.buildSignedUrl("https://api.example/research/1.0/signuplist?", params, true);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response);
							// getJSONArray throws when "info" is missing or is not an array. The
							// catch then ends the refresh and reports no more pages.
							JSONArray array = result.getJSONArray("info");
							int length = array.length();
							// Old rows are cleared only after "info" parses, so a refresh whose
							// reply fails to parse keeps the rows already shown.
							if (page == 1) {
								surveys.clear();
							}
							refreshLayout.refreshComplete();
							List<ResearchItem> items = new ArrayList<ResearchItem>();
							for (int i=0;i<length;i++) {
								JSONObject info = array.optJSONObject(i);
								ResearchItem item = new ResearchItem();
								item.setTitle(info.optString("title"));
								// optInt and optString turn missing fields into 0 and an empty
								// string instead of failing the row.
								item.setResearchId(info.optInt("research_id"));
								item.setPicUrl(info.optString("pic_url"));
								item.setState(info.optInt("state"));
								item.setResearchTime(info.optString("research_time"));
								item.setFlag("888");
								items.add(item);
							}
							surveys.addAll(items);
							// hasMore is false when the list is empty or the page came back short.
							// For example, 3 items on page 2 (fewer than 5) stops load-more, while
							// 5 items keeps it on.
							loadMoreContainer.loadMoreFinish(
									surveys.isEmpty(),
									surveys.isEmpty() || items.size() < PAGE_SIZE? false : true);
							surveyAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							refreshLayout.refreshComplete();
							loadMoreContainer.loadMoreFinish(surveys.isEmpty(), false);
						}
						// Runs after both the try and the catch. An empty list shows the error
						// layout with type 4 and no retry listener.
						if (surveys.size() == 0) {
							findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
							refreshLayout.refreshComplete();
							showErrorLayout(findViewById(R.id.errorContainer), null, 4);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
						refreshLayout.refreshComplete();
						// Errors report hasMore true, so load-more stays available for another
						// attempt.
						loadMoreContainer.loadMoreFinish(surveys.isEmpty(), true);
						// Timeouts use type 2 and network errors use type 0, each with a retry.
						// Other error kinds leave the container visible without calling
						// showErrorLayout.
						if (error instanceof com.android.volley.TimeoutError) {
							showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loadSurveys();
								}
							}, 2);
						} else if (error instanceof NetworkError) {
							showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loadSurveys();
								}
							}, 0);
						}
					}
				});
		InitApp.instance.addDefaultRequest(request);
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "我参加的调研";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backImage) {
			finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
		} else if (id == R.id.homeSurveyIv) {
			// Posts a FinishEvent to the default EventBus; which screens close depends on its
			// subscribers.
			de.greenrobot.event.EventBus.getDefault().post(new FinishEvent());
		}
	}

}
