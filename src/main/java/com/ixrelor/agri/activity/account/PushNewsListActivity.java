/*
 * Shows a paged list of pushed news items fetched over HTTP, with pull-to-refresh and
 * scroll-to-bottom loading. A refresh calls loadNews("0"), which replaces newsList. A refresh
 * starts on open, after a successful login result, or on a LoginStateEvent. Load-more passes the
 * last item's push time as a cursor and appends the next page. Each response is parsed into
 * NewsItem objects, saved through NewsDbHelper under type 7 and merged with stored read states,
 * and the adapter is always handed newsList at the end. Session-error codes clear the user cache
 * and offer a login, whose result either refreshes or closes the screen.
 */
package com.ixrelor.agri.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.adapter.NewsAdapter;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.LoginStateEvent;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.view.CustomTitleBar;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明:最新消息
 */

public class PushNewsListActivity extends BaseActivity {

    private static final String TAG = "PushNewsListActivity";
    /**
     * Passed to startActivityForResult from the session-expired dialog and matched again in
     * onActivityResult to decide between reloading and closing.
     */
    private static final int REQUEST_LOGIN = 10000; //登录请求

    private ListView listView = null;  //推送资讯列表
    private NewsAdapter adapter = null;  //推送资讯数据适配器
    /**
     * The one list the adapter, the click handler and both load paths share. Refresh clears and
     * refills it, load-more appends to it, and its last item supplies the paging cursor.
     */
    private List<NewsItem> newsList = new ArrayList<>();   //推送资讯数据集合
    private PtrClassicFrameLayout refreshContainer = null;  //下拉刷新容器
    private LoadMoreListViewContainer loadMoreContainer = null;  //触屏加载更多容器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EventBus registration here is paired with the unregister in onDestroy; while registered,
        // onEvent reloads the list.
        super.onCreate(savedInstanceState);

        // 设置布局(定义页面ui和关联类)
        setContentView(R.layout.activity_choice_news);

        /** 对当前activity注册eventbus事件监听 **/
        EventBus.getDefault().register(this);

