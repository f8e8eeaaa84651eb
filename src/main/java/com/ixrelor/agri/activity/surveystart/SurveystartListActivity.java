/*
 * Shows a paged list of the surveys the current user has started, loaded from a signed GET request
 * through the app's request queue. Pull-to-refresh, which also starts on its own 150 ms after each
 * resume, clears the list and asks for the first page. The load-more container asks for the next
 * page, using the check_time of the last loaded item as a cursor. Both paths go through
 * loadSurveyList, which shares surveyList with the adapter, appends parsed rows and tells the
 * load-more container whether more pages may exist. The header icons go back, post a FinishEvent,
 * or open the start-survey screen (or login).
 */
package com.ixrelor.agri.activity.surveystart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.FinishEvent;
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
 * 用户发起调研列表
 */
public class SurveystartListActivity extends ShareActivity implements OnClickListener {

    /**
     * Page size. It is sent as page_count and is also the threshold for paging: a page with fewer
     * rows than this ends load-more.
     */
    public static final String PAGE_COUNT = "10";

    private ListView listView = null;
    private SurveyStartAdapter adapter = null;
    /**
     * The single list backing the adapter. A first-page load clears it and each later page appends
     * to it, so the adapter and the cursor logic always see the same instance.
     */
    private List<ItemInfo> surveyList = new ArrayList<ItemInfo>();

