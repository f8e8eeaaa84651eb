/*
 * Shows dated entries, each with a score and a message, in a pull-to-refresh list that pages,
 * fetched over HTTP with user credentials from shared preferences. onCreateView builds the views,
 * then schedules an automatic refresh whose onRefreshBegin calls loadDetails with no id; scrolling
 * to the end calls it with the last entry's id. The server groups entries by date, and each entry
 * is flattened into one Record that carries its group's date before being appended to records,
 * which the adapter displays. When there is no network, a failure, or an empty result, the mainLL
 * content is hidden and an error view is shown in its place.
 */
package com.meltalia.integral.mymodule.app2.d;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltalia.integral.mymodule.app2.BaseActivity;
import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.a.IntegralDetailAdapter;
import com.meltalia.integral.mymodule.app2.b.Record;
import com.meltalia.integral.mymodule.app2.e.ApiUrls;
import com.meltalia.integral.mymodule.app2.e.HttpHelper;
import com.ixrelor.agri.db.NetworkUtil;
import com.meltalia.integral.mymodule.app2.e.ParamEncoder;
import com.ixrelor.agri.db.PrefsUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralDetailFragment extends BaseFragment {

    private View rootView;

    private ListView listView;

    private IntegralDetailAdapter adapter;

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;

    /**
     * Created with the fragment and given to the adapter; loads clear or extend it in place and
     * then notify the adapter.
     */
    private List<Record> records = new ArrayList<>();


    @Override
    public void reset() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_integral_detail, container, false);

        initViews();

        // Runs after initViews, so listView, loadMoreContainer and the adapter all exist before
        // the refresh fires.
        startDelayedRefresh();

        return rootView;
    }

    private void initViews() {

        listView = (ListView) rootView.findViewById(R.id.newsListView);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pullRefreshContainer);
        // Keeps the refresh header shown for at least 1000 ms per load.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only when listView is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Keeps paging off while the list is empty before the first page is reloaded.
                loadMoreContainer.loadMoreFinish(records.isEmpty(), !records.isEmpty());
                loadDetails(null);
            }
        });

        loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);

        ((BaseActivity) getActivity()).bindRefreshViews(refreshLayout, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                // Uses the last entry's id, which holds the server's entry id; every
                // loadMoreFinish call in this file passes hasMore false for an empty list, so this
                // only runs when records has an element.
                long last_id = records.get(records.size() - 1).getExchangeId();
                Log.e("ddd", last_id + "");
                loadDetails(last_id + "");
            }
        });

        adapter = new IntegralDetailAdapter(getActivity(), records);
        listView.setAdapter(adapter);
    }

    private void startDelayedRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The short delay lets the layout attach before autoRefresh opens the header and
                // triggers onRefreshBegin.
                refreshLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * Loads one page; a null exchangeId fetches the first page and replaces the list, and any
     * other value asks for the entries after that id.
     */
    private void loadDetails(final String exchangeId) {
        // Offline, the refresh is ended, the content is hidden and the error view gets code 3 with
        // a retry from the first page.
        if (!NetworkUtil.isConnected(getActivity())) {
            refreshLayout.refreshComplete();
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.mainLL).setVisibility(View.GONE);
            showErrorView(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDetails(null);
                }
            }, 3);
        } else {
            final HashMap<String, String> params = new HashMap<>();
            params.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            params.put("user_name", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
            params.put("product_type", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", ""));
            params.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            // Paging sends the last entry's id under the key id, not exchange_id.
            if (exchangeId != null) {
                params.put("id", exchangeId);
            }
            String baseUrl = ApiUrls.DETAILS;
            // ParamEncoder builds the full request URL from the base address and the parameters.
            baseUrl = ParamEncoder.encode(baseUrl, params, true);
            StringRequest http = new StringRequest(Request.Method.GET, baseUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    // Closing the header first means it closes for every response, including
                    // unrecognised codes and parse failures.
                    refreshLayout.refreshComplete();
                    try {
                        Log.e("detailResponse:", res);
                        JSONObject obj = new JSONObject(res);
                        SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                        SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                        // getString and getJSONArray throw on missing keys, so a malformed
                        // response goes straight to the catch instead of producing partial
                        // records.
                        String code = obj.getString("code");
                        // The code is compared as a string; "0" is the only value that updates the
                        // list.
                        if ("0".equalsIgnoreCase(code)) {
                            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                            rootView.findViewById(R.id.mainLL).setVisibility(View.VISIBLE);
                            JSONArray array = obj.getJSONArray("info");
                            List<Record> tempArr = new LinkedList<>();
                            for (int i = 0; i < array.length(); i++) {
                                List<Record> secondArr = new LinkedList<>();
                                JSONObject temp = array.getJSONObject(i);
                                // Each element of info is a date group holding its own info array
                                // of entries.
                                JSONArray infoArr = temp.getJSONArray("info");
                                for (int j = 0; j < infoArr.length(); j++) {
                                    JSONObject infoObj = infoArr.getJSONObject(j);
                                    Record record = new Record();
                                    // Every entry in a group gets the same date, taken from the
                                    // group, not from the entry.
                                    String time = temp.getString("date");
                                    record.setDate(time);
                                    record.setExchangeId(infoObj.getInt("id"));
                                    record.setScore(infoObj.getString("score"));
                                    record.setName(infoObj.getString("msg"));
                                    // Entries are collected in tempArr and added to records once
                                    // the whole page has been parsed.
                                    tempArr.add(record);
                                }

                            }
                            // A first-page response with code "0" replaces the old entries.
                            if (exchangeId == null) {
                                records.clear();
                            }
                            records.addAll(tempArr);
                            // The threshold of 10 counts entries across all groups, so three
                            // groups of 4 entries give 12 and keep paging on, while a single group
                            // of 6 turns it off.
                            loadMoreContainer.loadMoreFinish(records.isEmpty(), !records.isEmpty() && tempArr.size() >= 10);
                            // A successful but empty first page leaves records empty, and the
                            // error view with code 9 is shown without a retry listener.
                            if (records.size() >= 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.mainLL).setVisibility(View.GONE);
                                showErrorView(rootView.findViewById(R.id.errorContainer), null, 9);
                            }

                        } else if ("1011".equalsIgnoreCase(code)) {

                        } else if ("1012".equalsIgnoreCase(code)) {

                        } else {
                            // Any other code shows the server's msg as a toast and leaves the list
                            // and the paging state as they were.
                            Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parse failure the list is kept but paging stops, so a bad page is
                        // not requested again automatically.
                        loadMoreContainer.loadMoreFinish(records.isEmpty(), false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    refreshLayout.refreshComplete();
                    // A failed request also stops paging; the retry below reloads from the first
                    // page, which turns paging back on.
                    loadMoreContainer.loadMoreFinish(records.isEmpty(), false);
                    rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.mainLL).setVisibility(View.GONE);
                    showErrorView(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDetails(null);
                        }
                    }, 0);
                }
            });
            HttpHelper.send(http, getActivity());
        }
    }
}
