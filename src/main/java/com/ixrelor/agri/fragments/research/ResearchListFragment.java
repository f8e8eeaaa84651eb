/*
 * Shows a paged list of research items in a pull-to-refresh list with automatic load-more, and
 * opens a signed detail page when an item is tapped. The pull handler resets page to 1 and the
 * load-more handler advances it; both call loadData. loadData builds a signed GET from the
 * title-derived research type, the current classType and the paging values. Its response clears
 * items on page 1, appends the parsed page and tells the load-more container whether more may
 * follow. The host must be a NewsurveyListActivitys, which supplies the headers, the error layouts
 * and the column reloading.
 */
package com.ixrelor.agri.fragments.research;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.NewSurveyAdapter;
import com.ixrelor.agri.activity.newsurvey.NewsurveyListActivitys;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.ResearchItem;
import com.ixrelor.agri.fragments.business.BusinessActivity;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResearchListFragment extends Fragment {
    protected PtrClassicFrameLayout refreshLayout;
    protected LoadMoreListViewContainer loadMoreContainer;
    private View rootView;
    private NewSurveyAdapter adapter;
    /**
     * Backing list shared with the adapter. It is cleared only when a page 1 response parses, and
     * appended to for every page, so the adapter must be notified after each change.
     */
    private List<ResearchItem> items;
    private ListView listView;
    /**
     * Sent as class_type on every request; it stays empty until setClassType is called.
     */
    private String classType = "";

    public static final String ARG_TITLE = "title";
    /**
     * Tab title from the arguments. loadData maps one of two literal titles to research_type "0"
     * or "1" and sends an empty research_type for any other title.
     */
    private String title = "";
    /**
     * Page requested by the next loadData call. It starts at 1, is reset to 1 by a refresh and is
     * incremented by load-more.
     */
    private int page = 1;
    /**
     * Sent as page_count. It is also the threshold for whether more pages may follow: a page
     * shorter than 5 items ends load-more.
     */
    private int pageSize = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab, container, false);
        initViews(rootView);
        initListeners();
        return rootView;
    }

    /**
     * The title travels in the arguments Bundle so that it survives fragment re-creation; onCreate
     * reads it back.
     */
    public static ResearchListFragment newInstance(String title) {
        ResearchListFragment fragment = new ResearchListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {

        items = new ArrayList<>();

        listView = (ListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        // The adapter wraps the same items list, so later mutations of items are what the list
        // displays.
        adapter = new NewSurveyAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pullRefreshContainer);
        refreshLayout.setLoadingMinTime(-1);
        refreshLayout.setLastUpdateTimeKey(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Allows a pull only when the list can no longer scroll up, checked against
                // listView rather than the content view the library passes in.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                page = 1;
                // Re-enables load-more (hasMore true) before reloading, so a list that earlier
                // reached its end can page again after a refresh.
                loadMoreContainer.loadMoreFinish(items.isEmpty(), true);
                loadData();
            }
        });
        refreshLayout.setEnabledNextPtrAtOnce(true);

        loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);
        // add default header
        NewsurveyListActivitys activity = (NewsurveyListActivitys) getActivity();
        activity.integralUseDefaultHeader(refreshLayout, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advances the page before fetching; if the response fails to parse, onResponse
                // steps it back.
                page++;
                loadData();
            }
        });
        loadMoreContainer.setAutoLoadMore(true);

        // The first refresh is posted 50 ms later, after initViews and initListeners have
        // finished, so onRefreshBegin finds loadMoreContainer already set.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                refreshLayout.autoRefresh(true, 100);
            }
        }, 50);

    }

    private void initListeners() {
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatService.onEvent(getActivity(), "diaoyan_xianshangbaoming", "最新调研-线上报名");
                Intent it = new Intent(getActivity(), BusinessActivity.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("product_type", "8");
                map.put("device_type", "0");
                map.put("version", InitApp.APP_VERSION);
                map.put("research_id", items.get(position).getResearchId() + "");
                map.put("state", items.get(position).getState() + "");
                // Only the first tap ever adds firstLaunch=1. The stored flag is set before the
                // URL is built, so every later tap omits it.
                if (!PrefsUtil.getBoolean(getActivity(), "GUIDE_PRIVATE_DATA", "SURVEY_DETAIL_GUIDE_KEY", false)) {
                    PrefsUtil.putBoolean(getActivity(), "GUIDE_PRIVATE_DATA", "SURVEY_DETAIL_GUIDE_KEY", true);
                    map.put("firstLaunch", "1");
                }
                String url = InitApp.buildSignedUrl("https://mapi.example/MTD_Common_Static/VisitingResearch/plan.html?",
                        map, true);
                it.putExtra("url", url);
                startActivity(it);
                // Must follow startActivity to replace the default transition for that launch.
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }
        });
    }

    private void loadData() {
        // Offline: shows the error layout with code 3 and a retry that reloads the activity's
        // columns and then this list. page is left unchanged, so a failed load-more retries the
        // same page number.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            // Ends any running pull animation, since no response will arrive to end it.
            refreshLayout.refreshComplete();
            NewsurveyListActivitys activity = (NewsurveyListActivitys) getActivity();
            activity.showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsurveyListActivitys activity = (NewsurveyListActivitys) getActivity();
                    activity.loadColumns();
                    loadData();
                }
            }, 3);
        } else {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            String research_type = "";
            //0常规调研 1精品调研
            if ("常规调研".equals(title)) {
                research_type = "0";
            } else if ("精品调研".equals(title)) {
                research_type = "1";
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("product_type", "8");
            map.put("device_type", "0");
            map.put("version", InitApp.APP_VERSION);
            map.put("research_type", research_type);
            map.put("class_type", classType);
            map.put("page_count", pageSize + "");
            map.put("page", page + "");
            String url = InitApp.buildSignedUrl("https://mapi.example/research/1.0/getresearchlist?", map, true);
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("info");
                        int count = jsonArray.length();

                        // Clearing happens only after the body has parsed into an info array, so a
                        // malformed first page keeps the previous rows on screen.
                        if (page == 1) {
                            items.clear();
                        }

                        refreshLayout.refreshComplete();
                        List<ResearchItem> list = new ArrayList();
                        for (int i = 0; i < count; i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            ResearchItem item = new ResearchItem();
                            // Missing fields fall back to the opt* defaults (empty string or 0)
                            // instead of failing the page.
                            item.setTitle(object.optString("title"));
                            item.setResearchId(object.optInt("research_id"));
                            item.setPicUrl(object.optString("pic_url"));
                            item.setState(object.optInt("state"));
                            item.setResearchTime(object.optString("research_time"));
                            item.setSingleFee(object.optString("single_fee"));
                            list.add(item);
                        }
                        items.addAll(list);
                        // With pageSize 5, a page of 5 items leaves load-more enabled. A page of 3
                        // items, or a list that is still empty, ends load-more.
                        loadMoreContainer.loadMoreFinish(items.isEmpty(), !items.isEmpty() && list.size() >= pageSize);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshLayout.refreshComplete();
                        // Steps back so the next load-more asks again for the page that failed;
                        // page 1 is never decremented.
                        if (page > 1) {
                            page--;
                        }
                        loadMoreContainer.loadMoreFinish(items.isEmpty(), true);
                    }
                    // Runs after both success and failure. An empty list, whether the server sent
                    // nothing or a first page failed to parse, shows the error container with code
                    // 4 and no retry listener.
                    if (items.size() == 0) {
                        rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        refreshLayout.refreshComplete();
                        NewsurveyListActivitys activity = (NewsurveyListActivitys) getActivity();
                        if (activity != null) {
                            activity.showErrorLayout(rootView.findViewById(R.id.errorContainer), null, 4);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    refreshLayout.refreshComplete();
                    // getActivity() is null once the fragment is detached. The container is still
                    // made visible before this check returns.
                    NewsurveyListActivitys activity = (NewsurveyListActivitys) getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Error type TimeoutError gets code 2 and type NetworkError gets code 0, both with a retry. Any
                    // other error type only makes the error container visible.
                    if (volleyError instanceof com.android.volley.TimeoutError) {
                        activity.showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsurveyListActivitys activity = (NewsurveyListActivitys) getActivity();
                                activity.loadColumns();
                                loadData();
                            }
                        }, 2);
                    } else if (volleyError instanceof NetworkError) {
                        activity.showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsurveyListActivitys activity = (NewsurveyListActivitys) getActivity();
                                activity.loadColumns();
                                loadData();
                            }
                        }, 0);
                    }
                }
            });
            InitApp.instance.addToRequestQueue(jsonObjectRequest);
        }

    }

    /**
     * Stores the filter and schedules an auto-refresh 50 ms later, which resets page to 1 through
     * onRefreshBegin. refreshLayout must already exist, so this may only be called after
     * onCreateView.
     */
    public void setClassType(String classType) {
        this.classType = classType;
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                refreshLayout.autoRefresh(true, 100);
            }
        }, 50);

    }
}
