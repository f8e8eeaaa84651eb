/*
 * Shows the user's collected entries in a list inside AccountCollectActivity, loaded page by page
 * from the collection endpoint with pull-to-refresh and load-more, and lets the user tick and
 * delete entries in an edit mode. onCreateView wires the list, the refresh header and the
 * load-more footer, then schedules an automatic first refresh. Both refresh and load-more go
 * through loadPage, whose response handler parses, caches and appends rows and updates the paging
 * state. The host activity switches edit mode with setEditMode and triggers deleteSelected, and
 * gets selection counts back through setSelectedCount. items and selectedIds are shared by the
 * click handler, the response handlers and the adapter, and each change ends in adapter.update so
 * the rows redraw.
 */
package com.ixrelor.agri.fragments.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixrelor.agri.activity.account.AccountCollectActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.activity.web.PriceExploreActivity;
import com.ixrelor.agri.adapter.CollectAdapter;
import com.ixrelor.agri.event.ExitEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PrefsUtil;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectFragment extends Fragment {
    /**
     * Key under which newInstance stores the type; onCreateView reads it back with getArguments(),
     * so the fragment must be created through newInstance or that call has no bundle to read.
     */
    private static final String FRAGMENT_TYPE_KEY = "fragmentType";

    private ListView listView = null;
    private CollectAdapter adapter = null;
    /**
     * News keys of rows ticked in edit mode. Every add is guarded by contains, so there are no
     * duplicates and the size can be compared with items. It is cleared on leaving edit mode and
     * after every delete response.
     */
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * The one list backing the adapter: the same instance is handed to CollectAdapter and to every
     * adapter.update call. A full reload clears it, and each page is appended to it.
     */
    private List<NewsItem> items = new ArrayList<NewsItem>();
    private boolean editMode = false;
    /**
     * 0 opens a row in DetailActivity and 1 parses price fields and opens the price detail page.
     * Any other value gets the third edit title and opens nothing on click.
     */
    private int fragmentType = 0;
    private PtrClassicFrameLayout refreshLayout = null;
    private LoadMoreListViewContainer loadMoreContainer = null;

    private View rootView = null;
    private LinearLayout allDeleteContainer = null;
    /**
     * Tracks whether every row is ticked. It drives the select-all icon and decides whether
     * toggleSelectAll adds every key or clears them all.
     */
    private boolean allSelected = false;

    /**
     * The type goes into the arguments bundle rather than a constructor, because the bundle is
     * kept when the system recreates the fragment.
     */
    public static CollectFragment newInstance(int fragmentType) {
        CollectFragment collectFragment = new CollectFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE_KEY, fragmentType);
        collectFragment.setArguments(args);
        return collectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is wrapped in a try, so a failure here does not stop the fragment from
        // being created; the exception is dropped.
        try {
            de.greenrobot.event.EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so no ExitEvent or LogoutEvent reaches the
        // fragment after it is destroyed.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        fragmentType = getArguments().getInt(FRAGMENT_TYPE_KEY);

        rootView = inflater.inflate(R.layout.layout_collect, container, false);
        allDeleteContainer = (LinearLayout) rootView.findViewById(R.id.allDeleteContainer);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        // The adapter starts out of edit mode and shares the items list, so every later update
        // only needs to pass the current mode and selection.
        adapter = new CollectAdapter(getActivity(), items, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles this key in selectedIds and swaps the row's tick icon
                // in place. Outside edit mode it opens the row.
                String newsKey = items.get(position).getNewsKey();
                if (editMode) {
                    if (!selectedIds.contains(newsKey)) {
                        selectedIds.add(newsKey);
                        ((ImageView)view.findViewById(R.id.deleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_check));

                    } else {
                        selectedIds.remove(newsKey);
                        ((ImageView)view.findViewById(R.id.deleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_normal));
                    }

                    // Example: with 3 rows, ticking the third gives 3 == 3, so the select-all icon
                    // turns checked; unticking any row makes it false again.
                    allSelected = selectedIds.size() == items.size();
                    updateAllDeleteIcon(allSelected);
                    // Passes true directly because this branch only runs while editMode is set.
                    adapter.update(items, true, selectedIds);
                    //监听数量变化
                    ((AccountCollectActivity)getActivity()).setSelectedCount(selectedIds.size());
                } else {
                    // The row is marked read and redrawn before the new screen opens, so it shows
                    // as read when the user comes back.
                    items.get(position).setRead(1);
                    adapter.update(items, editMode, selectedIds);

                    Intent intent = null;

                    // intent stays null for any type other than 0 or 1, and the null check below
                    // then returns without opening anything.
                    switch (fragmentType) {
                        case 0:
                            intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("title", items.get(position).getTitle());
                            intent.putExtra("pubTime", items.get(position).getPubTime());
                            intent.putExtra("newsKey", items.get(position).getNewsKey()+"");
                            intent.putExtra("type", 6);
                            break;
                        case 1:
                            // Price detail needs a login. When the user is not logged in, the
                            // login screen opens instead and the detail is not opened, so the row
                            // has to be tapped again afterwards.
                            if (!((InitApp)getActivity().getApplication()).isLoggedIn()) {
                                Intent login = new Intent(getActivity(), LoginActivity.class);
                                startActivity(login);
                                getActivity().overridePendingTransition(R.anim.in_from_right,
                                        R.anim.stay_screen);
                                return;
                            }
                            int piid = items.get(position).getPiid();
                            String priceObjName = items.get(position).getPriceObjName();
                            String model = items.get(position).getModel();
                            String area = items.get(position).getArea();
                            String factory = items.get(position).getFactory();
                            String oClass = items.get(position).getOClassId();
                            // Each text field is URL-encoded as UTF-8 before it goes into the
                            // query. The one-argument fallback only runs if UTF-8 is reported
                            // unsupported, and every Java platform is required to support UTF-8.
                            String priceObjNameEnc = "";
                            try {
                                priceObjNameEnc = URLEncoder.encode(priceObjName, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                priceObjNameEnc = URLEncoder.encode(priceObjName);
                            }
                            String modelEnc = "";
                            try {
                                modelEnc = URLEncoder.encode(model, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                modelEnc = URLEncoder.encode(model);
                            }
                            String areaEnc = "";
                            try {
                                areaEnc = URLEncoder.encode(area, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                areaEnc = URLEncoder.encode(area);
                            }
                            String factoryEnc = "";
                            try {
                                factoryEnc = URLEncoder.encode(factory, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                factoryEnc = URLEncoder.encode(factory);
                            }


                            // The device token, user id and access token all come from shared
                            // preferences with empty defaults, so a missing value becomes an empty
                            // query parameter rather than an error.
                            String deviceToken = PrefsUtil.getString(getActivity(), "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", "");
                            String APP_VERSION = InitApp.APP_VERSION;

                            // Twelve placeholders are filled in order by twelve arguments. The int
                            // piid formats as a decimal string, and product_type and device_type
                            // are fixed values.
                            String url = String.format("https://mapi.data-service.example/MTD_Common_Static/price_service/price_agri/price_detail.html?" + "piid=%s&price_obj_name=%s&model=%s&area=%s&factory=%s&user_id=%s&product_type=%s&access_token=%s&o_class_id=%s&version=%s&device_type=%s&device_token=%s",
                                    piid,
                                    priceObjNameEnc,
                                    modelEnc,
                                    areaEnc,
                                    factoryEnc,
                                    PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""),
                                    "8",
                                    PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""),
                                    oClass,
                                    APP_VERSION,
                                    "0",
                                    deviceToken
                            );

                            // The title extra repeats the price object name unencoded, while the
                            // URL carries the encoded copy.
                            intent = new Intent(getActivity(), PriceExploreActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", items.get(position).getPriceObjName());
                            intent.putExtra("flag", "pricedetail");
                            intent.putExtra("from", "collect");

                            break;
                    }
                    if (intent == null) {
                        return;
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right,
                            R.anim.stay_screen);
                }
            }
        });

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pullRefreshContainer);
        // The refresh header stays visible for at least 1000 ms, even when the response comes back
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // In edit mode the pull is completed at once without reloading, so the list and
                // the current selection are not cleared.
                if (!(editMode)) {
                    refresh();
                } else {
                    frame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start only when not in edit mode and the list is scrolled to its top.
                return editMode ? false : checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // The 150 ms post runs after onCreateView has returned. autoRefresh(false) then calls
        // onRefreshBegin, which loads the first page through refresh().
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false);
            }
        }, 150);

        loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);
        ((AccountCollectActivity)getActivity()).integralUseDefaultHeader(refreshLayout, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMore) {
                // There is nothing to page from when the list is empty. Otherwise the last item's
                // collect time is passed as the next page's date.
                if (items.size() != 0) {
                    loadPage("" + items.get(items.size() - 1).getTime());
                }
            }
        });
		return rootView;
	}

    /**
     * loadMoreFinish(empty, true) resets the footer so further pages may be requested, and a null
     * date then reloads from the first page.
     */
    public void refresh() {
        loadMoreContainer.loadMoreFinish(items.isEmpty(), true);
        loadPage(null);
    }

    private void loadPage(String date) {
        // A null date means the first page: the list is emptied and redrawn before the request. A
        // non-null date keeps the rows and is sent as the collect_time cursor.
        if (date == null) {
            //从头刷新
            items.clear();
            adapter.update(items, editMode, null);
        }

        // When offline, the error container is shown, the spinner is stopped and no request is
        // made. Its retry click reloads from the first page.
        if (!NetworkUtil.isNetworkAvailable((Context) getActivity())) {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

            refreshLayout.refreshComplete();
            ((AccountCollectActivity)getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage(null);
                }
            }, 3);
            return;
        } else {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
        }

        // Parameters start from the activity's shared request map, and info_type 4 is also what
        // the delete request sends.
        HashMap<String, String> params = ((BaseActivity) getActivity()).getNetworkRequestHashMap();
        params.put("info_type", "4");
        if (date != null) {
            params.put("collect_time", date);
        }

        // The query string is built and signed from params by buildSignedUrl, then sent as a GET.
        PriorityRequest request = new PriorityRequest(Request.Method.GET, InitApp.buildSignedUrl("https://mapi.data-service.example/agri/5.0/api/pricehouse/collection?", params, true), new Response.Listener<String>() {
            @Override
            public void onResponse(String o) {
                LogUtil.logError("------------", o);
                // The spinner is stopped before parsing, so it ends even when the body turns out
                // not to be valid JSON.
                refreshLayout.refreshComplete();

                final List<NewsItem> currentItems = new ArrayList<NewsItem>();
                try {
                    JSONObject result = new JSONObject(o);
                    // Code "0" is success, 1011 or 1012 prompts for a new login, and any other
                    // code shows the server's msg as a toast.
                    if (result.getString("code").equals("0")) {
                        JSONArray array = result.getJSONArray("info");
                        // An empty page shows the empty-collection layout only when nothing is
                        // loaded yet; an empty later page leaves the existing rows in place.
                        if (array == null || array.length() == 0) {
                            if (items.size() == 0) {
                                //错误页
                                rootView.findViewById(R.id.errorContainerNew).setVisibility(View.VISIBLE);
                                ((AccountCollectActivity)getActivity()).showErrorLayoutNew(rootView.findViewById(R.id.errorContainerNew), null, R.drawable.ic_error_collect_null, "您尚未收藏内容", null);
                            }
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject j = array.getJSONObject(i);
                                if (j != null) {
                                    NewsItem item = new NewsItem();
                                    // Only type 1 reads fields from the JSON. For other types each
                                    // entry adds a NewsItem with none of these setters called.
                                    if (1 == fragmentType) {
                                        item.setArea(j.getString("area"));
                                        // piid arrives as a string. A non-numeric value throws
                                        // NumberFormatException, which the outer catch takes
                                        // before addAll, so none of that page's rows are added.
                                        item.setPiid(Integer.parseInt(j.getString("piid")));
                                        item.setFactory(j.getString("factory"));
                                        item.setCollectTime(j.getLong("collect_time"));
                                        item.setPriceObjName(j.getString("price_obj_name"));
                                        item.setModel(j.getString("model"));
                                        // The row text is the name, model, factory and area joined
                                        // by tabs.
                                        item.setDisplayText(j.getString("price_obj_name") + "\t" + j.getString("model") + "\t" + j.getString("factory") + "\t" + j.getString("area"));
                                        // optString gives an empty string when these keys are
                                        // missing, whereas the getString reads above throw and
                                        // drop the whole page.
                                        item.setOClassId(j.optString("o_class_id"));
                                        item.setCollectionId(j.optString("collection_id"));
                                    }
                                    currentItems.add(item);
                                }
                            }

                            // The page is saved to the local database under type 6 before it is
                            // appended to the visible list.
                            if (currentItems.size() != 0) {
                                NewsDbHelper db = new NewsDbHelper(getActivity());
                                db.saveNewsOfType(currentItems, 6);

                                items.addAll(currentItems);
                            }
                        }
                    } else if("1011".equalsIgnoreCase(result.getString("code")) || "1012".equalsIgnoreCase(result.getString("code"))){
                        // Both buttons clear the user cache. Re-login also opens the login screen,
                        // while cancel finishes the host activity.
                        InitApp.showConfirmDialogWithNegative(getActivity(), result.getString("msg"),
                                "重新登录", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                        Intent login = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(login);
                                        getActivity().overridePendingTransition(R.anim.in_from_right,
                                                R.anim.stay_screen);

                                        ((AccountCollectActivity) getActivity()).clearUserCache(getActivity());
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                        ((AccountCollectActivity) getActivity()).clearUserCache(getActivity());
                                        getActivity().finish();
                                    }
                                });
                    } else {
                        Toast.makeText(getActivity(), result.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }

                    // More pages are allowed only when the list is non-empty and this page had at
                    // least 10 entries. Example: 10 rows allows more, 7 rows ends paging, and 0
                    // rows with an empty list reports the empty state.
                    loadMoreContainer.loadMoreFinish(items.isEmpty(),
                            !items.isEmpty() && (currentItems.size() < 10 ? false : true));

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs even after a parse error. In edit mode with allSelected true,
                    // newly loaded rows are ticked as well; with it false, toggleSelectAll clears
                    // selectedIds, so rows ticked by hand are dropped.
                    if (editMode) {
                        toggleSelectAll();
                    }
                    adapter.update(items, editMode, selectedIds);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On any failure the error container is shown and the spinner stops. Timeouts and
                // network errors get a retry layout that reloads from the first page, each with
                // its own code; other errors only show the container.
                rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

                refreshLayout.refreshComplete();
                if (volleyError instanceof TimeoutError) {
                    ((AccountCollectActivity)getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPage(null);
                        }
                    }, 2);
                } else if (volleyError instanceof NetworkError) {
                    ((AccountCollectActivity)getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPage(null);
                        }
                    }, 0);
                }
            }
        });
        ((InitApp)getActivity().getApplication()).addDefaultRequest(request);
    }

    public boolean hasItems() {
        // True when at least one row is loaded, whichever page it came from.
        return items.size() != 0;
    }

    public String getEditTitle() {
        // Type 0 and type 1 each have their own title, and every other value falls through to the
        // last one.
        return fragmentType == 0 ? "编辑资讯" : fragmentType == 1 ? "编辑价格库" : "编辑商讯";
    }

    public void setEditMode(boolean editMode) {
        // Leaving edit mode drops every tick, hides the select-all bar and resets its icon.
        // Entering it shows the bar and attaches a new click listener each time.
        if (!editMode) {
            //是否需要没有编辑模式清空选中
            selectedIds.clear();
            allDeleteContainer.setVisibility(View.GONE);
            allSelected = false;
            updateAllDeleteIcon(allSelected);
        } else {
            allDeleteContainer.setVisibility(View.VISIBLE);
            allDeleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first, so toggleSelectAll then ticks every row or clears
                    // every tick to match it.
                    allSelected = !allSelected;
                    toggleSelectAll();
                }
            });
        }
        // The field is set before adapter.update so the adapter redraws in the new mode.
        this.editMode = editMode;
        adapter.update(items, editMode, selectedIds);
    }

    private void toggleSelectAll() {
        if (allSelected) {
            for (NewsItem item : items) {
                String newsKey = item.getNewsKey() + "";
                // Only missing keys are added, so after this selectedIds holds one key per row and
                // its size equals items.size().
                if (!selectedIds.contains(newsKey)) {
                    selectedIds.add(newsKey);
                }
            }
        } else {
            selectedIds.clear();
        }

        updateAllDeleteIcon(allSelected);

        //监听数量变化
        ((AccountCollectActivity)getActivity()).setSelectedCount(selectedIds.size());
        // true is passed for edit mode because both callers only reach here while editing.
        adapter.update(items, true, selectedIds);
    }

    /**
     * The parameter shadows the field, so the icon follows the argument passed in, not the field.
     */
    private void updateAllDeleteIcon(boolean allSelected) {
        if (allSelected) {
            ((ImageView)rootView.findViewById(R.id.allDeleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_check));
        } else {
            ((ImageView)rootView.findViewById(R.id.allDeleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_normal));
        }
    }

    /**
     * Closes the host screen when an ExitEvent is posted, using the same transition as when
     * screens are opened.
     */
    public void onEvent(ExitEvent e) {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.stay_screen);
    }

    public void deleteSelected() {
        // Offline handling matches loadPage, except that the retry click runs the delete again
        // instead of reloading.
        if (!NetworkUtil.isNetworkAvailable((Context) getActivity())) {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

            refreshLayout.refreshComplete();
            ((AccountCollectActivity)getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelected();
                }
            }, 3);
            return;
        } else {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
        }

        // A POST whose form body comes from getParams below. The error listener is empty, so a
        // transport failure leaves rows and selection as they were and shows nothing.
        PriorityRequest request = new PriorityRequest(Request.Method.POST, "https://mapi.data-service.example/agri/5.0/api/pricehouse/cancle_collections", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    if (result.getString("code").equals("0")) {
                        // On success, each loaded row whose news key, as a string, equals a
                        // selected id is removed from items.
                        for (int j = 0; j < selectedIds.size(); j++) {
                            for (int k = 0; k < items.size(); k++) {
                                NewsItem item = items.get(k);
                                if (selectedIds.get(j).equals(item.getNewsKey() + "")) {
                                    items.remove(k);
                                }
                            }
                        }
                    }  else if("1011".equalsIgnoreCase(result.getString("code")) || "1012".equalsIgnoreCase(result.getString("code"))){
                        // Both buttons clear the user cache and make the host leave edit mode, but
                        // only the confirm button opens the login screen.
                        InitApp.showConfirmDialogWithNegative(getActivity(), result.getString("msg"),
                                "重新登录", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                        ((AccountCollectActivity) getActivity()).clearUserCache(getActivity());
                                        ((AccountCollectActivity) getActivity()).setEditMode(false);
                                        Intent login = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(login);
                                        getActivity().overridePendingTransition(R.anim.in_from_right,
                                                R.anim.stay_screen);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                        ((AccountCollectActivity) getActivity()).setEditMode(false);
                                        ((AccountCollectActivity) getActivity()).clearUserCache(getActivity());
                                    }
                                });
                    } else {
                        Toast.makeText(getActivity(), result.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The selection is cleared and a count of zero is reported whatever the
                    // response was, then the rows are redrawn in edit mode.
                    selectedIds.clear();
                    //监听数量变化
                    ((AccountCollectActivity)getActivity()).setSelectedCount(selectedIds.size());
                    adapter.update(items, true, selectedIds);

                    // When the list is empty after the delete, select-all is reset, a reload
                    // starts, the empty-collection page is shown and the host leaves edit mode.
                    if (items.size() == 0) {
                        allSelected = false;
                        updateAllDeleteIcon(allSelected);

                        refresh();

                        //错误页
                        rootView.findViewById(R.id.errorContainerNew).setVisibility(View.VISIBLE);
                        ((AccountCollectActivity)getActivity()).showErrorLayoutNew(rootView.findViewById(R.id.errorContainerNew), null, R.drawable.ic_error_collect_null, "您尚未收藏内容", null);

                        ((AccountCollectActivity) getActivity()).setEditMode(false);
                        refreshLayout.refreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // selectedIds is read here, inside getParams(), so whatever it holds when getParams() runs is what
                // gets sent. The success handler clears it afterwards.
                StringBuffer selectedIdsStr = new StringBuffer();
                // Ids are joined with a trailing comma that the substring below strips: ["a","b"]
                // gives "a,b," and then "a,b". With no ids selected, substring(0, -1) throws, so
                // at least one id must be selected.
                for (int i = 0; i < selectedIds.size(); i++) {
                    selectedIdsStr.append(selectedIds.get(i));
                    selectedIdsStr.append(",");
                }

                HashMap<String, String> params = ((BaseActivity) getActivity()).getNetworkRequestHashMap();
                params.put("info_type", "4");
                params.put("collection_id", selectedIdsStr.substring(0, selectedIdsStr.length() - 1).toString());
                // The signature is computed after every field, collection_id included, has been
                // put in the map; a parameter put in after this line would not be covered by it.
                params.put("sign", ((InitApp) getActivity().getApplication()).signParams(params));
                return params;
            }
        };
        ((InitApp)getActivity().getApplication()).addDefaultRequest(request);
    }

    public void onEvent(LogoutEvent logoutEvent) {
        // A logout reloads the list from the first page.
        refresh();
    }
}
