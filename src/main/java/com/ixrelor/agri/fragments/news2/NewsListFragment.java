/*
 * Shows one news column as a pull-to-refresh list that pages further rows in as the user scrolls,
 * and can switch to keyword search within the same column. A pull on the list, whether by hand, by
 * becoming visible or by a date or sub-column event, runs onRefreshBegin, which chooses between a
 * fresh column load and page 1 of a search. Column loads are POSTed, saved to the local news table
 * and then read back from it with the column, date and sub-column filters. Search results are
 * fetched by GET and appended straight to the list. Both paths share newsList, newsAdapter and the
 * error view, and both read their filters from the fragment arguments at request time, so changing
 * an argument and refreshing is enough to change the query.
 */
package com.ixrelor.agri.fragments.news2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.NewsAdapter2;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.event.DateSelectedEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.event.RefreshEvent;
import com.ixrelor.agri.event.SubColumnSelectedEvent;
import com.ixrelor.agri.db.ApiRequest;
import com.ixrelor.agri.db.ApiSuccessListener;
import com.ixrelor.agri.db.ErrorCallback;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.StringUtils;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.view.ClearEditText;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListFragment extends Fragment {
    private static final String TAG = "NewsListFragment";
    protected static final String ARG_COLUMN_ID = "COLUMN_ID";
    protected static final String ARG_SITE_ID = "SITE_ID";
    protected static final String ARG_IS_ALL_CHANNEL = "IS_ALL_CHANNEL";
    public static final String PAGE_SIZE = "20";
    public static final String ARG_SELECTED_DATE = "SELECTED_DATE";
    public static final String ARG_SUB_COL_NAME = "SUB_COL_NAME";
    public static final String ARG_FORBIDDEN_DETAIL = "FORBIDDEN_DETAIL";
    private FrameLayout rootView;
    private ListView newsListView;
    private List<NewsItem> newsList;
    private NewsAdapter2 newsAdapter;
    private ClearEditText searchEditText;
    private TextView searchButton;
    private TextView searchLabel;
    private RelativeLayout errorContainer;
    /**
     * Rows the server flags with a non-zero is_first during column loads; the linked set keeps
     * arrival order, so they are pinned at the top in that order. resetAndLoad clears it before
     * each fresh load.
     */
    private Set<NewsItem> firstNewsSet = new LinkedHashSet<NewsItem>();
    /**
     * One-based page of the current search; set to 1 when a search starts and raised by one per
     * load-more. Column loads page by newskey instead and do not read it.
     */
    private int pageNumber = 0;
    /**
     * True while the list shows search results. onRefreshBegin and onLoadMore use it to choose
     * between searchNews and loadNewsList. Clearing the search box sets it back to false.
     */
    private boolean searching = false;
    PtrClassicFrameLayout refreshLayout;
    LoadMoreListViewContainer loadMoreContainer;//加载更多
    /**
     * Captured on each finger-down on the list, before the click that follows it, so the item
     * click handler sees the sub-tab state at the moment of the tap.
     */
    boolean hasChannelAccess;
    private boolean visibleToUser;

    /**
     * Same as the six-argument factory with forbiddenDetail set to false.
     */
    public static NewsListFragment newInstance(boolean isAllChannel, Column column, Product product,
                                                    String selectedDate, String subColName) {
       return newInstance(isAllChannel, column, product, selectedDate, subColName, false);
    }

    /**
     * Stores the column id, the product's site id and the other choices as arguments, so they
     * survive fragment re-creation. Both column and product are dereferenced here and must not be
     * null.
     */
    public static NewsListFragment newInstance(boolean isAllChannel, Column column, Product product,
                                               String selectedDate, String subColName, boolean forbiddenDetail) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_COLUMN_ID, column.getId());
        bundle.putString(ARG_SITE_ID, product.getSiteId());
        bundle.putBoolean(ARG_IS_ALL_CHANNEL, isAllChannel);
        bundle.putString(ARG_SELECTED_DATE, selectedDate);
        bundle.putString(ARG_SUB_COL_NAME, subColName);
        bundle.putBoolean(ARG_FORBIDDEN_DETAIL, forbiddenDetail);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before setItemClickListener, because the click listener is attached
        // to the newsListView that initViews finds.
        rootView = (FrameLayout) inflater.inflate(R.layout.fragment_news_list, null);

        initViews(rootView);
        setItemClickListener();

        return rootView;
    }

    /**
     * Called by the pager when this page is shown or hidden. It may come before the view exists;
     * in that case getView() is null, no refresh is posted, and onActivityCreated starts the first
     * load instead.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Redraws the rows on return to this page, so changes made elsewhere, such as read states,
        // show up.
        if (isVisibleToUser && newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }

        // The visibleToUser is used for managing the refresh logic in the onActivityCreated().
        visibleToUser = isVisibleToUser;

        // Waits 100 ms before pulling, so the refresh header animation runs after the page switch.
        // autoRefresh ends in onRefreshBegin, which does the actual load.
        if (visibleToUser && getView() != null) {
        	refreshLayout.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			refreshLayout.autoRefresh(true, 100);
        		}
        	}, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus delivers DateSelectedEvent and SubColumnSelectedEvent to the onEvent methods
        // below from now until unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any date selection reloads this fragment, whatever its column. The new date is written into
     * the arguments, and the next request reads it from there in getParams.
     */
    public void onEvent(final DateSelectedEvent event) {
    	refreshLayout.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    	    	// The argument is updated inside the delayed runnable, right before autoRefresh.
    	    	// The load it starts then sees the new date.
    	    	if (getArguments() != null) {
    	            getArguments().putString(ARG_SELECTED_DATE, event.getDate());
    	    	}
    	    	
    			refreshLayout.autoRefresh(true, 100);
    		}
		}, 50);
    }

    public void onEvent(final SubColumnSelectedEvent event) {
        // Only the fragment whose column id matches the event reacts. Other pages keep their
        // sub-column filter.
        if (getArguments().getString(ARG_COLUMN_ID).equals(event.getColumnId())) {
        	refreshLayout.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        	    	if (getArguments() != null) {
        	            getArguments().putString(ARG_SUB_COL_NAME, event.getSubColName());
        	    	}
        	        
        			refreshLayout.autoRefresh(true, 100);
        		}
    		}, 50);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // If the fragment is already visible to the user, refresh right away;
        // otherwise wait for setUserVisibleHint().
        if (visibleToUser) {
    		// autoRefresh(true, 100) goes through onRefreshBegin, so this first load obeys the
    		// same search or column choice as a manual pull.
    		refreshLayout.postDelayed(new Runnable() {
	    		@Override
	    		public void run() {
	    			refreshLayout.autoRefresh(true, 100);
	    		}
	    	}, 100);
        }
    }

    /**
     * Builds the list, its adapter, the pull-to-refresh and load-more wiring, and the search box.
     * newsList is the adapter's backing list, so every later change to it needs
     * notifyDataSetChanged to appear.
     */
    private void initViews(View root) {
        newsList = new ArrayList<NewsItem>();
        newsAdapter = new NewsAdapter2(getActivity(), newsList);

        newsListView = (ListView) root.findViewById(R.id.newsListView);
        errorContainer = (RelativeLayout) root.findViewById(R.id.errorContainer);

        // pull refresh
        refreshLayout = (PtrClassicFrameLayout) root.findViewById(R.id.pullRefreshContainer);
        refreshLayout.setLoadingMinTime(-1);
        // onRefreshBegin is the single entry for every refresh. This includes manual pulls, the
        // autoRefresh calls posted elsewhere in the class, and the search button.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, newsListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 开启加载更多功能
                loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                // A refresh during search starts over at page 1 with the current box text.
                // searchNews clears the list itself when pageNumber is 1.
                if (searching) {
                    pageNumber = 1;
                    searchNews(searchEditText.getText().toString().trim());
                } else {
                	// A non-empty box is cleared, and its text watcher then reloads the list.
                	if (searchEditText.getText().length() > 0) {
                	    searchEditText.setText("");
                	} else {
                        resetAndLoad();
                	}
                }
            }
        });
        refreshLayout.setEnabledNextPtrAtOnce(true);

        // load more container
        loadMoreContainer = (LoadMoreListViewContainer) root.findViewById(R.id.loadMoreListViewContainer);
        ((BaseActivity) getActivity()).integralUseDefaultHeader(refreshLayout, loadMoreContainer);

        // Load-more with auto mode triggers when the list is scrolled to its end. A search asks
        // for the next page number; a column load passes the last shown row's newsKey as the
        // cursor, so the server returns the rows after it.
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                if (searching) {
                    pageNumber ++;
                    searchNews(searchEditText.getText().toString().trim());
                } else {
                    loadNewsList(newsList.get(newsList.size() - 1).getNewsKey() + "");// 加载更多
                }
            }
        });
        loadMoreContainer.setAutoLoadMore(true);
        
        // Returns false, so the touch is not consumed and scrolling and item clicks still work.
        // Each finger-down also posts a RefreshEvent for other subscribers.
        newsListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hasChannelAccess = isChannelAccessible();
					
					EventBus.getDefault().post(new RefreshEvent());
				}

				return false;
			}
		});

        // complete the binding between ListView & its adapter.
        newsListView.setAdapter(newsAdapter);

        // Set up the search module
        searchLabel = (TextView) root.findViewById(R.id.searchNewsLabelTv);
        searchEditText = (ClearEditText) root.findViewById(R.id.searchNewsEt);
        searchButton = (TextView) root.findViewById(R.id.searchNewsTv);
        // The button does not call searchNews directly. It sets search mode and page 1, then pulls
        // the list 150 ms later, and onRefreshBegin runs the search with the refresh header shown.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // A blank or whitespace-only keyword only shows a toast, and the list is left as
                // it is.
                if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "请输入关键字再进行查找", Toast.LENGTH_SHORT).show();
                } else {
                    searching = true;
                    pageNumber = 1;

                    refreshLayout.postDelayed(new Runnable() {
                		@Override
                		public void run() {
                			refreshLayout.autoRefresh(false);
                		}
                	}, 150);

                    // Records a statistics event for the search, with an event id and a label.
                    StatService.onEvent(getActivity(), "channel_search", "资讯栏目内-搜索");
                }
            }
        });
        // Emptying the box is how the fragment leaves search mode. Both the clear button of the
        // box and onRefreshBegin rely on this watcher to reload the normal column list.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text only recolours the button. No search runs until the button or
                // Enter is used.
                if (s.length() > 0) {
                    searchButton.setTextColor(Color.parseColor("#5f70a9"));
                } else {
                    searchButton.setTextColor(Color.parseColor("#bababa"));
                    // Resets paging and search mode before resetAndLoad, so the load and any later
                    // load-more take the column path.
                    pageNumber = 1;
                    searching = false;
                    searchLabel.setVisibility(View.GONE);
                    resetAndLoad();
                }
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // The Enter key path searches immediately, without the refresh header. Unlike the button,
        // it calls searchNews itself after setting search mode and page 1.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    // Acting only on ACTION_UP runs the search once per key press, not once for
                    // the down event and again for the up event.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        String searchWords = searchEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(searchWords)) {
                            Toast.makeText(getActivity(), "请输入关键字再进行查找", Toast.LENGTH_SHORT).show();
                            // Returning true consumes Enter even for an empty keyword, so the box
                            // does not handle the key itself.
                            return true;
                        } else {
                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                    searchEditText.getWindowToken(), 0);
                            searching = true;
                            pageNumber = 1;

                            searchNews(searchWords);

                            StatService.onEvent(getActivity(), "channel_search", "资讯栏目内-搜索");
                            return true;
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    // Any exception in the handler leaves the key unconsumed, and the default key
                    // handling continues.
                    return false;
                }
            }
        });
    }

    /**
     * Reads subTabsShown from the fragment cached at pager index 1 of MainActivity. The casts
     * require that activity and that fragment type at that index.
     */
    protected boolean isChannelAccessible() {
    	ProductNewsFragment productNewsFragment = (ProductNewsFragment) ((MainActivity) getActivity()).pagerAdapter.getCachedFragment(1);
		return productNewsFragment.subTabsShown;
	}

	/**
	 * A click does something only when hasChannelAccess was false at the last touch. It then shows
	 * one of three outcomes: a no-permission dialog for fragments created with forbiddenDetail,
	 * the login screen for a signed-out user, or the detail page.
	 */
	private void setItemClickListener() {
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if (!hasChannelAccess) {
                    // The message is built from the contact name and phone number saved in
                    // preferences. The phone has a fallback value, and the name is added in
                    // parentheses only when one is stored.
                    if (getArguments().getBoolean(ARG_FORBIDDEN_DETAIL, false)) {
                        String userName = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
                        if (!TextUtils.isEmpty(userName)) {
                            userName = "(" + userName + ")";
                        }
                        String errMsg = "涉及其他产品，您暂无权限。拨打客户经理" + PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "4001234567") + userName + "了解详情";
                        InitApp.showConfirmDialogWithNegative(getActivity(), errMsg, "拨打电话", "不，谢谢", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL opens the dialer with the number filled in; the user
                                // still has to place the call.
                                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
                                        + PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "4001234567")));
                                startActivity(phoneIntent);
                                InitApp.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissDialog();
                            }
                        });
                    } else {
                        // Login state is read from the application object on each click, so a
                        // login done elsewhere takes effect on the next tap.
                        if (!((InitApp) (getActivity().getApplication())).isLoggedIn()) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                        } else {
                            ((NewsItem) newsAdapter.getItem(position)).setReadState(1);

                            // The row is marked read in memory before the detail screen opens, and
                            // the adapter redraw shows the new state when the user returns.
                            newsAdapter.notifyDataSetChanged();

                            // DetailActivity receives the title, the publish time, the newsKey as
                            // a string, and the fixed type "2". That type matches the news type
                            // used when these rows are saved and queried.
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("title", ((NewsItem) newsAdapter.getItem(position)).getTitle());
                            intent.putExtra("pubTime", ((NewsItem) newsAdapter.getItem(position)).getPubTime());
                            intent.putExtra("newsKey", ((NewsItem) newsAdapter.getItem(position)).getNewsKey() + "");
                            intent.putExtra("type", "2");
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the column list over. It drops the pinned first items, hides the error view, and asks
     * for the first page with a null cursor.
     */
    private void resetAndLoad() {
        firstNewsSet.clear();
        errorContainer.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        loadNewsList(null);
    }

    /**
     * Load more的情况下传入需要查询的最后一个条目的newskey
     * 在第一次加载的时候传入null
     */
    private void loadNewsList(final String newskey) {
    	// 空指针判断
    	if (getActivity() == null) {
    		// The fragment can be detached while a delayed refresh or retry is pending, and every
    		// step below needs the activity.
    		return;
    	}
    	
    	// USER ID为空，强制退出。
        if ("".equals(PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            ((BaseActivity) getActivity()).clearUserCache(getActivity());
            // An empty stored user id ends the session. The local user cache is cleared and a
            // LogoutEvent is posted instead of sending a request.
            EventBus.getDefault().post(new LogoutEvent());
            return;
        }

        // 网络判断
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            // Without a network, the list is swapped for the error layout. Its retry button
            // restarts from the first page and turns load-more back on.
            errorContainer.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadNewsList(null);
                    loadMoreContainer.loadMoreFinish(false, true);
                }
            }, 3);
            
            return;
        }
    	
        // 拼装请求链接
        ApiRequest jsonRequest = new ApiRequest(Request.Method.POST, "https://api.news.example/agri/5.0/newslist", new ApiSuccessListener(getActivity(),
                rootView, 4) {
        			
        	/** 重试 */
        	@Override
            public void onRetry() {
                // The retry of the success listener refreshes others through RefreshEvent and then
                // pulls this list again.
                EventBus.getDefault().post(new RefreshEvent());
                refreshLayout.autoRefresh(true, 100);
            }
        	
            @Override
            public void onResponse(String response) {
            	// 空指针判断
            	if (getActivity() == null) {
            		return;
            	}

            	// Parent class success callback
            	super.onResponse(response);
            	
                // The pull header is closed before parsing, so it also closes when the code is not
                // "0" or the JSON cannot be read.
                refreshLayout.refreshComplete();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The "code" field selects the case: "0" means success, "1011" or "1012" means
                    // the session has ended, and "1035" clears the list and shows a toast. Any
                    // other code leaves the list as it was.
                    if ("0".equalsIgnoreCase(jsonObj.getString("code"))) {
                        // Only the first page, with a null or empty cursor, replaces the list.
                        // Load-more pages are appended.
                        if (StringUtils.isEmpty(newskey)) {
                            newsList.clear();
                            newsAdapter.notifyDataSetChanged();
                        }

                        // Each entry must have every field read with a getX call; a missing one
                        // throws and stops parsing. is_first is read with optInt, so it defaults
                        // to 0.
                        JSONArray jsonArray = jsonObj.getJSONArray("info");
                        List<NewsItem> list = new ArrayList<NewsItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            NewsItem item = new NewsItem();
                            item.setTitle(data.getString("title"));
                            item.setNewsKey(data.getInt("newskey"));
                            item.setSccid(data.getInt("sccid"));
                            item.setClassId(data.getInt("class_id"));
                            item.setPubTime(data.getLong("pubtime"));
                            item.setSiteId(data.getInt("site_id"));
                            item.setSubColumnName(data.getString("sub_column_name"));
                            // Type 2 marks these rows as column news. The same type is used when
                            // saving, querying and looking up read state below.
                            item.setNewsType(2);
                            item.setIsToday(data.getInt("is_today"));

                            if (data.optInt("is_first") != 0) {
                                firstNewsSet.add(item);
                            }

                            list.add(item);
                        }

                        Bundle args = getArguments();

                        // save to db
                        NewsDbHelper dbHelper = new NewsDbHelper(getActivity());
                        if (args.getBoolean(ARG_IS_ALL_CHANNEL, true)) {
                        }
                        // The rows received are written to the local news table before the list is
                        // built from it.
                        dbHelper.saveNewsList(list, 2);

                        dbHelper = new NewsDbHelper(getActivity());
                        if (args.getBoolean(ARG_IS_ALL_CHANNEL, true)) {
                        }

                        // The rows shown come from the database, not straight from the response.
                        // They are filtered by column, all-channel flag, date and sub-column, and
                        // limited to PAGE_SIZE after the newskey cursor. The 全部 sub-column is
                        // passed as null, so no sub-column filter applies.
                        List<NewsItem> localList = dbHelper.queryNewsList(2, newskey, args.getString(ARG_COLUMN_ID),
                                args.getBoolean(ARG_IS_ALL_CHANNEL, true), PAGE_SIZE, args.getString(ARG_SELECTED_DATE), "全部".equals(getArguments().getString(ARG_SUB_COL_NAME)) ? null : getArguments().getString(ARG_SUB_COL_NAME));
                        // Item type 0 is the normal row layout; the pinned first items get type 1
                        // below.
                        for (int i = 0; i < localList.size(); ++i) {
                            NewsItem item = localList.get(i);
                            item.setItemType(0);
                            newsList.add(item);
                        }

                        // 首条插入
                        if (newskey == null && firstNewsSet.size() > 0) {
                            // index rises with each pinned item, so they take positions 0, 1, 2…
                            // in set order, ahead of the database rows. For example, two flagged
                            // items become rows 0 and 1.
                            int index = 0;
                            for (Iterator<NewsItem> iterator = firstNewsSet.iterator(); iterator.hasNext(); index ++) {
                                NewsItem firstNewsItem = iterator.next();

                                // 获取数据库中的对应数据，用于获取正确的readState。
                                NewsItem item = new NewsDbHelper(getActivity()).findNews(firstNewsItem.getNewsType(), firstNewsItem.getNewsKey() + "");
                                // The database copy holds the read state kept across sessions. The
                                // freshly parsed item would otherwise show as unread.
                                if (item != null) {
                                    firstNewsItem.setReadState(item.getReadState());
                                }

                                firstNewsItem.setItemType(1);

                                // 在头部插入
                                newsList.add(index, firstNewsItem);
                            }
                        }

                        // hasMore depends on the size of the page the server sent, not on the
                        // number of rows shown. With PAGE_SIZE 20, a page of 20 keeps load-more
                        // on, while a page of 13 ends it.
                        if (newsList.size() > 0) {
                            errorContainer.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);

							// The emptyResult argument is newsList.isEmpty(), which is always
							// false in this branch, and the hasMore argument is true exactly when
							// the page had at least PAGE_SIZE rows.
							loadMoreContainer.loadMoreFinish(newsList.isEmpty(), newsList.isEmpty() ? false : !(list.size() < Integer.parseInt(PAGE_SIZE)));
                            newsAdapter.notifyDataSetChanged();

                        } else {
                            // No rows after a successful load shows the empty layout, with a retry
                            // that starts from the first page.
                            errorContainer.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            ((BaseActivity) getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadNewsList(null);
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }
                            }, 10);
                        }
                    } else if ("1011".equalsIgnoreCase(jsonObj.getString("code")) || "1012".equalsIgnoreCase(jsonObj.getString("code"))) {
                        ((BaseActivity) getActivity()).clearUserCache(getActivity());

                        // A LogoutEvent is posted before the dialog shows, so listeners react even
                        // if the user cancels.
                        EventBus.getDefault().post(new LogoutEvent());

                        InitApp.showConfirmDialogWithNegative(getActivity(), jsonObj.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissDialog();

                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // Starts login with request code 1. The dialog is dismissed first.
                                startActivityForResult(intent, 1);
                            }

                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissDialog();
                            }
                        });
                    } else if ("1035".equals(jsonObj.getString("code"))) {
                    	// This code clears the list and shows the error layout, in addition to a
                    	// toast.
                    	newsList.clear();
                        newsAdapter.notifyDataSetChanged();
                    	
                    	errorContainer.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        ((BaseActivity) getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadNewsList(null);
                                loadMoreContainer.loadMoreFinish(false, true);
                            }
                        }, 10);
                    	
                    	ToastUtil.show("您选择的时间超出范围了", getActivity());
                    }
                } catch (Exception e) {
                    // A parse failure is only printed. The rows added before it stay, and the
                    // header is already closed.
                    e.printStackTrace();
                }
            }
        }, new ErrorCallback(getActivity(), rootView) {

        	/** 重试 */
        	@Override
            public void onRetry() {
                EventBus.getDefault().post(new RefreshEvent());
                refreshLayout.autoRefresh(true, 100);
            }
        	
            @Override
            public void onErrorResponse(VolleyError error) {
            	if (getActivity() == null) {
            		return;
            	}
            	
                // Closes the pull header for every error type.
                refreshLayout.refreshComplete();
                // For errors of type TimeoutError only a toast is shown and the current rows stay. Any other
                // error empties the list.
                if (error instanceof TimeoutError) {
                    ToastUtil.show(getResources().getString(R.string.net_notgood_text), getActivity());
                } else {
                    super.onErrorResponse(error);

                    // 清除[加载更多]条目。
                    if (newsList != null) {
                        newsList.clear();
                    }
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }, rootView) {

            // Volley reads these form fields when it sends the POST body. Because they are built
            // at send time, they reflect the latest arguments and stored token.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                if(getActivity() == null) {
                	// If the fragment is detached, the request is cancelled and an empty map is
                	// returned.
                	cancel();
                } else {
	                Bundle args = getArguments();
	
	                params.put("product_type", "8");
	                params.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
	                params.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
	
	                params.put("site_id", args.getString(ARG_SITE_ID));
	
	                // All-channel fragments send the column id as class_id with info_type 2.
	                // Sub-channel fragments send it as sccid with info_type 3.
	                if (args.getBoolean(ARG_IS_ALL_CHANNEL, true)) {
	                    params.put("class_id", args.getString(ARG_COLUMN_ID));
	                    params.put("info_type", "2");
	                } else {
	                    params.put("sccid", args.getString(ARG_COLUMN_ID));
	                    params.put("info_type", "3");
	                }
	
	                if (args.getString(ARG_SELECTED_DATE) != null) {
	                    params.put("news_date", args.getString(ARG_SELECTED_DATE));
	                }
	
	                // The newskey cursor is sent only for load-more, and first loads omit it.
	                if (!StringUtils.isEmpty(newskey)) {
	                    params.put("newskey", newskey);
	                }
	
	                // The 全部 sub-column means no filter, so the field is left out, as it is when
	                // the argument is null.
	                if (getArguments().getString(ARG_SUB_COL_NAME) != null && !"全部".equals(getArguments().getString(ARG_SUB_COL_NAME))) {
	                    params.put("sub_column_name", getArguments().getString(ARG_SUB_COL_NAME));
	                }
	
	                params.put("page_count", PAGE_SIZE);// 每页条目数
	                // The sign is computed over every field already in the map. It must stay the
	                // last put, or fields added after it would not be covered.
	                params.put("sign", ((InitApp) getActivity().getApplication()).signParams(params));
                }
                return params;
            }
        };

        ((InitApp) getActivity().getApplication()).addDefaultRequest(jsonRequest);
    }

    /**
     * Runs one page of keyword search for this column and appends the results. Page 1 also clears
     * the list first, so callers set pageNumber before calling.
     */
    private void searchNews(String kexword) {
    	// 空指针判断
    	if (getActivity() == null) {
    		return;
    	}
    	
        // As in loadNewsList, an empty user id logs the user out instead of searching.
        if ("".equals(PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            ((BaseActivity) getActivity()).clearUserCache(getActivity());
            EventBus.getDefault().post(new LogoutEvent());
            return;
        }

        // 网络判断
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            // The retry on the error layout searches again with the current box text and page, and
            // turns load-more back on.
            errorContainer.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchNews(searchEditText.getText().toString().trim());
                    loadMoreContainer.loadMoreFinish(false, true);
                }
            }, 3);
            return;
        }

        // Shows the search label while results are shown; the text watcher hides it again when the
        // box is emptied.
        searchLabel.setVisibility(View.VISIBLE);

        // Starts from the base query map supplied by the activity, then adds the keyword, page,
        // optional date, site, class and sccid.
        HashMap<String, String> networkRequestHashMap = ((BaseActivity) getActivity()).getNetworkRequestHashMap();
        networkRequestHashMap.put("keyword", kexword);
        networkRequestHashMap.put("page", pageNumber + "");
        Bundle args = getArguments();
        if (args != null && !TextUtils.isEmpty(args.getString(ARG_SELECTED_DATE))) {
            networkRequestHashMap.put("rq", args.getString(ARG_SELECTED_DATE));
        }

        networkRequestHashMap.put("site_id", args.getString(ARG_SITE_ID));
        // 搜索条件增加class_id字段。
        networkRequestHashMap.put("class_id", args.getString(ARG_COLUMN_ID));

        // The sccid field is always sent. It is "0" for all-channel fragments, and otherwise it is
        // the column id, which is also sent as class_id.
        if (args.getBoolean(ARG_IS_ALL_CHANNEL, true)) {
            networkRequestHashMap.put("sccid", "0");
        } else {
            networkRequestHashMap.put("sccid", args.getString(ARG_COLUMN_ID));
        }
        networkRequestHashMap.put("status", "4");
        // The sign is computed while the keyword is still raw text. Only afterwards are the sign
        // and keyword URL-encoded for the query string, so this order has to stay as it is.
        String sign = ((InitApp) (getActivity().getApplication())).signParams(networkRequestHashMap);
        try {
            networkRequestHashMap.put("sign", URLEncoder.encode(sign, "utf-8"));
            networkRequestHashMap.put("keyword", URLEncoder.encode(kexword, "utf-8"));
        } catch (Exception e) {
        }

        String url = InitApp.buildSignedUrl("https://api.news.example/agri/5.0/searchnewinfo?", networkRequestHashMap, false);

        // Page 1 empties the list before the request is sent, so the old rows disappear at once;
        // later pages keep the rows and append.
        if (pageNumber == 1) {
            newsList.clear();
            newsAdapter.notifyDataSetChanged();
        }

        // GET request whose query is already in the URL built above.
        ApiRequest jsonRequest = new ApiRequest(Request.Method.GET, url,
                new ApiSuccessListener(getActivity(), rootView, 4) {

            /** 重试 */
        	@Override
            public void onRetry() {
                EventBus.getDefault().post(new RefreshEvent());
                refreshLayout.autoRefresh(true, 100);
            }
        	
            @Override
            public void onResponse(String response) {
            	// 空指针判断
            	if (getActivity() == null) {
            		return;
            	}
            	
            	// Parent class success callback
            	super.onResponse(response);
            	
                // The header is closed before parsing, as in the column load.
                refreshLayout.refreshComplete();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if ("0".equalsIgnoreCase(jsonObj.getString("code"))) {
                        JSONArray jsonArray = jsonObj.getJSONArray("info");
                        List<NewsItem> list = new ArrayList<NewsItem>();

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);

                            NewsItem item = new NewsItem();
                            item.setTitle(data.getString("title"));
                            item.setNewsKey(data.getInt("newskey"));
                            item.setPubTime(data.getLong("pubtime"));
                            // pubtime is in seconds and Date takes milliseconds, hence the
                            // multiplication: for example, 90 becomes 90000. The pattern uses the
                            // device's default time zone.
                            item.setPubTimeText(sdf.format(new Date(data.getLong("pubtime") * 1000L)));
                            list.add(item);
                        }
                        
                        // Search results are appended as received and never go through the
                        // database.
                        newsList.addAll(list);
                        
                        // Search pages are judged against a fixed 10 rather than PAGE_SIZE. A page
                        // of 10 or more keeps load-more on, 7 ends it, and an empty page reports
                        // an empty result.
                        loadMoreContainer.loadMoreFinish(list.isEmpty(), list.isEmpty() ? false : !(list.size() < 10));
                        
                        // If the list is still empty after appending, for example because page 1
                        // found nothing, the empty layout is shown with a retry that searches
                        // again.
                        if (newsList.size() > 0) {
                        	newsAdapter.notifyDataSetChanged();

                            errorContainer.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            errorContainer.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            ((BaseActivity) getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchNews(searchEditText.getText().toString().trim());
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }
                            }, 10);
                        }
                    } else if ("1011".equalsIgnoreCase(jsonObj.getString("code")) || "1012".equalsIgnoreCase(jsonObj.getString("code"))) {
                        ((BaseActivity) getActivity()).clearUserCache(getActivity());

                        // Session end is handled as in loadNewsList: clear the user cache, post
                        // LogoutEvent, then offer to log in again.
                        EventBus.getDefault().post(new LogoutEvent());

                        InitApp.showConfirmDialogWithNegative(getActivity(), jsonObj.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissDialog();

                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivityForResult(intent, 1);
                            }

                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissDialog();
                            }
                        });
                    } else if ("1035".equals(jsonObj.getString("code"))) {
                    	// Code 1035 clears the results and shows the error layout with a search
                    	// retry and a toast.
                    	newsList.clear();
                        newsAdapter.notifyDataSetChanged();
                    	
                    	errorContainer.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        ((BaseActivity) getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                searchNews(searchEditText.getText().toString().trim());
                                loadMoreContainer.loadMoreFinish(false, true);
                            }
                        }, 10);
                    	
                    	ToastUtil.show("您选择的时间超出范围了", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorCallback(getActivity(), rootView) {

        	/** 重试 */
        	@Override
            public void onRetry() {
                EventBus.getDefault().post(new RefreshEvent());
                refreshLayout.autoRefresh(true, 100);
            }
        	
            @Override
            public void onErrorResponse(VolleyError error) {
            	if (getActivity() == null) {
            		return;
            	}
            	
                refreshLayout.refreshComplete();
                // As in the column load, a timeout shows only a toast and keeps the rows, while
                // other errors go to the parent handler and empty the list.
                if (error instanceof TimeoutError) {
                    ToastUtil.show(getResources().getString(R.string.net_notgood_text), getActivity());
                } else {
                    super.onErrorResponse(error);

                    // 清除[加载更多]条目。
                    if (newsList != null) {
                        newsList.clear();
                    }
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }, rootView) {

            // Builds a second, separately signed set of fields, with its own key names. It also
            // cancels the request when the fragment is detached.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                if(getActivity() == null) {
                	cancel();
                } else {
	                Bundle args = getArguments();
	                params.put("producttype", "8");
	                params.put("userid", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
	                params.put("Access_Token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
	                params.put("siteid", args.getString(ARG_SITE_ID));
	                if (args.getBoolean(ARG_IS_ALL_CHANNEL, true)) {
	                    params.put("classid", args.getString(ARG_COLUMN_ID));
	                    params.put("infotype", "2");
	                } else {
	                    // 非全部按栏id获取数据
	                    params.put("sccid", args.getString(ARG_COLUMN_ID));
	                    params.put("infotype", "3");
	                }
	
	                if (args.getString(ARG_SELECTED_DATE) != null) {
	                    params.put("newsdate", args.getString(ARG_SELECTED_DATE));
	                }
	
	                if (getArguments().getString(ARG_SUB_COL_NAME) != null && !"全部".equals(getArguments().getString(ARG_SUB_COL_NAME))) {
	                    params.put("subcolname", getArguments().getString(ARG_SUB_COL_NAME));
	                }
	
	                // pn carries PAGE_SIZE here, while the page number itself travels in the URL
	                // query.
	                params.put("pn", PAGE_SIZE);
	
	                // The sign again covers all fields added before it, so it has to stay last.
	                params.put("sign", ((InitApp) getActivity().getApplication()).signParams(params));
                }
                
                return params;
            }
        };

        ((InitApp) getActivity().getApplication()).addDefaultRequest(jsonRequest);
    }

    /**
     * Hides the soft keyboard tied to the search box's window and needs the fragment to be
     * attached.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                searchEditText.getWindowToken(), 0);
    }
}
