/*
 * Shows the signed-in user's reading history as a date-grouped expandable list with pinned
 * headers, pull-to-refresh and load-more paging. initViews wires the views: a refresh calls
 * loadRecords(null), and load-more calls loadRecords with the last child's id as a cursor. The
 * Volley response merges each page into the shared LinkedHashMap groupedRecords, keyed by the
 * server's date strings, and the adapter renders it with every group expanded. lastDate carries
 * the last group's date between pages so that a day split across two pages becomes one group.
 * Token error codes and ForceLogoutEvent clear the user cache.
 */
package com.ixrelor.agri.activity.readtrace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.ReadTraceAdapter;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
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

public class ReadTraceActivity extends BaseActivity {
    private static final String TAG = "ReadTraceActivity";

    private PinnedHeaderExpandableListView expandableListView;
    private ReadTraceAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;

    /**
     * Insertion order follows the order of dates in the server's responses. This same instance is
     * handed to the adapter at construction and again through updateData, and loadRecords changes
     * it in place.
     */
    private Map<String, List<NewsItem>> groupedRecords = new LinkedHashMap<String, List<NewsItem>>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Date string of the most recently added group. A refresh resets it to this value, and the
     * next page compares its own first group's date against it.
     */
    private String lastDate = "1970-01-01";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readtrace);
        initViews();
        // Paired with EventBus.getDefault().unregister(this) in onDestroy; change both together.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        // 设置标题栏
        ((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(-1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.readTraceExpandableListView);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
        // Keeps the refresh header shown for at least 1000 ms, even when the response arrives
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // Checks the list itself rather than the content view, so a pull-down only starts
                // a refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, expandableListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets load-more to (not empty, has more) before reloading, so an earlier "no
                // more data" state does not block paging after the refresh.
                loadMoreContainer.loadMoreFinish(false, true);
                loadRecords(null);
            }
        });

        // Starts the first load 150 ms after setup as an automatic refresh, which goes through
        // onRefreshBegin and so through loadRecords(null). By then loadMoreContainer, which is
        // assigned below, is already set.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false);
            }
        }, 150);

        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);

        //  默认的头和脚
        integralUseDefaultHeader(refreshLayout,loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreFrame) {
                // Takes the adapter's id for the last child of the last group and sends it as the
                // newskey cursor. For example, groups holding 3 and 5 children give getChildId(1,
                // 4). This assumes at least one group with one child is loaded.
                long newsKey = adapter.getChildId(adapter.getGroupCount() - 1, adapter.getChildrenCount(adapter.getGroupCount() - 1) - 1);
                loadRecords(newsKey + "");
            }
        });
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opens the detail page for the tapped child, passing its title, pubTime, newsKey
                // as a string and a fixed type of "2".
                Intent detailIntent = new Intent(
                        ReadTraceActivity.this,
                        DetailActivity.class);
                detailIntent.putExtra("title",
                        ((NewsItem) adapter.getChild(groupPosition, childPosition)).getTitle());
                detailIntent.putExtra("pubTime",
                        ((NewsItem) adapter.getChild(groupPosition, childPosition)).getPubTime());
                detailIntent.putExtra("newsKey",
                        "" + ((NewsItem) adapter.getChild(groupPosition, childPosition)).getNewsKey());
                detailIntent.putExtra("type", "2");
                startActivity(detailIntent);
                return true;
            }
        });
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so the list never collapses or expands a
                // group on tap and the groups stay open.
                return true;
            }
        });


        // The adapter gets the same groupedRecords map that loadRecords fills.
        adapter = new ReadTraceAdapter(this, groupedRecords);

        expandableListView.setAdapter(adapter);

    }

    /**
     * A null newsKey loads the first page and replaces all groups; a non-null key asks for the
     * page after that item and appends to the existing groups.
     */
    private void loadRecords(final String newsKey) {
        // When offline, no request is sent; the list is swapped for the error layout, whose retry
        // reloads from the first page.
        if (!NetworkUtil.isNetworkAvailable((Context) this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.mainLL).setVisibility(View.GONE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadRecords(null);
                }
            }, 3);
            return;
        }

        // Credentials come from preferences and default to empty strings. page_size 20 matches the
        // "20 or more" has-more test after parsing.
        HashMap<String, String> params = new HashMap<>();
        params.put("product_type", "8");
        params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        params.put("device_token", PrefsUtil.getString(this, "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", ""));
        params.put("page_size", "20");
        if (newsKey != null) {
            params.put("newskey", newsKey);
        }
        // The parameters are signed into the URL by InitApp.buildSignedUrl and sent as a GET.
        String postUrl = InitApp.buildSignedUrl("https://mapi.example/agri/5.0/viewrecordinfolist?", params, true);

        StringRequest request = new StringRequest(Request.Method.GET, postUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Runs first so the refresh header is released whatever the outcome below.
                refreshLayout.refreshComplete() ;
                try {
                    JSONObject dataObj = new JSONObject(s);
                    // 上拉加载时，不需要重置groupedRecords
                    if (newsKey == null) {
                        // reset
                        lastDate = "1970-01-01";
                        groupedRecords.clear();
                    }

                    // Code "0" is the success path; the info array holds one object per date, each
                    // with its own info array of items.
                    if ("0".equalsIgnoreCase(dataObj.optString("code"))) {

                        findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        findViewById(R.id.mainLL).setVisibility(View.VISIBLE);

                        JSONArray jsonArray = dataObj.optJSONArray("info");
                        // Collects every item on this page across all dates; it is used only to
                        // decide whether another page may exist.
                        List<NewsItem> newsList = new LinkedList<NewsItem>();
                        if (jsonArray != null && jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                List<NewsItem> list = new LinkedList<NewsItem>();
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // getJSONArray throws if a date object has no info array, and the
                                // catch block then shows the error layout.
                                JSONArray infoArray = obj.getJSONArray("info");
                                for (int j = 0; j < infoArray.length(); j++) {
                                    JSONObject readNews = infoArray.optJSONObject(j);
                                    NewsItem newsItem = new NewsItem();
                                    newsItem.setNewsKey(readNews.optInt("newskey"));
                                    newsItem.setPubTime(readNews.optLong("pubtime"));
                                    newsItem.setTitle(readNews.optString("title"));
                                    newsItem.setViewTime(readNews.optLong("view_time"));
                                    list.add(newsItem);
                                    newsList.add(newsItem);
                                }

                                // 根据字符串匹配相同的日期，将数据放在结尾
                                // 第一组的处理
                                if (i == 0 && lastDate.equals(obj.getString("date"))) {
                                    List<NewsItem> firstGroupList = groupedRecords.get(lastDate);
                                    firstGroupList.addAll(list);
                                    list.clear();
                                    list.addAll(firstGroupList);
                                }
                                lastDate = obj.optString("date");
                                groupedRecords.put(lastDate, list);
                            }
                        }
                        // The arguments are (empty result, has more). Example: a page of 13 items
                        // gives has-more false, and a page of 20 gives true. newsList counts only
                        // this page, not the whole map.
                        loadMoreContainer.loadMoreFinish(groupedRecords.isEmpty(), !groupedRecords.isEmpty() && newsList.size() >= 20);

                        // An empty map after a successful call shows the error layout with type 7
                        // instead of an empty list.
                        if (groupedRecords.size() >= 1) {

                            adapter.updateData(groupedRecords);
                            adapter.notifyDataSetChanged();

                            // 展开组
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                               expandableListView.expandGroup(i);
                            }

                        } else {
                            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                            findViewById(R.id.mainLL).setVisibility(View.GONE);
                            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadRecords(null);
                                }
                            }, 7);
                        }

                    } else if ("1011"
                            .equalsIgnoreCase(dataObj.getString("code"))
                            || "1012"
                            .equalsIgnoreCase(dataObj.getString("code"))) {
                        InitApp.showConfirmDialogWithNegative(
                                ReadTraceActivity.this,
                                dataObj.getString("msg"), "重新登录", "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clearUserCache(ReadTraceActivity.this);
                                        finish();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clearUserCache(ReadTraceActivity.this);
                                        finish();
                                    }
                                });
                    } else {
                        // Any other code keeps the current list, re-enables load-more and shows
                        // the server's msg as a toast.
                        loadMoreContainer.loadMoreFinish(false, true);
                        ToastUtil
                                .show(dataObj.getString("msg"),
                                        ReadTraceActivity.this);
                    }

                } catch (Exception e) {
                    // Any JSON or parsing failure lands here and replaces the list with the error
                    // layout, whose retry reloads from the first page.
                    e.printStackTrace();
                    loadMoreContainer.loadMoreFinish(false, true);
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.mainLL).setVisibility(View.GONE);
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRecords(null);
                        }
                    }, 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.refreshComplete() ;
                // A timeout during load-more (non-empty newsKey) keeps the loaded list and only
                // shows a toast. A refresh failure, or any other error, swaps in the full error
                // layout.
                if (!TextUtils.isEmpty(newsKey) && volleyError instanceof com.android.volley.TimeoutError) {
                    loadMoreContainer.loadMoreFinish(false, true);
                    ToastUtil.show(getString(R.string.net_notgood_text),
                            ReadTraceActivity.this);
                } else {
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.mainLL).setVisibility(View.GONE);
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRecords(null);
                        }
                    }, 0);
                }
            }
        });

        ((InitApp) getApplication()).addDefaultRequest(request);
    }

    private void groupByDate(List<NewsItem> newsList, String newsKey) {
        if (TextUtils.isEmpty(newsKey)) {
            groupedRecords.clear();
        }
        for (NewsItem newsItem : newsList) {
            String key = dateFormat.format(new Date(newsItem.getViewTime() * 1000l));
            if (groupedRecords.get(key) == null) {
                groupedRecords.put(key, new ArrayList<NewsItem>());
            }
            groupedRecords.get(key).add(newsItem);
        }
    }

    /**
     * EventBus delivers ForceLogoutEvent here while this activity is registered, from onCreate to
     * onDestroy. Both buttons dismiss the dialog and clear the user cache; only the confirm button
     * also opens LoginActivity with a slide-in animation. Neither button finishes this activity.
     */
    public void onEvent(ForceLogoutEvent event) {
        InitApp.showConfirmDialogWithNegative(this, event.getMessage(), "重新登录", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitApp.dismissDialog();
                clearUserCache(ReadTraceActivity.this);
                startActivity(new Intent(ReadTraceActivity.this,
                        LoginActivity.class));
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.stay_screen);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitApp.dismissDialog();
                clearUserCache(ReadTraceActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "账户-浏览记录";
    }
}
