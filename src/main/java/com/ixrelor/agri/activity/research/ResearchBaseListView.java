/*
 * Shows one of five server-backed lists in a single activity. The list is chosen once from the
 * integer "flag" extra and kept in mode, which every later switch reads. setupViews picks the
 * title and adapter, wires item clicks, pull-to-refresh and load-more, and schedules an automatic
 * refresh; that refresh and each load-more call the loader for the current mode. A loader checks
 * connectivity, builds a signed GET URL and queues a Volley StringRequest; on a code "0" response
 * it clears its list when the cursor argument is empty, appends the parsed rows and updates the
 * adapter, the load-more state and the error panel. Mode 3 rows open this activity again in mode
 * 4, and a FinishEvent posted on the EventBus makes registered instances finish.
 */
package com.ixrelor.agri.activity.research;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.FullScreenActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.AddressSurveyAdapter;
import com.ixrelor.agri.adapter.MailAdapter;
import com.ixrelor.agri.adapter.SearchVideoAdapter;
import com.ixrelor.agri.adapter.SurveyAdapter;
import com.ixrelor.agri.adapter.SurveyAdapter2;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.model.AddressItem;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.model.VideoItem;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.db.NetworkUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Activity shows one of several research lists, chosen by the "flag" extra:
 * 0---调研项目video列表
 * 1---我的供求
 * 2---我购买的报告
 * 3---我的调研通讯录
 * 4---个人或组织的联系人列（调研通讯录详情）
 */
public class ResearchBaseListView extends BaseActivity{


    /**
     * Page counter. It is 0 until the first refresh, set to 1 by onRefreshBegin and incremented by
     * onLoadMore before the next request. Only the video response reads it, to tell an empty first
     * page (show the error panel) from an empty later page (just stop loading more). The other
     * loaders decide this from their empty cursor argument instead.
     */
    private int pageIndex = 0;
    /**
     * Found through android.R.id.list. It gets at most one adapter, picked by mode near the end of
     * setupViews, and checkCanDoRefresh tests it so a pull only starts a refresh when the list is
     * at its top.
     */
    private ListView listView = null;
    /**
     * Copy of the "flag" extra, read once in setupViews. Values 0 to 4 select the adapter, loader
     * and click action; any other value leaves the list without an adapter and makes refresh and
     * load-more do nothing.
     */
    private int mode;//flag  distinguish between the call solution

    /**
     * Each adapter/list pair below belongs to one mode, and only the adapter for the current mode
     * is created, so the other adapters stay null. The list fields are never reassigned; the
     * loaders only clear them and append to them.
     */
    private SearchVideoAdapter videoAdapter = null;
    /**
     * Mode 0 rows. The add_date string of the last entry is the cursor for the next page, and a
     * row's video URL is handed to the full-screen player on click.
     */
    private List<VideoItem> videoList = new ArrayList<VideoItem>();

    /**
     * Mode 2 rows, filled by loadReportList. The last entry's create time is the next-page cursor,
     * and a click passes the row's report and research ids on.
     */
    private SurveyAdapter reportAdapter = null;
    private List<NewsItem> reportList = new ArrayList<NewsItem>();

    /**
     * Mode 1 rows, filled by loadSupplyList. The id of the last entry is sent as gongqiu_id to ask
     * for the following page.
     */
    private SurveyAdapter2 supplyAdapter = null;
    private List<NewsItem> supplyList = new ArrayList<NewsItem>();

    /**
     * Mode 3 rows. Their ids hold each record's research_id, and a click turns the id into the
     * survey_id of a new mode 4 screen.
     */
    private AddressSurveyAdapter surveyAdapter = null;
    private List<NewsItem> surveyList = new ArrayList<NewsItem>();

    /**
     * Mode 4 rows. loadAddressList fills them, and updateAddress edits them in place after an
     * address is collected.
     */
    private MailAdapter addressAdapter = null;
    private List<AddressItem> addressList = new ArrayList<AddressItem>();

    /**
     * Pull-to-refresh frame. All five loaders call refreshComplete on it in their offline branch,
     * at the start of a response and on a network error, so the refresh header is closed on each
     * outcome.
     */
    private PtrClassicFrameLayout pullRefresh = null;
    /**
     * Triggers onLoadMore when the user reaches the end of the list. The loaders report each page
     * through loadMoreFinish(emptyResult, hasMore), and hasMore decides whether another load may
     * fire.
     */
    private LoadMoreListViewContainer loadMoreContainer = null;

