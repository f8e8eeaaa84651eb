/*
 * Shows a paged list of announcements in the message screen: a pull reloads the first page and
 * reaching the end of the list loads the next one. loadAnnouncements builds a GET request from the
 * activity's base parameters plus the last-viewed markers kept in the MESSAGE_CAHCE_DATA
 * preferences. The reply is parsed, saved through NewsDbHelper under type 8 and then read back
 * from there into items. The items list is the one store behind the adapter: a first-page load
 * clears it, later pages append to it, and the reply handler ends by handing it back to the
 * adapter. Tapping a row marks it read and opens DeadlinesNoteActivity for that id.
 */
package com.ixrelor.agri.fragments.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.message.DeadlinesNoteActivity;
import com.ixrelor.agri.activity.message.MessageActivity;
import com.ixrelor.agri.adapter.NewsAdapter;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.NewsItem;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementListFragment extends Fragment {

    private ListView listView = null;

    private NewsAdapter adapter = null;

    /**
     * Backs the adapter. Its last element gives the paging cursor for onLoadMore, and its first
     * element's time becomes the stored LAST_VIEWED_ANNOUNCEMENT_DT.
     */
    private List<NewsItem> items = new ArrayList<NewsItem>();

    private PtrClassicFrameLayout refreshLayout = null;

    private LoadMoreListViewContainer loadMoreContainer = null;

    private View rootView = null;

    /**
     * Wires the list, the pull-to-refresh frame and the load-more container over one layout. No
     * request is made here, so the first load starts only when refresh runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_list, container, false);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        adapter = new NewsAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                // The read flag is set on the in-memory item and the adapter is refreshed before
                // leaving, so the row already shows as read on return.
                items.get(position).setRead(1);
                adapter.setItems(items);

                Intent intent = new Intent(getActivity(), DeadlinesNoteActivity.class);
                // The numeric id is sent as a String built by concatenation, with type
                // announcements. The deadline list opens the same activity with type deadlines.
                intent.putExtra("id", "" + items.get(position).getNewsId());
                intent.putExtra("type", "announcements");
                startActivity(intent);
            }
        });

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pullRefreshContainer);
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list can no longer scroll up, so pulling
                // in the middle of the list just scrolls it.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);
        ((MessageActivity) getActivity()).integralUseDefaultHeader(refreshLayout, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreView) {
                // With no items there is no cursor, so reaching the end does nothing until a first
                // page has loaded. Otherwise the last item's id becomes the cursor and its time
                // becomes the date for the database read.
                if (items.size() != 0) {
                    loadAnnouncements("" + items.get(items.size() - 1).getNewsId(),
                            "" + items.get(items.size() - 1).getTime());
                }
            }
        });
        loadMoreContainer.setAutoLoadMore(true);

        return rootView;
    }

    /**
     * A null lastNewsId means the first page: the list is cleared and hidden until a reply
     * arrives. The date is passed on to queryLatestNews and is null on refresh. Every retry button
     * reloads from the first page with a null date, as refresh does.
     */
    private void loadAnnouncements(final String lastNewsId, final String date) {
        // first page: clear the list
        if (lastNewsId == null) {
            // Cleared before the network check. With no connection the old rows are therefore
            // already gone, and the list stays hidden until a reply makes it visible.
            items.clear();
            adapter.setItems(items);
            listView.setVisibility(View.GONE);
        }
        // network error
        if (!NetworkUtil.isNetworkAvailable((Context) getActivity())) {
            // Offline nothing is sent: the header stops and the error container gets a retry that
            // reloads the first page.
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            ((MessageActivity) getActivity()).showErrorLayout(
                    rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadAnnouncements(null, null);
                        }
                    }, 3);
        } else {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            // The cursor is added only for later pages. Each last-viewed marker is added only when
            // its stored value is non-empty, so an empty preference sends no key at all.
            HashMap<String, String> networkRequestHashMap = ((BaseActivity) getActivity())
                    .getNetworkRequestHashMap();
            if (lastNewsId != null) {
                networkRequestHashMap.put("last_news_id", lastNewsId);
            }
            if (!"".equals(PrefsUtil.getString(getActivity(), "MESSAGE_CAHCE_DATA",
                    "LAST_VIEWED_PAYMENT_ID", ""))) {
                networkRequestHashMap.put("last_viewed_payment_id", PrefsUtil.getString(getActivity(),
                        "MESSAGE_CAHCE_DATA", "LAST_VIEWED_PAYMENT_ID", ""));
            }
            if (!"".equals(PrefsUtil.getString(getActivity(), "MESSAGE_CAHCE_DATA",
                    "LAST_VIEWED_DEADLINE_DT", ""))) {
                networkRequestHashMap.put("last_viewed_deadline_dt", PrefsUtil.getString(getActivity(),
                        "MESSAGE_CAHCE_DATA", "LAST_VIEWED_DEADLINE_DT", ""));
            }
            if (!"".equals(PrefsUtil.getString(getActivity(), "MESSAGE_CAHCE_DATA",
                    "LAST_VIEWED_ANNOUNCEMENT_DT", ""))) {
                networkRequestHashMap.put("last_viewed_announcement_dt", PrefsUtil.getString(getActivity(),
                        "MESSAGE_CAHCE_DATA", "LAST_VIEWED_ANNOUNCEMENT_DT", ""));
            }
            InitApp application = (InitApp) getActivity().getApplication();
            String url = InitApp.getRequestUrl("https://mapi.app.example/agri/5.0/msgbox/announcements?",
                    networkRequestHashMap, true);

            LogUtil.e("==", url);
            PriorityRequest request = new PriorityRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The list is shown again on any reply, before the code is checked,
                            // which undoes the hiding done for a first page.
                            listView.setVisibility(View.VISIBLE);
                            refreshLayout.refreshComplete();
                            try {
                                LogUtil.e("==1", s);
                                JSONObject jsonObject = new JSONObject(s);
                                List<NewsItem> list = new ArrayList<NewsItem>();
                                // Only code "0" counts as success. Any other code shows the
                                // server's msg as a toast and leaves items untouched.
                                if (jsonObject.getString("code").equals("0")) {
                                    JSONObject jsonObject2 = jsonObject.getJSONObject("info");
                                    if (jsonObject2 != null) {
                                        JSONArray jsonArray = jsonObject2.getJSONArray("news");
                                        if (jsonArray != null && jsonArray.length() != 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                                if (jsonObj != null) {
                                                    NewsItem newsItem = new NewsItem();
                                                    newsItem.setTitle(jsonObj.getString("title"));
                                                    newsItem.setPushTime(jsonObj.getLong("push_time"));
                                                    newsItem.setNewsId(jsonObj.getInt("news_id"));
                                                    list.add(newsItem);
                                                }
                                            }

                                            // store the page locally, then read the shown items back from the database
                                            new NewsDbHelper(getActivity()).saveNewsOfType(list, 8);

                                            // Rows come from the database, not from the parsed
                                            // page. saveNewsOfType stores the page under type 8,
                                            // and queryLatestNews(8, date) returns what is
                                            // appended. Date is null for a first page and the last
                                            // item's time when paging. The parsed list is still
                                            // what counts toward the page-size check below.
                                            List<NewsItem> listDB = new NewsDbHelper(getActivity()).queryLatestNews(8, date);
                                            for (int n = 0; n < listDB.size(); n++) {
                                                items.add(listDB.get(n));
                                            }
                                            rootView.findViewById(R.id.errorContainerNew).setVisibility(View.GONE);
                                        } else if (items.size() == 0) {
                                            // The empty state appears only when the reply has no
                                            // news and nothing is shown yet, so an empty later
                                            // page leaves the rows in place. In either case the
                                            // activity then gets null for the announcement count.
                                            // It gets the server's payment and deadline counts, or
                                            // null for those when no USER_ID_KEY is stored.
                                            rootView.findViewById(R.id.errorContainerNew).setVisibility(View.VISIBLE);
                                            refreshLayout.refreshComplete();
                                            ((MessageActivity) getActivity()).showErrorLayoutNew(
                                                    rootView.findViewById(R.id.errorContainerNew), null,
                                                    R.drawable.ic_error_message_null, "没有示例小秘书信息", null);
                                        }
                                        ((MessageActivity) getActivity()).setAnnounceCount(null);
                                        ((MessageActivity) getActivity()).setPayCount(
                                                "".equals(PrefsUtil.getString(getActivity(),
                                                        "USER_PRIVATE_DATA", "USER_ID_KEY", "")) ? null
                                                        : jsonObject2.getInt("num_new_payments") + "");
                                        ((MessageActivity) getActivity()).setDeadlinesCount(
                                                "".equals(PrefsUtil.getString(getActivity(),
                                                        "USER_PRIVATE_DATA", "USER_ID_KEY", "")) ? null
                                                        : jsonObject2.getInt("num_new_deadlines") + "");

                                    }
                                    // The newest shown item's time is stored, and both lists send
                                    // it as last_viewed_announcement_dt on their next request.
                                    // With no items the stored value is left as it was.
                                    if (items.size() > 0) {
                                        PrefsUtil.putString(
                                                getActivity(),
                                                "MESSAGE_CAHCE_DATA",
                                                "LAST_VIEWED_ANNOUNCEMENT_DT",
                                                items.size() > 0 ? items.get(0).getTime() + "" : "");
                                    }
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                // Reports whether the list is empty and whether more may follow.
                                // More is assumed only when this reply parsed at least 20 entries:
                                // a page of 20 keeps auto-loading, while a page of 7 or an empty
                                // one ends paging.
                                loadMoreContainer.loadMoreFinish(items.isEmpty(), !(items.isEmpty())
                                        && list.size() >= 20);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs whatever happens inside the try, so the adapter ends up
                                // with the current items after a success, an error code or a parse
                                // failure.
                                adapter.setItems(items);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A failed request stops the header, shows the error container and
                            // ends the load-more state with more still allowed. The next time the
                            // end of the list is reached, the same page is asked for again.
                            refreshLayout.refreshComplete();
                            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                            refreshLayout.refreshComplete();
                            loadMoreContainer.loadMoreFinish(items.isEmpty(), true);
                            // The fragment may be detached by the time the error arrives. The
                            // casts below need the activity, so they are skipped then.
                            if (getActivity() == null) {
                                return;
                            }
                            // Only errors of type TimeoutError or NetworkError get a retry layout. Any other error shows
                            // the error container alone.
                            if (volleyError instanceof TimeoutError) {
                                ((MessageActivity) getActivity()).showErrorLayout(
                                        rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                loadAnnouncements(null, null);
                                            }
                                        }, 2);
                            }
                            else if(volleyError instanceof NetworkError){
                                ((MessageActivity) getActivity()).showErrorLayout(
                                        rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                loadAnnouncements(null, null);
                                            }
                                        }, 0);
                            }
                        }
                    });
            // Queued through the application object; the callbacks above handle the result.
            application.addDefaultRequest(request);
        }
    }

    /**
     * Resets the load-more footer to allow more pages, then reloads the first page with no cursor
     * and no date. The pull handler calls this.
     */
    public void refresh() {
        loadMoreContainer.loadMoreFinish(items.isEmpty(), true);
        loadAnnouncements(null, null);
    }
}
