/*
 * Shows the user's exchange records in a pull-to-refresh list that pages automatically, fetched
 * over HTTP with user credentials read from shared preferences. A refresh, started 150 ms after
 * the view is built or by pulling down, calls loadRecords with no id to fetch the first page.
 * Reaching the end of the list calls loadRecords with the last record's exchange id to fetch the
 * next page. Each successful response is parsed into Record objects in the records list that the
 * adapter displays, and the size of the page decides whether paging continues. Tapping a record
 * opens a result screen chosen by the record's type.
 */
package com.meltalia.integral.mymodule.app2.d;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltalia.integral.mymodule.app2.BaseActivity;
import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.a.ExchangeRecordAdapter;
import com.meltalia.integral.mymodule.app2.b.Record;
import com.meltalia.integral.mymodule.app2.e.ApiUrls;
import com.meltalia.integral.mymodule.app2.e.HttpHelper;
import com.ixrelor.agri.db.NetworkUtil;
import com.meltalia.integral.mymodule.app2.e.ParamEncoder;
import com.ixrelor.agri.db.PrefsUtil;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeCrashResultActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeInfoResultActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeObjectResultActivity;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeRecordFragment extends BaseFragment {

    private static final String TAG = "ExchangeRecordActivity";

    /**
     * Created in initViews and handed to the adapter; each load clears or extends this same list
     * and then notifies the adapter.
     */
    private List<Record> records;

    private ListView listView;

    protected PtrFrameLayout refreshLayout;
    protected LoadMoreListViewContainer loadMoreContainer;

    private ExchangeRecordAdapter adapter;

    private String recordType;

    /**
     * Kept so loadRecords and its callbacks can find the error views after onCreateView has
     * returned.
     */
    private View rootView;


    @Override
    public void reset() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_exchange_record, container, false);

        initViews();

        return rootView;
    }

    private void initViews() {
        records = new ArrayList<>();

        listView = (ListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.pullRefreshContainer);
        // Keeps the refresh header visible for at least 1000 ms even when a response arrives
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when listView is scrolled to its top, so pulling
                // down mid-list scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Re-arms paging before reloading. The empty flag mirrors the current list, and
                // paging stays off while the list is empty.
                loadMoreContainer.loadMoreFinish(records.isEmpty(), !records.isEmpty());
                loadRecords(null);
            }
        });

        // The post runs after initViews has returned, so loadMoreContainer, which onRefreshBegin
        // uses, is already assigned when autoRefresh triggers the first load.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false);
            }
        }, 150);

        loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);

        ((BaseActivity) getActivity()).bindRefreshViews(refreshLayout, loadMoreContainer);
        // Reads the last element of records, so it relies on paging being off whenever records is
        // empty; every loadMoreFinish call in this file passes hasMore false for an empty list.
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                // the next page starts after the id of the last loaded record
                loadRecords(records.get(records.size() - 1).getExchangeId() + "");
            }
        });

        // Asks the container to call onLoadMore by itself when the list is scrolled to its end,
        // with no tap needed.
        loadMoreContainer.setAutoLoadMore(true);

        adapter = new ExchangeRecordAdapter(getActivity(), records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's Record comes from the adapter at the tapped position.
                Record record = (Record) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                // Each of the three known type codes picks its own result activity; the codes are
                // matched exactly and are case-sensitive.
                if ("sw".equals(record.getType())){
                    intent.setClass(getActivity(), ExchangeObjectResultActivity.class);
                }else if ("xj".equals(record.getType())){
                    intent.setClass(getActivity(), ExchangeCrashResultActivity.class);
                }else if ("zx".equals(record.getType())){
                    intent.setClass(getActivity(), ExchangeInfoResultActivity.class);
                }
                intent.putExtra("type", record.getType());
                // The id travels as a String extra, not an int, under the key exchange_id.
                intent.putExtra("exchange_id", record.getExchangeId() + "");
                // A type matching none of the three codes leaves the intent without a component,
                // so nothing is started.
                if (intent.getComponent() == null) {
                    return;
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches one page of records; a null exchangeId means the first page, which replaces the
     * list, and a non-null id asks for the page after that record.
     */
    private void loadRecords(final String exchangeId) {
        if (!NetworkUtil.isConnected(getActivity())) {
            // With no connection the error view is shown with showErrorView code 3, and its retry
            // reloads from the first page.
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorView(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadRecords(null);
                }
            }, 3);
            // No request is sent here, so the refresh is ended at once, or the header would stay
            // open.
            refreshLayout.refreshComplete();
        } else {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);

            final String urlTemplate = ApiUrls.EXCHANGE_RECORDS;
            // Each credential falls back to an empty string when it has never been stored.
            final String userId = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            String userName = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
            String accessToken = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");

            HashMap<String, String> params = new HashMap<>();
            String productType = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", "");
            params.put("product_type", productType);
            params.put("user_id", userId);
            params.put("user_name", userName);
            params.put("access_token", accessToken);

            // The first page sends no exchange_id, so the server starts from the beginning.
            if (exchangeId != null) {
                params.put("exchange_id", exchangeId);
            }

            // The ParamEncoder output is URL-encoded again so it can sit inside a single query
            // value; UTF-8 is always supported, so the catch branch is not reached.
            String encodedParam = ParamEncoder.encode(params);
            try {
                encodedParam = URLEncoder.encode(encodedParam, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The template's placeholders are filled in order with user id, user name, product
            // type, access token and the encoded parameter string.
            String url = String.format(urlTemplate, userId, userName, productType, accessToken, encodedParam);
            // When paging, the id is also appended as a plain query parameter, in addition to its
            // place in the encoded string.
            if (exchangeId != null) {
                url = url + "&exchange_id=" + exchangeId;
            }

            final String finalUrl = url;
            HttpHelper.send(new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                Log.e(TAG, "response=" + response);
                                JSONObject resObj = new JSONObject(response);
                                // The code is read as an int; 0 takes the parsing branch and any
                                // other value only ends the refresh.
                                int code = resObj.optInt("code");
                                List<Record> tempList = new ArrayList<>();
                                if (code == 0) {
                                    JSONArray tempRecordArr = resObj.optJSONArray("info");
                                    // If info is absent, optJSONArray returns null and length
                                    // throws, which the catch below absorbs, leaving the list
                                    // unchanged.
                                    int length = tempRecordArr.length();

                                    // The header is closed before parsing, so it closes even when
                                    // a record below fails to parse.
                                    refreshLayout.refreshComplete();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject recordObj = tempRecordArr.optJSONObject(i);
                                        Record record = new Record();
                                        record.setName(recordObj.optString("name"));
                                        // A non-numeric exchange_id throws, and the catch skips
                                        // the rest of this page, so nothing from it is added and
                                        // the adapter is not notified.
                                        record.setExchangeId(Integer.parseInt(recordObj.optString("exchange_id")));
                                        record.setStatus(recordObj.optString("status"));
                                        record.setStatusMsg(recordObj.optString("status_msg"));
                                        record.setScore(recordObj.optString("score"));
                                        record.setType(recordObj.optString("type"));

                                        tempList.add(record);
                                    }
                                    // Clearing only after the whole page has parsed keeps the old
                                    // list on screen when parsing fails.
                                    if (exchangeId == null) {
                                        records.clear();
                                    }
                                    if (tempList.size() > 0) {
                                        records.addAll(tempList);
                                    }

                                } else {
                                    refreshLayout.refreshComplete();
                                    if ("1011".equalsIgnoreCase(resObj.optString("code"))) {

                                    } else if ("1012".equalsIgnoreCase(resObj.optString("code"))) {

                                    }
                                }

                                // More pages are assumed only when this page held at least 10
                                // records: 10 keeps paging on, 7 turns it off, and an empty list
                                // always turns it off.
                                loadMoreContainer.loadMoreFinish(records.isEmpty(), !records.isEmpty() && tempList.size() >= 10);
                                adapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Runs after the try/catch, so an empty list shows the empty error
                            // (code 9) with the text view hidden, whether the response held no
                            // records or failed to parse.
                            if (records.size() == 0) {
                                rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.errorTextView).setVisibility(View.GONE);
                                refreshLayout.refreshComplete();
                                showErrorView(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadRecords(null);
                                    }
                                }, 9);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a request failure the header is closed and the error view is
                            // shown with code 0, whose retry reloads from the first page; the
                            // current records are left in place.
                            refreshLayout.refreshComplete();
                            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                            showErrorView(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadRecords(null);
                                }
                            }, 0);
                        }
                    }
            ), getActivity());
        }

    }
}