        // 初始化View
        initViews();
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "账户-资讯推送";
    }

    /**
     * 初始化View
     */
    private void initViews() {

        // The adapter is built over newsList, so later setItems calls pass the same list back
        // after it is mutated in place.
        listView = (ListView) findViewById(R.id.list);

        // 初始化适配器
        adapter = new NewsAdapter(this, newsList);

        //资讯点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View v, int position,
                                    long id) {

                //如果没有登录，跳转至登录页面
                if (!((InitApp) getApplication()).isLogin()) {
                    // A guest only gets the login screen, started without a result code, and the
                    // item stays unread.
                    startActivity(new Intent(PushNewsListActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.stay_screen);
                } else {

                    //设置为已读
                    newsList.get(position).setReadState(1);
                    // Read state is changed only on the in-memory item; setItems redraws the list
                    // so the row shows as read at once.
                    adapter.setItems(newsList);


                    //处理通知跳转
                    Intent intent = new Intent(
                            PushNewsListActivity.this,
                            DetailActivity.class);
                    intent.putExtra("title", newsList.get(position).getTitle());
                    intent.putExtra("pubTime", newsList.get(position).getPushTime());
                    // The int key is turned into a string extra, e.g. 1234 becomes "1234"; "type"
                    // carries the same "7" sent as info_type in loadNews.
                    intent.putExtra("newsKey", newsList.get(position).getNewsKey() + "");
                    intent.putExtra("type", "7");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.stay_screen);
                }
            }

        });

        // 初始化刷新组件
        refreshContainer = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
        // The refresh header stays visible for at least 1000 ms even when the response arrives
        // sooner.
        refreshContainer.setLoadingMinTime(1000);

        // 添加刷新事件监听
        refreshContainer.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Before reloading from the first page, the footer is reset with hasMore true, so
                // paging works again after an earlier page marked the end of the list.
                loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                loadNews("0");
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is only accepted while the list itself can be pulled down, that is, when
                // it is scrolled to the top.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // The first refresh is posted 150 ms later, so it runs after initViews has returned and
        // loadMoreContainer, used in onRefreshBegin, is already assigned.
        refreshContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshContainer.autoRefresh(false);
            }
        }, 150);

        // 初始化加载更多组件
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
        integralUseDefaultHeader(refreshContainer, loadMoreContainer);

        // 添加加载更多事件监听
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer container) {
                // With an empty list there is no cursor, so no request is sent. Otherwise the last
                // item's push time is the cursor, e.g. 5000 becomes "5000".
                if (newsList.size() != 0) {
                    loadNews(newsList.get(newsList.size() - 1).getPushTime() + "");
                }
            }
        });

        //设置滚动到底部自动加载
        loadMoreContainer.setAutoLoadMore(true);

        listView.setAdapter(adapter);

        final CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
        titleBar.setBtnOnClickListener(-1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title bar button simply closes this screen.
                PushNewsListActivity.this.finish();
            }
        });

    }

    /**
     * 最新消息请求
     * 参数 pushTime 推送时间
     */
    private void loadNews(final String pushTime) {

        // When offline, no request is made: the error container is shown and the spinner stopped.
        // Its retry reloads from the first page even if this call was a load-more.
        if (!NetworkUtil.isNetworkAvailable(this)) {

            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            refreshContainer.refreshComplete();
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadNews("0");
                }
            }, 3);
            return;

        } else {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
        }


        //请求参数组装
        Map<String, String> params = new HashMap<String, String>();
        // The stored user id is sent, or an empty string when none is saved.
        params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        params.put("product_type", "8");
        // The page size of 20 here is the same threshold the response handler uses to decide
        // whether more pages exist.
        params.put("page_count", "20");
        // "0" asks for the first page; any other value is the push time of the last item already
        // shown.
        params.put("push_time", pushTime);
        params.put("info_type", "7");
        params.put("version", InitApp.APP_VERSION);


        //InitApp引用
        InitApp application = ((InitApp) getApplication());
        // The URL is built from the base path and the parameter map by InitApp.buildSignedUrl.
        String url = InitApp.buildSignedUrl("https://api.example/agri/5.0/pushnewslist?", params, true);

        LogUtil.e(TAG, "最新消息请求：" + url);

        PriorityRequest request = new PriorityRequest(Request.Method.GET, url
                , new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The spinner is stopped before parsing, so it ends even if the JSON handling
                // below throws.
                refreshContainer.refreshComplete();

                LogUtil.e(TAG, "最新消息返回：" + response);

                // Whatever happens in the try, including a caught exception, the finally block
                // passes newsList to the adapter so the list redraws.
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code "0" is parsed as data; the two session codes and any other code
                    // are handled further down.
                    if (object.getString("code").equalsIgnoreCase("0")) {

                        // A "0" cursor means a full refresh that replaces the list; anything else
                        // means a page to append.
                        if (pushTime.equalsIgnoreCase("0")) {

                            // The list is cleared before parsing, so a refresh that returns no
                            // items leaves the screen with an empty list.
                            newsList.clear();
                            JSONArray Array = object.getJSONArray("info");

                            // An empty info array shows the error layout with no retry listener
                            // instead of a list.
                            if (Array != null && Array.length() != 0) {
                                for (int i = 0; i < Array.length(); i++) {
                                    JSONObject jsonArray = Array.getJSONObject(i);
                                    if (jsonArray != null) {
                                        NewsItem item = new NewsItem();
                                        item.setTitle(jsonArray.getString("title"));
                                        item.setNewsKey(jsonArray.getInt("newskey"));
                                        item.setPushTime(jsonArray.getLong("push_time"));
                                        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                        // pubtime is in seconds and is scaled to milliseconds for
                                        // the formatter, e.g. 60 becomes 60000. The text uses the
                                        // device's default time zone.
                                        String str = formater.format(jsonArray.getLong("pubtime") * 1000L);
                                        item.setPubTime(str);
                                        newsList.add(item);
                                    }
                                }

                                NewsDbHelper helper = new NewsDbHelper(PushNewsListActivity.this);
                                // The page is saved under type 7 before read states are applied,
                                // so these items carry no read flag yet.
                                helper.saveNewsList(newsList, 7);

                            } else {
                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                refreshContainer.refreshComplete();
                                showErrorLayout(findViewById(R.id.errorContainer), null, 4);

                            }
                            //前端分页加载源
                            if (newsList.size() < 20) {
                                refreshContainer.refreshComplete();
                                loadMoreContainer.loadMoreFinish(false, false);
                            } else {
                                refreshContainer.refreshComplete();
                                loadMoreContainer.loadMoreFinish(false, true);
                            }
                            //此处需要查询已读id
                            NewsDbHelper helper = new NewsDbHelper(PushNewsListActivity.this);
                            for (int i = 0; i < newsList.size(); i++) {
                                // The read flag is looked up from the database per news key and
                                // copied onto each shown item.
                                int read = helper.getReadState(7, newsList.get(i).getNewsKey() + "");
                                Log.e("read",":已读"+read);
                                newsList.get(i).setReadState(read);
                            }

                        } else {
                            // The next page is parsed into its own list, so the size check below
                            // counts only this page and not the whole list.
                            List<NewsItem> moreList = new ArrayList<NewsItem>();
                            JSONArray Array = object.getJSONArray("info");
                            for (int i = 0; i < Array.length(); i++) {
                                JSONObject jsonArray = Array.getJSONObject(i);
                                NewsItem item = new NewsItem();
                                item.setTitle(jsonArray.getString("title"));
                                item.setNewsKey(jsonArray.getInt("newskey"));
                                item.setPushTime(jsonArray.getLong("push_time"));
                                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String str = formater.format(jsonArray.getLong("pubtime") * 1000L);
                                item.setPubTime(str);
                                moreList.add(item);
                            }
                            NewsDbHelper helper = new NewsDbHelper(PushNewsListActivity.this);
                            // As on refresh, the page is saved first and then read states are
                            // merged in from the same helper.
                            helper.saveNewsList(moreList, 7);
                            for (int i = 0; i < moreList.size(); i++) {
                                int read = helper.getReadState(7, moreList.get(i).getNewsKey() + "");
                                moreList.get(i).setReadState(read);
                                Log.e("read2",":已读"+read);
                            }
                            //前端分页加载源
                            if (moreList.size() < 20) {
                                newsList.addAll(moreList);
                                refreshContainer.refreshComplete();
                                loadMoreContainer.loadMoreFinish(false, false);
                            } else {
                                newsList.addAll(moreList);
                                refreshContainer.refreshComplete();
                                loadMoreContainer.loadMoreFinish(false, true);
                            }
                        }

                    } else if ("1011".equalsIgnoreCase(object.getString("code"))
                            || "1012".equalsIgnoreCase(object.getString("code"))) {

                        // The cache is cleared before the dialog appears, so both choices start
                        // from a logged-out state.
                        clearUserCache(PushNewsListActivity.this);

                        InitApp.showConfirmDialogWithNegative(PushNewsListActivity.this,
                                object.getString("msg"), "重新登录", "取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                InitApp.dismissDialog();
                                // The result comes back through onActivityResult with
                                // REQUEST_LOGIN.
                                startActivityForResult(new Intent(PushNewsListActivity.this, LoginActivity.class), REQUEST_LOGIN);
                                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                clearUserCache(PushNewsListActivity.this);
                            }

                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissDialog();
                                clearUserCache(PushNewsListActivity.this);
                                // Cancelling the login closes this screen.
                                finish();
                            }
                        });

                    } else {
                        // Any other code only shows the server's message, and the list is left as
                        // it was.
                        Toast.makeText(PushNewsListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Malformed JSON or a missing key ends up here; the error is printed and
                    // parsing stops.
                    e.printStackTrace();
                } finally {
                    // 刷新列表
                    adapter.setItems(newsList);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error the spinner stops and the error container is shown. Only a
                // timeout or a network error gets a retry layout, and that retry reloads from the
                // first page.
                refreshContainer.refreshComplete();
                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                refreshContainer.refreshComplete();

                if (error instanceof TimeoutError) {
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadNews("0");
                        }
                    }, 2);
                } else if (error instanceof NetworkError) {
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadNews("0");
                        }
                    }, 0);
                }
            }
        });


        // The request is queued through the application object, not sent from here.
        application.addDefaultRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_LOGIN is handled. A successful login reloads after the same 150 ms delay;
        // anything else closes the screen with the exit animation.
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {

                    //重新请求
                    refreshContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshContainer.autoRefresh(false);
                        }
                    }, 150);
                } else {
                    // 登录失败或取消登录
                    finish();
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 登录事件总线
     **/
    public void onEvent(final LoginStateEvent event) {

        // Each LoginStateEvent, whatever state it carries, triggers a reload from the first page
        // after 150 ms.
        refreshContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshContainer.autoRefresh(false);
            }
        }, 150);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here keeps the bus from delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
