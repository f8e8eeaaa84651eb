/*
 * Shows a paged, pull-to-refresh list of market news, grouped under day headers in an expandable
 * list. A pull-down or the first auto-refresh calls loadNews with no cursor, which rebuilds the
 * groups; scrolling to the end calls loadNews with the last shown item, whose newskey the server
 * gets as a paging cursor. Each successful response is parsed into NewsItem objects, folded into
 * newsGroups by addNewsByDate, and pushed to the adapter with every group expanded. Network, parse
 * and server errors swap the list for an error layout whose retry reloads the first page. A
 * ForceLogoutEvent posted on EventBus opens a re-login dialog.
 */
package com.ixrelor.agri.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.ReadTraceAdapter2;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.event.ForceLogoutEvent;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.PinnedHeaderExpandableListView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketReferenceActivity extends BaseActivity {

    private static final String TAG = "MarketReferenceActivity";

    /**
     * Kept as a string because it is sent as the "pn" request parameter; it is parsed to an int
     * only to judge whether a full page came back.
     */
    public static final String pageSize = "20";

    private LoadMoreListViewContainer loadMoreContainer;
    private PinnedHeaderExpandableListView expandableListView;
    private PtrClassicFrameLayout refreshLayout;
    private ReadTraceAdapter2 adapter;

    /**
     * Day label to that day's items, shared with the adapter. LinkedHashMap keeps groups in the
     * order their dates were first seen, so the last group and its last child are the last item
     * loaded.
     */
    private Map<String, List<NewsItem>> newsGroups = new LinkedHashMap<>();
    /**
     * Holds the same day labels in insertion order; its emptiness tells loadMoreFinish whether
     * anything has been loaded.
     */
    LinkedList<String> dateKeys = new LinkedList<>();

    /**
     * Yields a month-day label with no year, so items from the same month and day of different
     * years share one group.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodnews);
        initViews();
        // Pairs with the unregister in onDestroy; without it onEvent never receives
        // ForceLogoutEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row when the screen comes back to the foreground, for example after
        // DetailActivity closes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        ((CustomTitleBar) findViewById(R.id.ideaBackTitleBar)).setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((CustomTitleBar) findViewById(R.id.ideaBackTitleBar)).setTitleTextView("行情参考");

        expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.readTraceExpandableListView);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list cannot scroll further up, so a downward drag
                // mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, expandableListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets the load-more footer before the first page is requested again, so paging
                // from the old list does not carry over.
                loadMoreContainer.loadMoreFinish(false, true);
                loadNews(null);
            }
        });
        // 延迟刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable runs after initViews has returned, so loadMoreContainer and
                // adapter, which onRefreshBegin and the response handler use, are already
                // assigned.
                refreshLayout.autoRefresh(false);
            }
        }, 150);

        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
        integralUseDefaultHeader(refreshLayout, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Takes the last child of the last group as the cursor. This relies on groups and
                // children keeping load order; with nothing loaded the group count is 0 and the
                // indexes become -1.
                NewsItem lastItem = (NewsItem) adapter.getChild(adapter.getGroupCount() - 1, adapter.getChildrenCount(adapter.getGroupCount() - 1) - 1);
                loadNews(lastItem);
            }
        });
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(MarketReferenceActivity.this, DetailActivity.class);
                intent.putExtra("title", ((NewsItem) adapter.getChild(groupPosition, childPosition)).getTitle());
                intent.putExtra("pubTime", ((NewsItem) adapter.getChild(groupPosition, childPosition)).getPubTime());
                // newsKey is passed as a string, so DetailActivity must read it with
                // getStringExtra; pubTime goes as a long in seconds.
                intent.putExtra("newsKey", ((NewsItem) adapter.getChild(groupPosition, childPosition)).getNewsKey() + "");
                intent.putExtra("type", "1");
                startActivity(intent);
                return true;
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the header tap, so groups can never collapse and stay
                // expanded as set after each load.
                return true;
            }
        });
        adapter = new ReadTraceAdapter2(this, newsGroups);
        expandableListView.setAdapter(adapter);
    }

    /**
     * newsItem is the paging cursor: null asks for the first page and makes addNewsByDate discard
     * the current groups, non-null asks for items after that item's newskey.
     */
    private void loadNews(final NewsItem newsItem) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.mainLL).setVisibility(View.GONE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadNews(null);
                }
            }, 3);
            // Stops the pull spinner, since no request is made and no callback would end it.
            refreshLayout.refreshComplete();
        } else {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.mainLL).setVisibility(View.VISIBLE);
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.market.example/agri/5.0/newslist",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Both indicators are stopped before parsing, so they end even when
                            // parsing throws; the success path later calls loadMoreFinish again
                            // with real values.
                            refreshLayout.refreshComplete();
                            loadMoreContainer.loadMoreFinish(false, true);
                            try {
                                LogUtil.e("Response:", response);
                                JSONObject jsonObject = new JSONObject(response);
                                // optString gives an empty string when "code" is absent, so such a
                                // response skips the success branch instead of throwing here.
                                if ("0".equalsIgnoreCase(jsonObject.optString("code"))) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                                    List<NewsItem> newsList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        NewsItem newsItem = new NewsItem();
                                        newsItem.setTitle(json.optString("title"));
                                        // getInt and getLong throw when a key is missing or not
                                        // numeric, so one bad entry aborts the whole page and
                                        // lands in the catch block below; title uses optString and
                                        // falls back to an empty string.
                                        newsItem.setNewsKey(json.getInt("newskey"));
                                        newsItem.setClassId(json.getInt("class_id"));
                                        newsItem.setSccid(json.getInt("sccid"));
                                        newsItem.setPubTime(json.getLong("pubtime"));
                                        newsItem.setSiteId(json.getInt("site_id"));
                                        newsList.add(newsItem);
                                    }
                                    // Here newsItem is the method's cursor parameter, not the loop
                                    // variable, whose scope ended with the loop.
                                    addNewsByDate(newsList, newsItem);

                                    // First argument flags an empty result, second whether more
                                    // pages may follow. Example: 20 items with groups present
                                    // gives false, true; 12 items gives false, false, so paging
                                    // stops at a short page.
                                    loadMoreContainer.loadMoreFinish(dateKeys.isEmpty(), !dateKeys.isEmpty() && newsList.size() >= Integer.parseInt(pageSize));
                                    // An empty result on the first page leaves newsGroups empty
                                    // and shows the error layout instead of a blank list.
                                    if (newsGroups.size() >= 1) {
                                        adapter.updateData(newsGroups);
                                        adapter.notifyDataSetChanged();
                                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                                            // Every group is expanded again after each load,
                                            // because groups added by this response start
                                            // collapsed.
                                            expandableListView.expandGroup(i);
                                        }
                                    } else {
                                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                        findViewById(R.id.mainLL).setVisibility(View.GONE);
                                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loadNews(null);
                                            }
                                        }, 4);
                                    }
                                } else if ("1011".equalsIgnoreCase(jsonObject.getString("code"))
                                        || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
                                    // For these two codes both dialog buttons clear the cached
                                    // user and close the screen, unlike onEvent, which stays open
                                    // and can go to LoginActivity.
                                    InitApp.showAlertDialog(MarketReferenceActivity.this, jsonObject.getString("msg"),
                                            "重新登录", "取消", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    clearUserCache(MarketReferenceActivity.this);
                                                    finish();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    clearUserCache(MarketReferenceActivity.this);
                                                    finish();
                                                }
                                            });
                                } else {
                                    ToastUtil.show(jsonObject.getString("msg"), MarketReferenceActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                findViewById(R.id.mainLL).setVisibility(View.GONE);
                                showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadNews(null);
                                    }
                                }, 0);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    refreshLayout.refreshComplete();
                    loadMoreContainer.loadMoreFinish(false, true);
                    // A timeout only shows a toast and keeps the current list on screen; any other
                    // failure replaces the page with the error layout.
                    if (error instanceof TimeoutError) {
                        ToastUtil.show(getString(R.string.net_notgood_text), MarketReferenceActivity.this);
                    } else {
                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        findViewById(R.id.mainLL).setVisibility(View.GONE);
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadNews(null);
                            }
                        }, 0);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Starts from the shared base parameters; the fixed filter values below narrow
                    // the list this screen requests.
                    HashMap<String, String> params = getNetworkRequestHashMap();
                    params.put("sccid", "12193");
                    params.put("info_type", "3");
                    if (newsItem != null) {
                        params.put("newskey", newsItem.getNewsKey() + "");
                    }
                    params.put("pn", pageSize);
                    // The signature must be computed after every other parameter is put, so it
                    // covers all of them; a parameter added after this line would be sent
                    // unsigned.
                    params.put("sign", ((InitApp) getApplication()).signParams(params));
                    return params;
                }
            };
            ((InitApp) getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * A null lastNewsItem marks a first-page load and clears both collections; otherwise new items
     * are appended, joining an existing day group when their date matches the current last one.
     */
    private void addNewsByDate(List<NewsItem> newList, NewsItem lastNewsItem) {
        if (lastNewsItem == null) {
            dateKeys.clear();
            newsGroups.clear();
        }
        for (NewsItem item : newList) {
            // pubTime is in seconds and Date wants milliseconds, so 86400 becomes 86,400,000 ms
            // before formatting into a day label.
            String date = dateFormat.format(new Date(item.getPubTime() * 1000l));
            // A date seen for the first time gets a new list and a new entry in dateKeys; later
            // items with the same label append to that list.
            if (newsGroups.get(date) == null) {
                newsGroups.put(date, new ArrayList<NewsItem>());
                dateKeys.add(date);
            }
            newsGroups.get(date).add(item);
        }
    }

    /**
     * EventBus of this generation dispatches to public methods named onEvent by parameter type, so
     * the name and signature must stay as they are.
     */
    public void onEvent(ForceLogoutEvent event) {

        InitApp.showAlertDialog(MarketReferenceActivity.this, event.getMessage(),
                "重新登录", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons dismiss the dialog and clear the cached user; only the
                        // confirm button opens LoginActivity, and this screen stays open beneath
                        // it.
                        InitApp.dismissDialog();
                        clearUserCache(MarketReferenceActivity.this);
                        Intent intent = new Intent(MarketReferenceActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,
                                R.anim.stay_screen);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InitApp.dismissDialog();
                        clearUserCache(MarketReferenceActivity.this);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus holds no reference to the destroyed activity and stops delivering
        // events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        // Returns a fixed label for the page, which differs from the title set in initViews.
        return "精选资讯";
    }
}