    /**
     * Set only in mode 4 from the "survey_id" extra and sent as the survey_id query parameter; it
     * stays empty in other modes.
     */
    private String surveyId = "";
    /**
     * Set only in mode 0 from the "research_id" extra and sent with every video page request.
     */
    private String researchId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_research_listview);

        // Registers with EventBus before the views are built so that a FinishEvent can close this
        // screen. A failed registration is swallowed so the list still loads.
        try {
            EventBus.getDefault().register(this);
        }catch (Exception e){
        }

        // setupViews also schedules the first automatic refresh, so onCreate needs no separate
        // load call.
        setupViews();
    }


    // Initialize the view
    private void setupViews(){
        // A missing flag defaults to 0, the video list, which then also reads a research_id extra.
        mode = this.getIntent().getIntExtra("flag", 0);
        // The layout is expected to provide a ListView with the platform list id; every later step
        // uses this reference.
        listView = (ListView)findViewById(android.R.id.list);

        // Only the adapter for this mode is built here. It is attached to the list further down,
        // after the refresh and load-more handlers are set.
        switch (mode){
            case 0:
                // Read for mode 0 only. getStringExtra returns null when the extra is absent, and
                // that value is then put into the request parameters as it is.
                researchId = this.getIntent().getStringExtra("research_id");
                ((CustomTitleBar)findViewById(R.id.titleBar)).setTitleTextView("调研影像");
                videoAdapter = new SearchVideoAdapter(ResearchBaseListView.this, videoList);
                break;
            case 1:
                ((CustomTitleBar)findViewById(R.id.titleBar)).setTitleTextView("我的供求");
                supplyAdapter = new SurveyAdapter2(ResearchBaseListView.this, supplyList);
                break;
            case 2:
                ((CustomTitleBar)findViewById(R.id.titleBar)).setTitleTextView("我购买的报告");
                reportAdapter = new SurveyAdapter(ResearchBaseListView.this, reportList);
                break;
            case 3:
                ((CustomTitleBar)findViewById(R.id.titleBar)).setTitleTextView("我的调研通讯录");
                surveyAdapter = new AddressSurveyAdapter(ResearchBaseListView.this, surveyList);
                break;
            case 4:
                // Mode 4 is opened by a mode 3 row click, which supplies survey_id as a string
                // made from the clicked record's id.
                surveyId = this.getIntent().getStringExtra("survey_id");
                ((CustomTitleBar)findViewById(R.id.titleBar)).setTitleTextView("详情");
                addressAdapter = new MailAdapter(ResearchBaseListView.this, addressList);
                break;
            default:
                break;
        }

        //set click event for the list view
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is used directly as an index into the current mode's list, so the
                // rows shown must stay in the same order as that list.
                switch (mode){
                    // Mode 0 forwards only the row's video URL, under the "url" extra, to
                    // FullScreenActivity.
                    case 0:
                        //视频播放页
                        startActivity(new Intent(ResearchBaseListView.this, FullScreenActivity.class).putExtra("url", videoList.get(i).getVideoUrl()));
                        break;
                    case 1:
                        ((CustomTitleBar)findViewById(R.id.titleBar)).setTitleTextView("我的供求");
                        // The title is set again to the text it already has before leaving. The
                        // detail screen gets the supply id as the "gongqiu_id" string extra.
                        Intent in = new Intent(ResearchBaseListView.this, MySupplyDetailActivity.class);
                        in.putExtra("gongqiu_id", "" + supplyList.get(i).getId());
                        startActivity(in);;
                        break;
                    case 2:
                        ((CustomTitleBar)findViewById(R.id.titleBar)).setTitleTextView("我购买的报告");
                        // Both the report id and its research id are sent as strings. The research
                        // id comes from the research_id field parsed in loadReportList, because
                        // the detail screen takes both.
                        Intent intent = new Intent(ResearchBaseListView.this, SurveyReportDetailActivity.class);
                        intent.putExtra("report_id", "" + reportList.get(i).getId());
                        intent.putExtra("research_id", "" + reportList.get(i).getResearchId());
                        startActivity(intent);
                        break;
                    case 3:
                        ((CustomTitleBar)findViewById(R.id.titleBar)).setTitleTextView("我的调研通讯录");
                        // Opens a new instance of this same activity in mode 4, with the record id
                        // (parsed from research_id in loadSurveyRecords) as survey_id. This
                        // instance is not finished here, so it can still receive a FinishEvent
                        // later.
                        Intent intent_ = new Intent(ResearchBaseListView.this, ResearchBaseListView.class);
                        intent_.putExtra("flag", 4);
                        intent_.putExtra("survey_id", "" + surveyList.get(i).getId());
                        startActivity(intent_);
                        break;
                    // Mode 4 rows, and any unknown mode, have no click action.
                    default:
                        break;
                }

            }
        });

        // Initialize Pull to Refresh
        pullRefresh = (PtrClassicFrameLayout)findViewById(R.id.pullRefreshContainer);
        // Keeps the refresh header shown for at least 1000 ms, even when the response arrives
        // sooner.
        pullRefresh.setLoadingMinTime(1000);
        //PullRefresh Handler
        pullRefresh.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts at page 1. Each loader is then called with an empty
                // cursor, which makes its success handler clear the old rows before appending.
                pageIndex = 1;
                // Resets load-more to emptyResult=false, hasMore=true so that a list that had
                // reached its end can page again after this refresh.
                loadMoreContainer.loadMoreFinish(false, true);
                switch (mode){
                    case 0:
                        loadVideoList("");
                        break;
                    case 1:
                        loadSupplyList("");
                        break;
                    case 2:
                        loadReportList("");
                        break;
                    case 3:
                        loadSurveyRecords("");
                        break;
                    case 4:
                        loadAddressList("");
                        break;
                    default:
                        break;
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh can start only when listView cannot scroll further up; a pull in the
                // middle of the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

        });


        // Deferred by 150 ms instead of called directly. autoRefresh runs onRefreshBegin, which
        // uses loadMoreContainer, and that field is assigned only further down in this method, so
        // the post lets setupViews finish first.
        pullRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefresh.autoRefresh(false);
            }
        }, 150);

        // Load More Container
        loadMoreContainer = (LoadMoreListViewContainer)findViewById(R.id.loadMoreListViewContainer);
        integralUseDefaultHeader(pullRefresh, loadMoreContainer);

        //LoadMore Handler
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer frame) {
                // pageIndex is raised before the request, so the video response sees a value above
                // 1 and treats an empty page as the end of the data, not as an empty list.
                pageIndex++;
                switch (mode){
                    case 0:
                        // The cursor is read from the last row already loaded, so this path
                        // expects at least one row in the list. Video pages use add_date, supply
                        // pages the entry id and report pages the create time.
                        loadVideoList(videoList.get(videoList.size() - 1).getAddDate());
                        break;
                    case 1:
                        loadSupplyList("" + supplyList.get(supplyList.size() - 1).getId());
                        break;
                    case 2:
                        loadReportList(reportList.get(reportList.size() - 1).getCreateTime());
                        break;
                    // Modes 3 and 4 have no paging cursor. Their loaders fetch the whole list and
                    // then set hasMore to false.
                    default:
                        break;
                }
            }

        });

        // Default to automatically load more
        loadMoreContainer.setAutoLoadMore(true);

        // Initialize the list view
        switch (mode){
            // With an unknown mode no case matches, no adapter is set and the list stays empty.
            case 0:
                listView.setAdapter(videoAdapter);
                break;
            case 1:
                listView.setAdapter(supplyAdapter);
                break;
            case 2:
                listView.setAdapter(reportAdapter);
                break;
            case 3:
                listView.setAdapter(surveyAdapter);
                break;
            case 4:
                listView.setAdapter(addressAdapter);
                break;
            default:
                break;
        }

        ((CustomTitleBar)findViewById(R.id.titleBar)).setBtnOnClickListener(-1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Button -1 only closes this screen.
                finish();
            }
        });

        ((CustomTitleBar)findViewById(R.id.titleBar)).setBtnOnClickListener(6, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish runs first and the event is posted after it. This instance is still
                // registered until onDestroy, so it receives the event too, and other registered
                // instances, such as the mode 3 list that opened a mode 4 screen, close as well.
                finish();
                EventBus.getDefault().post(new FinishEvent());
            }
        });
    }

    /**
     * Send a signed request to get the video list, which is under the research programme
     *
     * @param addDate parameter 'add_date' in the get request
     */
    private void loadVideoList(final String addDate){

        // Offline: hides the content area and shows the error panel through showErrorLayout with
        // argument 3 and a retry listener. It then closes any running refresh; no request is sent
        // and the load-more state is left as it was.
        if (!NetworkUtil.isNetworkAvailable(this)){
            //Has no network connection
            findViewById(R.id.showRL).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry always reloads from the first page with an empty cursor, whichever
                    // page failed.
                    loadVideoList("");
                }
            }, 3);
            pullRefresh.refreshComplete();


        }else{
            //Has network connection
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.showRL).setVisibility(View.VISIBLE);
            // url starts empty and keeps that value if building the signed URL throws, because the
            // exception is ignored and the request is created anyway.
            String url = "";
            try{
                HashMap<String, String> hashMap = getNetworkRequestHashMap();
                // 20 rows per page. The hasMore test in the response compares against the same
                // number, so the two must change together.
                hashMap.put("page_count", "20");
                // add_date is always sent, empty on the first page; the supply and report loaders
                // leave their cursor out instead.
                hashMap.put("add_date", addDate);
                hashMap.put("research_id", researchId);
                // The map from getNetworkRequestHashMap, plus the three keys above, is passed with
                // the endpoint to InitApp.buildSignedUrl, which returns the URL used for the GET.
                url = InitApp.buildSignedUrl(" http://api.example/research/1.0/getvideolist?", hashMap, true);
            }catch(Exception e){
            }

            StringRequest request = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Called before any parsing, so the header is dismissed even when the
                            // body is not JSON or a field is missing and the catch below takes the
                            // exception.
                            pullRefresh.refreshComplete();
                            try{
                                JSONObject object = new JSONObject(response);
                                if (object.has("code")){
                                    // Only code "0" counts as success; the code is compared as a
                                    // string, so a numeric or string 0 in the JSON both match.
                                    if ("0".equalsIgnoreCase(object.getString("code"))){
                                        //请求成功
                                        if (TextUtils.isEmpty(addDate)){
                                            //请求第一条或重新刷新
                                            videoList.clear();
                                        }

                                        // Rows are first built in a local list and appended only
                                        // afterwards. A missing area, summary, add_date, pic_url
                                        // or video_url therefore throws before any row of this
                                        // page reaches videoList.
                                        JSONArray jsonArray = object.getJSONArray("info");
                                        List<VideoItem> items = new ArrayList<VideoItem>();
                                        JSONObject jsonObject = null;
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            jsonObject = jsonArray.getJSONObject(i);
                                            VideoItem item = new VideoItem();
                                            item.setArea(jsonObject.getString("area"));
                                            item.setSummary(jsonObject.getString("summary"));
                                            // add_date is read as seconds and multiplied by 1000
                                            // for Date's milliseconds. The pattern keeps only the
                                            // minute and second fields, so 90 becomes "01:30" in a
                                            // time zone with a whole-hour offset.
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
                                            item.setTime(dateFormat.format(new Date(jsonObject.getLong("add_date") * 1000)));
                                            // The raw add_date string is kept as well; onLoadMore
                                            // sends the last row's value as the next cursor.
                                            item.setAddDate(jsonObject.getString("add_date"));
                                            item.setPicUrl(jsonObject.getString("pic_url"));
                                            item.setVideoUrl(jsonObject.getString("video_url"));
                                            items.add(item);
                                        }

                                        for (int i = 0; i < items.size(); i++){
                                            videoList.add(items.get(i));
                                        }

                                        // emptyResult is true when the page had no rows, and
                                        // hasMore is true only for a full page. With 20 rows the
                                        // call is (false, true); with 7 it is (false, false), so
                                        // paging stops; with 0 it is (true, false), which the
                                        // empty branch below then replaces.
                                        loadMoreContainer.loadMoreFinish(items.isEmpty(), !items.isEmpty() &&
                                                items.size() >= 20);

                                        // The adapter is notified only when rows arrived. When a
                                        // refresh returns nothing, the empty branch hides the list
                                        // container instead.
                                        if (items.size() > 0){
                                            //Refresh the adapter
                                            videoAdapter.notifyDataSetChanged();
                                            findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                            findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                        }else{
                                            //没有更多数据了
                                            if (pageIndex == 1){
                                                // pageIndex is 1 only after a refresh, so an empty
                                                // first page resets load-more to (false, true),
                                                // hides the list and shows the error panel with
                                                // argument 4 and a retry from the first page.
                                                loadMoreContainer.loadMoreFinish(false, true);
                                                findViewById(R.id.pullRefreshContainer).setVisibility(View.GONE);
                                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                                showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        loadVideoList("");
                                                    }
                                                }, 4);
                                            }else{
                                                // An empty later page means the end of the data:
                                                // load-more is switched off with (false, false), and
                                                // the rows already loaded stay visible.
                                                loadMoreContainer.loadMoreFinish(false, false);
                                                findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                                findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                            }
                                        }

                                    }else if ("1011".equalsIgnoreCase(object.getString("code")) ||
                                            "1012".equalsIgnoreCase(object.getString("code"))){
                                        // Codes 1011 and 1012 show the server message in a dialog
                                        // whose two buttons (cancel, log in again) both dismiss it
                                        // and clear the cached user. The cancel button then closes
                                        // this screen, while the other button opens LoginActivity
                                        // before closing it.
                                        InitApp.showStyledDialog(ResearchBaseListView.this, object.getString("msg"), "",
                                                "取消", "重新登录", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        finish();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        //登录页
                                                        startActivity(new Intent(ResearchBaseListView.this,
                                                                LoginActivity.class));
                                                        finish();
                                                    }
                                                }, null, false);
                                    }else{
                                        //请求出错提示错误信息
                                        Toast.makeText(ResearchBaseListView.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }


                            }catch(Exception e){
                                // Parsing failures, including a response without the expected
                                // keys, are only printed; nothing is shown to the user.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pullRefresh.refreshComplete();
                            // On a network or HTTP error, hasMore stays true so that reaching the
                            // end of the list can try again. emptyResult mirrors whether any rows
                            // are loaded; pageIndex keeps its increased value.
                            loadMoreContainer.loadMoreFinish(videoList.isEmpty(), true);
                        }
                    });

            ((InitApp)getApplication()).addDefaultRequest(request);
        }
    }


    /**
     * This method get the supply list, which belongs to this account
     *
     * @param lastSupplyId parameter 'gongqiu_id' of the last loaded item, empty to load the first page
     */
    private void loadSupplyList(final String lastSupplyId){

        // Same offline handling as the video loader: the error panel appears with a retry from the
        // first page, the refresh is closed and no request is sent.
        if (!NetworkUtil.isNetworkAvailable(this)){
            //Has no network connection
            findViewById(R.id.showRL).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSupplyList("");
                }
            }, 3);
            pullRefresh.refreshComplete();


        }else{
            //Has network connection
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.showRL).setVisibility(View.VISIBLE);
            String url = "";
            try{
                HashMap<String, String> hashMap = getNetworkRequestHashMap();
                // 10 rows per page, matching the size test that decides hasMore in the response.
                hashMap.put("page_count", "10");
                // The cursor is the id of the last loaded supply entry. It is sent as gongqiu_id
                // only when present, so a first-page request carries no cursor at all.
                if (!TextUtils.isEmpty(lastSupplyId)){
                    hashMap.put("gongqiu_id", lastSupplyId);
                }

                url = InitApp.buildSignedUrl(" http://api.example/research/1.0/gongqiu/mygongqiu?", hashMap, true);
            }catch(Exception e){
            }

            StringRequest request = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            pullRefresh.refreshComplete();
                            try{
                                JSONObject object = new JSONObject(response);
                                if (object.has("code")){
                                    if ("0".equalsIgnoreCase(object.getString("code"))){
                                        //请求成功
                                        if (TextUtils.isEmpty(lastSupplyId)){
                                            //加载第一条数据或者刷新
                                            supplyList.clear();
                                        }

                                        // An empty lastSupplyId marks a first page or refresh,
                                        // which is why the list was cleared just above. Each entry
                                        // must have title, id and info_type, or the whole page is
                                        // dropped by the catch.
                                        JSONArray jsonArray = object.getJSONArray("info");
                                        List<NewsItem> items = new ArrayList<NewsItem>();
                                        JSONObject jsonObject = null;
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            jsonObject = jsonArray.getJSONObject(i);
                                            NewsItem item = new NewsItem();
                                            item.setTitle(jsonObject.getString("title"));
                                            item.setId(jsonObject.getInt("id"));
                                            item.setInfoType(jsonObject.getInt("info_type"));
                                            items.add(item);
                                        }

                                        for (int i = 0; i < items.size(); i++){
                                            supplyList.add(items.get(i));
                                        }

                                        // Same as size >= 10. Ten rows give (false, true), four
                                        // rows give (false, false) and zero rows give (true,
                                        // false), which the empty branch replaces.
                                        loadMoreContainer.loadMoreFinish(items.isEmpty(),
                                                !(items.isEmpty() || items.size() < 10));
                                        if (items.size() > 0){
                                            //Refresh the adapter
                                            supplyAdapter.notifyDataSetChanged();
                                            findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                            findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                        }else{
                                            //没有更多数据了
                                            if (TextUtils.isEmpty(lastSupplyId)){
                                                // Here the first page is recognised by the empty
                                                // cursor, not by pageIndex. An empty first page
                                                // re-arms load-more, hides the list and shows the
                                                // error panel with argument 4.
                                                loadMoreContainer.loadMoreFinish(false, true);
                                                findViewById(R.id.pullRefreshContainer).setVisibility(View.GONE);
                                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                                showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        loadSupplyList("");
                                                    }
                                                }, 4);
                                            }else{
                                                // An empty page after a cursor ends paging but keeps
                                                // the rows already shown.
                                                loadMoreContainer.loadMoreFinish(false, false);
                                                findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                                findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                            }
                                        }

                                    }else if ("1011".equalsIgnoreCase(object.getString("code")) ||
                                            "1012".equalsIgnoreCase(object.getString("code"))){
                                        // Same dialog as in the video loader for codes 1011 and
                                        // 1012.
                                        InitApp.showStyledDialog(ResearchBaseListView.this, object.getString("msg"), "",
                                                "取消", "重新登录", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        finish();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        //登录页
                                                        startActivity(new Intent(ResearchBaseListView.this,
                                                                LoginActivity.class));
                                                        finish();
                                                    }
                                                }, null, false);
                                    }else{
                                        //请求出错提示错误信息
                                        Toast.makeText(ResearchBaseListView.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }


                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pullRefresh.refreshComplete();
                            // On failure load-more stays enabled (hasMore true), and emptyResult
                            // reflects whether supply rows are already loaded.
                            loadMoreContainer.loadMoreFinish(supplyList.isEmpty(), true);
                        }
                    });

            ((InitApp)getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * This method get the purchased report list, which belongs to this account
     *
     * @param createTime parameter 'create_time' of the last loaded item, empty to load the first page
     */
    private void loadReportList(final String createTime){
        // Offline: error panel with a retry from the first page, the refresh is closed and no
        // request is sent.
        if (!NetworkUtil.isNetworkAvailable(this)){
            //Has no network connection
            findViewById(R.id.showRL).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadReportList("");
                }
            }, 3);
            pullRefresh.refreshComplete();


        }else{
            //Has network connection
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.showRL).setVisibility(View.VISIBLE);
            String url = "";
            try{
                HashMap<String, String> hashMap = getNetworkRequestHashMap();
                hashMap.put("page_count", "10");
                // The create_time of the last loaded report is the cursor; it is left out on the
                // first page.
                if (!TextUtils.isEmpty(createTime)){
                    hashMap.put("create_time", createTime);
                }

                url = InitApp.buildSignedUrl(" http://api.example/research/1.0/myreportlist?", hashMap, true);
            }catch(Exception e){
            }

            StringRequest request = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            pullRefresh.refreshComplete();
                            try{
                                JSONObject object = new JSONObject(response);
                                if (object.has("code")){
                                    if ("0".equalsIgnoreCase(object.getString("code"))){
                                        //请求成功
                                        if (TextUtils.isEmpty(createTime)){
                                            // An empty cursor means first page or refresh, so the
                                            // previous reports are dropped before the new page is
                                            // appended.
                                            reportList.clear();
                                        }

                                        JSONArray jsonArray = object.getJSONArray("info");
                                        List<NewsItem> items = new ArrayList<NewsItem>();
                                        JSONObject jsonObject = null;
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            jsonObject = jsonArray.getJSONObject(i);
                                            NewsItem item = new NewsItem();
                                            item.setTitle(jsonObject.getString("title"));
                                            // The row id comes from report_id, not id. research_id
                                            // is stored alongside because the click handler passes
                                            // both, and create_time becomes the next cursor.
                                            item.setId(jsonObject.getInt("report_id"));
                                            item.setResearchId(jsonObject.getInt("research_id"));
                                            item.setCreateTime(jsonObject.getString("create_time"));
                                            items.add(item);
                                        }

                                        for (int i = 0; i < items.size(); i++){
                                            reportList.add(items.get(i));
                                        }

                                        // hasMore only for a full page of 10. For example, 10 rows
                                        // give (false, true) and 3 rows give (false, false), so
                                        // scrolling stops asking for more.
                                        loadMoreContainer.loadMoreFinish(items.isEmpty(),
                                                !(items.isEmpty() || items.size() < 10));
                                        if (items.size() > 0){
                                            //Refresh the adapter
                                            reportAdapter.notifyDataSetChanged();
                                            findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                            findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                        }else{
                                            //没有更多数据了
                                            if (TextUtils.isEmpty(createTime)){
                                                // An empty first page re-arms load-more, hides the
                                                // list and offers a retry through the error panel.
                                                loadMoreContainer.loadMoreFinish(false, true);
                                                findViewById(R.id.pullRefreshContainer).setVisibility(View.GONE);
                                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                                showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        loadReportList("");
                                                    }
                                                }, 4);
                                            }else{
                                                // An empty later page switches load-more off and
                                                // leaves the loaded reports visible.
                                                loadMoreContainer.loadMoreFinish(false, false);
                                                findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                                findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                            }
                                        }

                                    }else if ("1011".equalsIgnoreCase(object.getString("code")) ||
                                            "1012".equalsIgnoreCase(object.getString("code"))){
                                        InitApp.showStyledDialog(ResearchBaseListView.this, object.getString("msg"), "",
                                                "取消", "重新登录", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        finish();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        //登录页
                                                        startActivity(new Intent(ResearchBaseListView.this,
                                                                LoginActivity.class));
                                                        finish();
                                                    }
                                                }, null, false);
                                    }else{
                                        //请求出错提示错误信息
                                        Toast.makeText(ResearchBaseListView.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }


                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pullRefresh.refreshComplete();
                            // On failure load-more stays enabled, so reaching the end of the list
                            // again retries with the same cursor.
                            loadMoreContainer.loadMoreFinish(reportList.isEmpty(), true);
                        }
                    });

            ((InitApp)getApplication()).addDefaultRequest(request);
        }
    }


    /**
     * This method get the address list, which belongs to this account
     *
     * @param pageKey empty to reload the list from the start
     */
    private void loadSurveyRecords(final String pageKey){
        // Offline: error panel with a retry, the refresh is closed and no request is sent.
        if (!NetworkUtil.isNetworkAvailable(this)){
            //Has no network connection
            findViewById(R.id.showRL).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSurveyRecords("");
                }
            }, 3);
            pullRefresh.refreshComplete();


        }else{
            //Has network connection
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.showRL).setVisibility(View.VISIBLE);
            String url = "";
            try{
                // No cursor or filter key is added, so the request carries only the map from
                // getNetworkRequestHashMap.
                HashMap<String, String> hashMap = getNetworkRequestHashMap();

                url = InitApp.buildSignedUrl(" http://api.example/research/1.0/address/get_collect_address_survey?", hashMap, true);
            }catch(Exception e){
            }

            StringRequest request = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            pullRefresh.refreshComplete();
                            try{
                                JSONObject object = new JSONObject(response);
                                if (object.has("code")){
                                    if ("0".equalsIgnoreCase(object.getString("code"))){
                                        //请求成功
                                        if (TextUtils.isEmpty(pageKey)){
                                            // Every call in this class passes an empty pageKey, so
                                            // each successful response replaces the whole list.
                                            surveyList.clear();
                                        }

                                        JSONArray jsonArray = object.getJSONArray("info");
                                        List<NewsItem> items = new ArrayList<NewsItem>();
                                        JSONObject jsonObject = null;
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            jsonObject = jsonArray.getJSONObject(i);
                                            NewsItem item = new NewsItem();
                                            item.setTitle(jsonObject.getString("title"));
                                            // The row id is taken from research_id; a click sends
                                            // it to mode 4 as survey_id.
                                            item.setId(jsonObject.getInt("research_id"));
                                            item.setPicUrl(jsonObject.getString("pic_url"));

                                            items.add(item);
                                        }

                                        for (int i = 0; i < items.size(); i++){
                                            surveyList.add(items.get(i));
                                        }

                                        // With no rows, an empty pageKey hides the list and shows
                                        // the error panel with argument 4 and a retry.
                                        if (items.size() > 0){
                                            //Refresh the adapter
                                            surveyAdapter.notifyDataSetChanged();
                                            findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                            findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                        }else{
                                            //没有更多数据了
                                            if (TextUtils.isEmpty(pageKey)){
                                                findViewById(R.id.pullRefreshContainer).setVisibility(View.GONE);
                                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                                showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        loadSurveyRecords("");
                                                    }
                                                }, 4);
                                            }else{
                                                findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                                findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                            }
                                        }

                                        // Runs after each successful response whatever the row
                                        // count, switching load-more off because this list is not
                                        // paged.
                                        loadMoreContainer.loadMoreFinish(false, false);
                                    }else if ("1011".equalsIgnoreCase(object.getString("code")) ||
                                            "1012".equalsIgnoreCase(object.getString("code"))){
                                        InitApp.showStyledDialog(ResearchBaseListView.this, object.getString("msg"), "",
                                                "取消", "重新登录", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        finish();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        //登录页
                                                        startActivity(new Intent(ResearchBaseListView.this,
                                                                LoginActivity.class));
                                                        finish();
                                                    }
                                                }, null, false);
                                    }else{
                                        //请求出错提示错误信息
                                        Toast.makeText(ResearchBaseListView.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }


                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the refresh header is closed; the load-more state is
                            // not touched.
                            pullRefresh.refreshComplete();
                        }
                    });

            ((InitApp)getApplication()).addDefaultRequest(request);
        }
    }


    /**
     * This method get the survey address list, which belongs to this account
     *
     * @param pageKey empty to reload the list from the start
     */
    private void loadAddressList(final String pageKey){
        // Offline: error panel with a retry, the refresh is closed and no request is sent.
        if (!NetworkUtil.isNetworkAvailable(this)){
            //Has no network connection
            findViewById(R.id.showRL).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAddressList("");
                }
            }, 3);
            pullRefresh.refreshComplete();


        }else{
            //Has network connection
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.showRL).setVisibility(View.VISIBLE);
            String url = "";
            try{
                HashMap<String, String> hashMap = getNetworkRequestHashMap();
                // surveyId comes from the mode 4 intent, and no cursor is sent, so the response is
                // treated as the whole list.
                hashMap.put("survey_id", surveyId);

                url = InitApp.buildSignedUrl(" http://api.example/research/1.0/address/get_address_list?", hashMap, true);
            }catch(Exception e){
            }

            StringRequest request = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            pullRefresh.refreshComplete();
                            try{
                                JSONObject object = new JSONObject(response);
                                if (object.has("code")){
                                    if ("0".equalsIgnoreCase(object.getString("code"))){
                                        //请求成功
                                        if (TextUtils.isEmpty(pageKey)){
                                            //请求数据第一条或者刷新
                                            addressList.clear();
                                        }

                                        // Each entry must carry all eight fields read below.
                                        // is_show, is_collect and coin are read as integers, and
                                        // any missing field drops the whole response through the
                                        // catch.
                                        JSONArray jsonArray = object.getJSONArray("info");
                                        List<AddressItem> items = new ArrayList<AddressItem>();
                                        JSONObject jsonObject = null;
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            jsonObject = jsonArray.getJSONObject(i);
                                            AddressItem item = new AddressItem();
                                            item.setId(jsonObject.getInt("id"));
                                            item.setName(jsonObject.getString("name"));
                                            item.setAddress(jsonObject.getString("address"));
                                            item.setTel(jsonObject.getString("tel"));
                                            item.setProductName(jsonObject.getString("product_name"));
                                            item.setIsShow(jsonObject.getInt("is_show"));
                                            item.setIsCollect(jsonObject.getInt("is_collect"));
                                            item.setCoin(jsonObject.getInt("coin"));

                                            items.add(item);
                                        }

                                        for (int i = 0; i < items.size(); i++){
                                            addressList.add(items.get(i));
                                        }

                                        // An empty response on a reload hides the list and shows
                                        // the error panel with argument 4 and a retry from the
                                        // start.
                                        if (items.size() > 0){
                                            //Refresh the adapter
                                            addressAdapter.notifyDataSetChanged();
                                            findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                            findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                        }else{
                                            //没有更多数据了
                                            if (TextUtils.isEmpty(pageKey)){
                                                findViewById(R.id.pullRefreshContainer).setVisibility(View.GONE);
                                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                                showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        loadAddressList("");
                                                    }
                                                }, 4);
                                            }else{
                                                findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                                findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                            }
                                        }

                                        // Load-more is switched off after each successful
                                        // response, because the address list is fetched in one
                                        // request.
                                        loadMoreContainer.loadMoreFinish(false, false);

                                    }else if ("1011".equalsIgnoreCase(object.getString("code")) ||
                                            "1012".equalsIgnoreCase(object.getString("code"))){
                                        InitApp.showStyledDialog(ResearchBaseListView.this, object.getString("msg"), "",
                                                "取消", "重新登录", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        finish();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        //登录页
                                                        startActivity(new Intent(ResearchBaseListView.this,
                                                                LoginActivity.class));
                                                        finish();
                                                    }
                                                }, null, false);
                                    }else{
                                        //请求出错提示错误信息
                                        Toast.makeText(ResearchBaseListView.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }


                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only the refresh header is closed on failure.
                            pullRefresh.refreshComplete();
                        }
                    });

            ((InitApp)getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * Collects the given survey address on the server and reloads the address list on success
     *
     * @param receiverId parameter 'survey_address_list_id'
     * @param recevierType parameter 'source'
     */
    public void addShareScore(final String receiverId, final String recevierType){
        // When offline nothing happens at all: no request and no message.
        if (NetworkUtil.isNetworkAvailable(this)){
            //Has network connection
            String url = "";
            try{
                HashMap<String, String> hashMap = getNetworkRequestHashMap();
                // Both values come straight from the caller and are sent as survey_address_list_id
                // and source.
                hashMap.put("survey_address_list_id", receiverId);
                hashMap.put("source", recevierType);

                url = InitApp.buildSignedUrl(" http://api.example/research/1.0/address/collect_address?", hashMap, true);
            }catch(Exception e){
            }

            StringRequest request = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            pullRefresh.refreshComplete();
                            try{
                                JSONObject object = new JSONObject(response);
                                if (object.has("code")){
                                    if ("0".equalsIgnoreCase(object.getString("code"))){

                                        //请求成功
                                        //刷新地址列表
                                        loadAddressList("");
                                        // On success the address list is reloaded from the start
                                        // with a new request before the server message is shown.
                                        // That reload uses surveyId, which is set only in mode 4.
                                        Toast.makeText(ResearchBaseListView.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }else if ("1011".equalsIgnoreCase(object.getString("code")) ||
                                            "1012".equalsIgnoreCase(object.getString("code"))){
                                        InitApp.showStyledDialog(ResearchBaseListView.this, object.getString("msg"), "",
                                                "取消", "重新登录", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        finish();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(ResearchBaseListView.this);
                                                        //登录页
                                                        startActivity(new Intent(ResearchBaseListView.this,
                                                                LoginActivity.class));
                                                        finish();
                                                    }
                                                }, null, false);
                                    }else{
                                        //请求出错提示错误信息
                                        Toast.makeText(ResearchBaseListView.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }


                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Failures are ignored: no message is shown and no state changes.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });

            ((InitApp)getApplication()).addDefaultRequest(request);
        }
    }


    /**
     * This method update the address list, which is just collected
     *
     * @param id
     */
    public void updateAddress(int id, String tel, String region){
        // Linear search for the first row whose id matches. The loop stops at that match, so any
        // later row with the same id is left unchanged.
        for (int i = 0; i < addressList.size(); i++){
            if (id == addressList.get(i).getId()){
                AddressItem item = addressList.get(i);
                item.setTel(tel);
                // The region argument is written into the name field of the row.
                item.setName(region);
                // is_show is forced to 1 for the updated row.
                item.setIsShow(1);
                // Puts the same object back at its index.
                addressList.set(i, item);
                break;
            }
        }
        // Notified even when no row matched. addressAdapter exists only in mode 4, so this method
        // relies on that mode.
        addressAdapter.notifyDataSetChanged();
    }


    @Override
    protected Context getPageContext() {
        // Both page hooks of the base activity return null for this screen.
        return null;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so EventBus stops delivering FinishEvent to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers events to public methods named onEvent by parameter type. A FinishEvent
     * from any poster, including the title bar button of another instance, closes this screen.
     */
    public void onEvent(FinishEvent event){
        finish();
    }

}