    private PtrClassicFrameLayout refreshLayout = null;
    private LoadMoreListViewContainer loadMoreContainer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surveystart_list_activity);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.backImage).setOnClickListener(this);
        findViewById(R.id.homeSurveyIv).setOnClickListener(this);
        findViewById(R.id.surveyStartIv).setOnClickListener(this);

        listView = (ListView) findViewById(android.R.id.list);
        // The adapter gets the same list instance that loadSurveyList mutates, and setItems is
        // called after each change to refresh the rows.
        adapter = new SurveyStartAdapter(this, surveyList, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SurveystartListActivity.this, SurveyStartDetailActivity.class);
                // The value passed here is the sponsor_id, which the response parser stores in the
                // item's count field.
                intent.putExtra("", surveyList.get(position).getCount());
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }
        });

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
        // Keeps the refresh header visible for at least 1000 ms, even when the response arrives
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The decision is based on the ListView rather than the container content, so a
                // pull starts only when the list itself can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets load-more before reloading (empty flag from the current list, hasMore
                // true), so paging works again after an earlier short page ended it.
                loadMoreContainer.loadMoreFinish(surveyList.isEmpty(), true);
                // A null cursor means first page: loadSurveyList clears the list before
                // requesting.
                loadSurveyList(null);
            }
        });
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
        integralUseDefaultHeader(refreshLayout, loadMoreContainer);
        // load more container
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer loadMoreView) {
                // An empty list has no last item to take a cursor from, so no request is made.
                if (surveyList.size() != 0) {
                    // The cursor is the last row's check_time, stored in the type field. For
                    // example, if the last row carries check_time T, the next request sends
                    // check_time=T.
                    loadSurveyList(surveyList.get(surveyList.size() - 1).getType());
                }
            }
        });

        // Load-more fires by itself when the list is scrolled to its end, so no tap is needed.
        loadMoreContainer.setAutoLoadMore(true);

        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including a return from the detail or start screens, reloads the first page
        // after a 150 ms delay.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * Loads one page. A null checkTime clears the list and fetches the first page; a non-empty one
     * fetches the page after that time. An empty string neither clears the list nor adds a cursor.
     */
    private void loadSurveyList(final String checkTime) {
        if (checkTime == null) {
            // Clearing before the request means the list shows empty while the first page is
            // loading.
            surveyList.clear();
            adapter.setItems(surveyList);
        }
        // When offline, no request is sent. The error layout appears with a retry that reloads
        // from the first page, and the refresh header is closed so it does not keep spinning.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSurveyList(null);
                }
            }, 3);
            return;
        }
        findViewById(R.id.errorContainer).setVisibility(View.GONE);
        // These parameters are built into the signed request URL.
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_type", "8");
        params.put("device_type", "0");
        params.put("version", InitApp.APP_VERSION);
        params.put("page_count", PAGE_COUNT);
        // The cursor is added only when present, so a first page and an empty cursor produce the
        // same URL.
        if (!TextUtils.isEmpty(checkTime)) {
            params.put("check_time", checkTime);
        }
        InitApp app = InitApp.instance;
        String url = InitApp.buildSignedUrl("http://mapi.market-info.example/research/1.0/getsponsorlist?", params, true);
        PriorityRequest mInfoListRequest = new PriorityRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The refresh header is closed first, whatever the outcome of parsing.
                        refreshLayout.refreshComplete();
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(response);
                            int moreLen = 0;
                            List<ItemInfo> items = new ArrayList<ItemInfo>();
                            String result = jObj.getString("code");
                            // Only a code of "0" counts as success, compared case-insensitively;
                            // any other code shows the error layout with a retry from the first
                            // page.
                            if (result.equalsIgnoreCase("0")) {
                                JSONArray ja = jObj.getJSONArray("info");
                                // An empty info array adds no rows. An absent one makes
                                // getJSONArray throw, and the catch at the end handles it.
                                if (ja != null && ja.length() != 0) {
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject obj = ja.getJSONObject(i);
                                        if (obj != null) {
                                            ItemInfo entity = new ItemInfo();
                                            // getString and getInt throw when title or sponsor_id
                                            // is missing. The catch then drops the whole page,
                                            // because rows are only appended after the loop, and
                                            // loadMoreFinish is skipped.
                                            entity.setName(obj.getString("title"));
                                            entity.setCount(obj.getInt("sponsor_id"));
                                            // optString yields an empty string when check_time is
                                            // missing, so a row can carry an empty cursor.
                                            entity.setType(obj.optString("check_time"));
                                            entity.setCode(obj.optString(""));
                                            items.add(entity);
                                        }
                                    }
                                    // Rows are appended only after the whole page has parsed, so a
                                    // bad entry never leaves half a page in the list.
                                    surveyList.addAll(items);
                                } else {
                                    // An empty page shows the "no surveys" state only when nothing
                                    // has been loaded yet. An empty later page leaves the existing
                                    // rows as they are.
                                    if (surveyList.size() == 0) {
                                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                        refreshLayout.refreshComplete();
                                        ((ImageView) findViewById(R.id.errorImageView)).setImageDrawable(getResources().getDrawable(R.drawable.no_collect_error));
                                        ((TextView) findViewById(R.id.errorTextView)).setText("暂无用户发起调研");
                                        ((TextView) findViewById(R.id.errorTextView)).setTextSize(DensityUtil.dipToPx(SurveystartListActivity.this, 5.0F));
                                        ((TextView) findViewById(R.id.detailTextView)).setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                refreshLayout.refreshComplete();
                                showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadSurveyList(null);
                                    }
                                }, 0);
                            }
                            // hasMore is true only for a non-empty list whose latest page was
                            // full. For example, 10 rows keeps paging on, 7 rows ends it, and an
                            // empty list reports empty with no more pages.
                            moreLen = Integer.parseInt(PAGE_COUNT);
                            loadMoreContainer.loadMoreFinish(surveyList.isEmpty(), !surveyList.isEmpty() && items.size() >= moreLen);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even after a parse exception, so the adapter always reflects
                            // surveyList.
                            adapter.setItems(surveyList);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error container is shown for every failure, but the retry layout is filled
                // in only for timeout and network errors.
                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                refreshLayout.refreshComplete();
                if (error instanceof TimeoutError) {
                    showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadSurveyList(null);
                        }
                    }, 2);
                } else if (error instanceof NetworkError) {
                    showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadSurveyList(null);
                        }
                    }, 0);
                }
            }
        }) {
            // Builds a second parameter set from the stored user id and access token, with the
            // cursor sent as pushtime when non-empty.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Falls back to an empty string when no user id is stored.
                params.put("userid", PrefsUtil.getString(SurveystartListActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                params.put("producttype", "8");
                params.put("", "20");
                if(checkTime!=null&&!checkTime.equals("")) {
                    params.put("pushtime", checkTime);
                }
                params.put("Access_Token", PrefsUtil.getString(SurveystartListActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                params.put("infotype", "7");
                // The sign is computed over the map before the sign entry is added, so it covers
                // every other entry.
                params.put("sign",
                        ((InitApp) getApplication()).signParams(params));
                return params;
            }
        };
        ((InitApp) getApplication()).addDefaultRequest(mInfoListRequest);
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "调研发起列表";
    }

    @Override
    public void onClick(View v) {
        // Back closes this screen with the slide-out animation.
        if (v.getId() == R.id.backImage) {
            finish();
            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
        } else if (v.getId() == R.id.homeSurveyIv) {
            // Posts a FinishEvent on the default EventBus; what happens next depends on whichever
            // screens subscribe to it.
            de.greenrobot.event.EventBus.getDefault().post(new FinishEvent());
        } else if(v.getId() == R.id.surveyStartIv) {
            // A user who is not logged in is sent to login instead of the start-survey screen.
            if(!((InitApp) getApplication()).isLoggedIn()) {
                startActivity(new Intent(SurveystartListActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }else {
                startActivity(new Intent(SurveystartListActivity.this, SurveyStartActivity.class));
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        }
    }
}
