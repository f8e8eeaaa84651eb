/*
 * Builds the home screen: a self-scrolling image banner, a vertically self-scrolling strip of
 * price indexes, a row of shortcut entries, a ranking chart held in a child fragment, and a tabbed
 * pager with one news list per server-defined module. Banner and index data come from Volley
 * requests. Their JSON is kept in preferences and shown again when a request fails; the index
 * strip also uses the stored copy when no network is found. Each auto-scroll runs on Handler
 * messages, which the page-change listeners post again after every scroll settles. Running flags,
 * set in onResume and cleared in onStop, decide whether those messages move the pages. EventBus
 * logout events rebuild the module tabs, and entries that need a session confirm the access token
 * with the server first.
 */
package com.ixrelor.agri.fragments.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.ViewPagerAdapter;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.account.PushNewsListActivity;
import com.ixrelor.agri.activity.account.SettingActivity;
import com.ixrelor.agri.activity.found.FoundActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.PriceActivity;
import com.ixrelor.agri.activity.research.SurveryMainActivity;
import com.ixrelor.agri.activity.search.SearchAndOrderActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.activity.web.AgriExploreActivity;
import com.ixrelor.agri.activity.web.WebviewActivity;
import com.ixrelor.agri.db.HomePresenter;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.event.ForceLogoutEvent;
import com.ixrelor.agri.fragments.BaseErrorFragment;
import com.ixrelor.agri.model.ChannelInfo;
import com.ixrelor.agri.view.SimpleViewPagerIndicator;
import com.ixrelor.agri.view.StickyNavLayout;
import com.ixrelor.agri.view.ToastUtil;
import com.ixrelor.agri.view.VerticalViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's chart view through markPendingRefresh and onDataEmpty, and as the tab
 * indicator's listener through onSelected, besides handling the header's clicks.
 */
public class HomeFragment extends BaseErrorFragment implements OnClickListener, HomePresenter.ChartView, IndicatorListener {
    public static final String DEFAULT_TYPE = "20";

    // |------------------------ banner variables -----------------------------------|
    // auto scroll delay, 3s
    private static final int AUTO_SCROLL_DELAY = 3000;
    // handler message for auto scroll
    private static final int SCROLL_MSG = 1;

    /**
     * Created and attached in onActivityCreated; onResume and onPause call it without a null
     * check, so both rely on onActivityCreated having run first.
     */
    private HomePresenter presenter;

    /**
     * Shared by every banner image load: images are cached in memory and on disk, EXIF orientation
     * is applied, and bitmaps are decoded as ARGB_8888.
     */
    DisplayImageOptions imageOptions;

    private ViewPager bannerPager = null;
    private Handler bannerHandler;
    private Handler indexHandler;
    /**
     * Ratio parts for the banner size; initBanner multiplies the second screen-size entry by
     * 280/680, about 0.412.
     */
    float bannerWidthRatio = 280, bannerHeightRatio = 680;
    /**
     * Filled in initBanner from ScreenUtil; the second entry is the one used for the banner
     * height.
     */
    int[] screenSize = null;
    /**
     * Wraps bannerViews directly, so clearing and refilling that list and then calling
     * notifyDataSetChanged is how the banner pages change.
     */
    private ViewPagerAdapter bannerAdapter = null;
    /**
     * Pages of the banner, rebuilt in showBanner; a size above 1 is the condition used everywhere
     * for scheduling auto-scroll.
     */
    private LinkedList<View> bannerViews = null;
    /**
     * Direction of the next automatic banner step; the handler forces it to true at the first page
     * and to false at the last page.
     */
    private boolean bannerForward = true;
    /**
     * Cleared in onStop so that a message already queued does nothing; set again in onResume
     * before auto-scroll is rescheduled.
     */
    private boolean bannerRunning = true;
    /**
     * Last page reported by onPageSelected; the handler steps one page away from this value.
     */
    private int bannerPosition = 0;
    /**
     * Holds one dot image per banner page, rebuilt in showBanner and recoloured in onPageSelected.
     */
    private LinearLayout dotContainer;

    // |------------------------ index variables -----------------------------------|
    private VerticalViewPager indexPager = null;
    /**
     * Wraps indexViews the same way bannerAdapter wraps bannerViews.
     */
    private ViewPagerAdapter indexAdapter = null;
    /**
     * Rows of the index strip, one per entry of the getprice "info" array.
     */
    private LinkedList<View> indexViews = null;
    /**
     * Direction, position and running flag for the index strip; they play the same roles as the
     * banner fields of the same kind.
     */
    private boolean indexForward = true;
    private int indexPosition = 0;
    private boolean indexRunning = true;

    // |------------------------ bottom variables -----------------------------------|
    ImageView meetingImage, reportImage;
    float meetingWidthRatio = 112, meetingHeightRatio = 292;

    /**
     * Set by markPendingRefresh and used once in onResume to rebuild the ranking chart, then
     * cleared.
     */
    private boolean pendingRefresh = false;

    /**
     * Tab strip above contentPager; initIndicator assigns it and registers this fragment for its
     * tab selections.
     */
    private SimpleViewPagerIndicator indicator;
    /**
     * Shows moduleFragments through pagerAdapter and drives the indicator through
     * bindPagerListener.
     */
    private ViewPager contentPager;
    private StickyNavLayout stickyNavLayout;

    /**
     * Module list from indexmodulelist; it is replaced only when the server returns code "0" with
     * a non-empty info array.
     */
    private List<ChannelInfo> modules = new ArrayList<ChannelInfo>();
    /**
     * Replaced by a fresh adapter each time populateModules runs.
     */
    private ModuleFragmentAdapter pagerAdapter;
    /**
     * One prebuilt NewsListFragment per module, in the same order as modules;
     * ModuleFragmentAdapter takes its count and items from this list.
     */
    private ArrayList<NewsListFragment> moduleFragments = new ArrayList<NewsListFragment>();

    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configures the BaseErrorFragment base before any view exists.
        setConfig(false, ContentType.NONE);

        // Built once per fragment instance and reused by showBanner for every banner image.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // initIndicator has to run before bindPagerListener, because the listener dereferences
        // contentPager and indicator, which initIndicator assigns.
        initIndexPager(view);
        initBanner(view);
        initIndicator(view);
        bindPagerListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initBanner(View view) {
        // A first entry of 0 means no usable size was read, so an 800 by 480 pair is used instead.
        screenSize = ScreenUtil.getScreenSize(getActivity());
        if (screenSize[0] == 0) {
            screenSize[0] = 800;
            screenSize[1] = 480;
        }
        bannerPager = (ViewPager) view.findViewById(R.id.slideImagePager);
        // scale the banner view to the screen width
        float scale = bannerWidthRatio / bannerHeightRatio;
        // With the fallback size, 480 * 280 / 680 is about 197.6, which the cast below truncates
        // to 197 pixels.
        float bannerHeight = scale * (float) screenSize[1];
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) bannerHeight);
        bannerPager.setLayoutParams(layoutParams);
        dotContainer = (LinearLayout) view.findViewById(R.id.dotImageGroup);

         int w = View.MeasureSpec.makeMeasureSpec(0,
                         View.MeasureSpec.UNSPECIFIED);
         int h = View.MeasureSpec.makeMeasureSpec(0,
                         View.MeasureSpec.UNSPECIFIED);
        // The surrounding layout gets the same computed height so it matches the pager.
        view.findViewById(R.id.linearLayout1).setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) bannerHeight));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dotContainer
                .getLayoutParams();
        // Clears any margins the layout file gave to the dot row.
        params.setMargins(0, 0, 0, 0);

        // initialize the page adapter
        bannerViews = new LinkedList<View>();
        bannerAdapter = new ViewPagerAdapter(bannerViews);
        bannerPager.setAdapter(bannerAdapter);
        // Listener keeps bannerPosition and the dots in step with the visible page, and
        // reschedules auto-scroll as a drag starts and ends.
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                bannerPosition = position;
                // Skips highlighting when no dot exists at this index, for example when the pager
                // reports a page before showBanner has inflated the dots.
                if (dotContainer.getChildAt(position) != null) {
                    for (int i = 0; i < dotContainer.getChildCount(); i++) {
                        ImageView dot = (ImageView) dotContainer.getChildAt(i);
                        dot.setImageResource(R.drawable.ic_image_unselected);
                    }
                    ImageView dot = (ImageView) dotContainer.getChildAt(position);
                    dot.setImageResource(R.drawable.ic_image_selected);
                }


            }

            @Override
            public void onPageScrollStateChanged(int pagerPosition) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING: a pending automatic step is dropped
                // while the user drags.
                if (pagerPosition == 1) {
                    if (bannerHandler.hasMessages(SCROLL_MSG)) {
                        bannerHandler.removeMessages(SCROLL_MSG);
                    }
                } else {
                    // On idle or settling, any pending step is replaced by a single new one 3 s
                    // later, so rapid state changes never stack messages.
                    if (bannerHandler.hasMessages(SCROLL_MSG)) {
                        bannerHandler.removeMessages(SCROLL_MSG);
                    }
                    if (bannerViews.size() > 1) {
                        bannerHandler.sendEmptyMessageDelayed(SCROLL_MSG,
                                AUTO_SCROLL_DELAY);
                    }
                }
            }
        });

        // The callback never posts its next message itself. The smooth scroll started by
        // setCurrentItem changes the scroll state, and onPageScrollStateChanged then posts the
        // following step, which keeps the chain going while bannerRunning is true.
        bannerHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // bounce back and forth between the first and the last page
                if (bannerRunning) {
                    // Trace with three pages: from 0 the direction turns forward, giving 1 and
                    // then 2. At 2 (size - 1) it turns backward, giving 1 and then 0, and the
                    // cycle repeats. With one page both checks fire and the step goes backward to
                    // -1, but the size > 1 checks stop such a message from being posted at all.
                    if (bannerPosition <= 0) {
                        bannerForward = true;
                    }
                    if (bannerPosition >= (bannerViews.size() - 1)) {
                        bannerForward = false;
                    }
                    if (bannerForward) {
                        bannerPager.setCurrentItem(bannerPosition + 1, true);
                    } else {
                        bannerPager.setCurrentItem(bannerPosition - 1, true);
                    }
                }
                return true;
            }
        });
    }

    private void initIndexPager(View view) {
    	// Every header entry shares onClick, which dispatches on the view id.
    	view.findViewById(R.id.homeSettingIv).setOnClickListener(this);// 设置
    	
        view.findViewById(R.id.homeSearchIv).setOnClickListener(this);// 搜索
        view.findViewById(R.id.searchHitEt).setOnClickListener(this);
        view.findViewById(R.id.surveyLayout).setOnClickListener(this);// 调研
        view.findViewById(R.id.bgjgTV).setOnClickListener(this);// 标杆价格
        view.findViewById(R.id.productOrderLayout).setOnClickListener(this);// 产品服务
        view.findViewById(R.id.foundLayout).setOnClickListener(this);// 发现
        view.findViewById(R.id.newsPushLayout).setOnClickListener(this);// 资讯推送
        view.findViewById(R.id.priceLayout).setOnClickListener(this);// 价格库
        

        indexPager = (VerticalViewPager) view.findViewById(R.id.indexViewPager);
        // Turns off the over-scroll effect at the ends of the vertical strip.
        indexPager.setOverScrollMode(VerticalViewPager.OVER_SCROLL_NEVER);
        indexViews = new LinkedList<View>();
        indexAdapter = new ViewPagerAdapter(indexViews);
        indexPager.setAdapter(indexAdapter);
        indexPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Reaching the first or last row during a scroll also replaces the pending step
                // with a fresh 3 s one. The end rows then wait the full delay before the strip
                // turns around.
                if (position == 0 || position == (indexViews.size() - 1)) {
                    if (indexHandler.hasMessages(SCROLL_MSG)) {
                        indexHandler.removeMessages(SCROLL_MSG);
                    }
                    if (indexViews.size() > 1) {
                        indexHandler.sendEmptyMessageDelayed(SCROLL_MSG,
                                AUTO_SCROLL_DELAY);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The index handler steps from this value the same way the banner handler uses
                // bannerPosition.
                indexPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Same rule as the banner: a drag (state 1) cancels the pending step, and any
                // other state schedules exactly one.
                if (state == 1) {
                    if (indexHandler.hasMessages(SCROLL_MSG)) {
                        indexHandler.removeMessages(SCROLL_MSG);
                    }
                } else {
                    if (indexHandler.hasMessages(SCROLL_MSG)) {
                        indexHandler.removeMessages(SCROLL_MSG);
                    }
                    if (indexViews.size() > 1) {
                        indexHandler.sendEmptyMessageDelayed(SCROLL_MSG,
                                AUTO_SCROLL_DELAY);
                    }
                }

            }
        });
        // Moves the strip up and down between its first and last rows, in the same way as the
        // banner handler, while indexRunning is true.
        indexHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (indexRunning) {
                    if (indexPosition <= 0) {
                        indexForward = true;
                    }

                    if (indexPosition >= (indexViews.size() - 1)) {
                        indexForward = false;
                    }
                    if (indexForward) {
                        indexPager.setCurrentItem(indexPosition + 1, true);
                    } else {
                        indexPager.setCurrentItem(indexPosition - 1, true);
                    }
                }

                return true;
            }
        });
    }

    private void initMeetingImages(View view) {
        LinearLayout container = (LinearLayout) view
                .findViewById(R.id.bottomImageContainer);
        meetingImage = (ImageView) container.findViewById(R.id.meetingImage);
        reportImage = (ImageView) container.findViewById(R.id.reportImage);
        float padding = ScreenUtil.dpToPx(24, getActivity());
        float width = (screenSize[1] - padding) / 2f;
        float ratio = meetingWidthRatio / meetingHeightRatio;
        float height = width * ratio;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) width, (int) height);
        params.setMargins(8, 0, 4, 0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                (int) width, (int) height);
        params2.setMargins(4, 0, 8, 0);
        meetingImage.setLayoutParams(params);
        reportImage.setLayoutParams(params2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Subscribes this fragment's onEvent methods for LogoutEvent and ForceLogoutEvent. Any
            // exception from registration, such as registering twice, is swallowed.
            EventBus.getDefault().register(this);
        } catch (Exception err) {
        }

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registers networkReceiver for connectivity broadcasts on the host activity;
            // onDestroy unregisters it.
            getActivity().registerReceiver(networkReceiver, intentFilter);
        } catch (Exception err) {
        }
        // Banner, index and ranking loads start here. The presenter is created only after them,
        // and the module list is requested last. requestModuleList calls getView(), which is
        // already set because onActivityCreated follows onCreateView.
        requestBanner(getActivity());
        requestIndexData(getActivity());
        requestRanking();
        presenter = new HomePresenter(getActivity());
        presenter.attachView(HomeFragment.this);
        requestModuleList(getActivity());
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver and EventBus registrations made in onActivityCreated; any exception
        // thrown while doing so is swallowed.
        super.onDestroy();
        if (networkReceiver != null) {
            try {
                getActivity().unregisterReceiver(networkReceiver);
                EventBus.getDefault().unregister(this);
            } catch (Exception err) {
            }
        }
    }

    private void requestBanner(final Activity activity) {
        // Fixed query parameters for the banner request; user credentials are added only when a
        // user id is stored.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_type", "8");
        map.put("device_type", "0");
        if (!TextUtils.isEmpty(PrefsUtil.getString(getActivity(),
                "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            map.put("user_id", PrefsUtil.getString(getActivity(),
                    "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            map.put("access_token", PrefsUtil.getString(getActivity(),
                    "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY",
                    ""));
        }
        // The parameters are handed to InitApp.buildSignedUrl together with the endpoint base, and
        // the GET is sent to the URL it returns.
        String url = InitApp.buildSignedUrl("https://mapi.example/agri/5.0/headadv?", map,
                false);
        PriorityRequest request = new PriorityRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (activity != null) {
                                // The response is parsed before it is stored, so text that is not
                                // JSON goes to the outer catch and the previous copy stays in
                                // preferences.
                                JSONObject result = new JSONObject(response);
                                try {
                                    // The parsed object is written back out as text, and
                                    // onErrorResponse rebuilds the banner from it.
                                    PrefsUtil.putString(activity,
                                            "USER_PRIVATE_DATA",
                                            "SLIDE_IMAGE_DATA_KEY",
                                            result.toString());
                                } catch (Exception err) {
                                }
                                showBanner(result, activity);
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Falls back to the stored banner JSON. If nothing was stored, parsing
                            // throws and the empty catch leaves the banner as it was.
                            JSONObject result = new JSONObject(PrefsUtil.getString(
                                    activity, "USER_PRIVATE_DATA",
                                    "SLIDE_IMAGE_DATA_KEY", ""));
                            showBanner(result, activity);
                        } catch (Exception err) {
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_type", "8");
                params.put("device_type", "0");
                params.put("user_id", PrefsUtil.getString(getActivity(),
                        "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                params.put(
                        "access_token",
                        PrefsUtil.getString(getActivity(),
                                "USER_PRIVATE_DATA",
                                "ACCESS_TOKEN_KEY", ""));
                return params;
            }
        };

        ((InitApp)activity.getApplication()).addDefaultRequest(request);
    }

    private void showBanner(JSONObject result, Activity activity)
            throws JSONException {
        // Expects an "info" array. Each entry must have link, picurl and title, because getString
        // throws JSONException for a missing key and that exception goes to the caller's catch.
        JSONArray array = result.getJSONArray("info");
        int len = array.length();
        // Old pages are dropped before the new ones are added, so each call leaves only the latest
        // entries.
        bannerViews.clear();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.getJSONObject(i);
            final String url = obj.getString("link");
            final String picUrl = obj.getString("picurl");
            final String title = obj.getString("title");
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerViews.add(view);
            // Only entries whose link is not blank get a click handler; the rest are images that
            // do nothing when tapped.
            if (url != null && !url.trim().equalsIgnoreCase("")) {
                // optString yields an empty string when "state" is absent, and that value is
                // passed to WebviewActivity unchanged.
                final String state = obj.optString("state");
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                WebviewActivity.class);
                        intent.putExtra("share_web", picUrl);
                        intent.putExtra("title", title);
                        intent.putExtra("flag", "1");
                        intent.putExtra("state", state);
                        // The session goes only to a page of the host that serves the banners.
                        if (!TextUtils.isEmpty(PrefsUtil.getString(getActivity(),
                                "USER_PRIVATE_DATA",
                                "USER_ID_KEY", "")) && "mapi.example".equals(Uri.parse(url).getHost())) {
                            intent.putExtra("url", url.contains("?") ? url
                                    + "&user_id="
                                    + PrefsUtil.getString(getActivity(),
                                            "USER_PRIVATE_DATA",
                                            "USER_ID_KEY", "")
                                    + "&access_token="
                                    + PrefsUtil.getString(
                                            getActivity(),
                                            "USER_PRIVATE_DATA",
                                            "ACCESS_TOKEN_KEY", "")
                                    + "&product_type=8&device_type=0"
                                    + "&version=" + InitApp.APP_VERSION : url
                                    + "?user_id="
                                    + PrefsUtil.getString(getActivity(),
                                            "USER_PRIVATE_DATA",
                                            "USER_ID_KEY", "")
                                    + "&access_token="
                                    + PrefsUtil.getString(
                                            getActivity(),
                                            "USER_PRIVATE_DATA",
                                            "ACCESS_TOKEN_KEY", "")
                                    + "&product_type=8&device_type=0"
                                    + "&version=" + InitApp.APP_VERSION);
                        } else {
                            // Links to other hosts, and any link when no user id is stored, are
                            // opened exactly as received.
                            intent.putExtra("url", url);
                        }
                        startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.in_from_right, R.anim.stay_screen);
                        // Records the tap under the "adclick" event, labelled with the banner
                        // title.
                        StatService.onEvent(getActivity(), "adclick", title);
                    }
                });
            }

            ((InitApp) activity.getApplication()).getImageLoader().displayImage(picUrl, view,
                    imageOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
        // Pages are refreshed before the dots are rebuilt, so a dot exists for each page once this
        // method returns.
        bannerAdapter.notifyDataSetChanged();
        dotContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int j=0;j<bannerViews.size();j++) {
            // Inflating with dotContainer as the parent attaches each dot directly, one per banner
            // page.
            inflater.inflate(R.layout.dot_item_radio_button, dotContainer);
        }

        // Highlights the first dot; onPageSelected moves the highlight as pages change.
        if (bannerViews.size() > 0) {
            ImageView dot = (ImageView) dotContainer.getChildAt(0);
            dot.setImageResource(R.drawable.ic_image_selected);
        }

        // Auto-scroll starts only when there are at least two pages to move between.
        if (bannerViews.size() > 1) {
            bannerHandler.sendEmptyMessageDelayed(SCROLL_MSG,
                    AUTO_SCROLL_DELAY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables both auto-scrolls. Each handler first has its pending message removed, so at
        // most one step is queued.
        bannerRunning = true;
        bannerHandler.removeMessages(SCROLL_MSG);
        if (bannerViews.size() > 1) {
            bannerHandler.sendEmptyMessageDelayed(SCROLL_MSG,
                    AUTO_SCROLL_DELAY);
        }
        indexRunning = true;
        indexHandler.removeMessages(SCROLL_MSG);
        if (indexViews.size() > 1) {
            indexHandler.sendEmptyMessageDelayed(SCROLL_MSG, AUTO_SCROLL_DELAY);
        }
        // Requires presenter, which onActivityCreated creates before the first onResume.
        presenter.resume();
        // A refresh requested while the fragment was not resumed is applied now by replacing the
        // ranking fragment, and the flag is then cleared.
        if (pendingRefresh) {
            requestRanking();
        }
        pendingRefresh = false;
    }

    @Override
	public void onPause() {
        // Pending steps are dropped while paused; onResume schedules them again.
        if (bannerRunning) {
            bannerHandler.removeMessages(SCROLL_MSG);
        }
        if (indexHandler != null) {
            indexHandler.removeMessages(SCROLL_MSG);
        }
        presenter.pause();
		super.onPause();
	}

	@Override
    public void onStop() {
        super.onStop();

        // Clearing the running flags means any step message still delivered after this point
        // leaves the pages where they are.
        bannerRunning = false;
        if (bannerHandler != null) {
            bannerHandler.removeMessages(SCROLL_MSG);
        }

        indexRunning = false;
        if (indexHandler != null) {
            indexHandler.removeMessages(SCROLL_MSG);
        }
    }

    private void requestIndexData(final Activity activity) {
        // Needs an activity for preferences, the network check and the request queue; without one,
        // nothing happens.
        if (activity == null) {
            return;
        }

        boolean networkAvailable = NetworkUtil.isNetworkAvailable(activity);

        // With no network the stored index JSON is shown at once and no request is sent.
        if (!networkAvailable) {
            try {
                String result = PrefsUtil.getString(activity,
                        "USER_PRIVATE_DATA", "INDEX_DATA_KEY",
                        "");
                showIndexData(result, activity);
            } catch (Exception err) {
            }
        } else {

            // A plain StringRequest with no parameters, added to the same default queue as the
            // other requests.
            StringRequest request = new StringRequest(Request.Method.GET,
                    "https://mapi.example/agri/5.0/getprice", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (activity != null) {
                                    try {
                                        // Stores the raw response text as received, before
                                        // showIndexData parses it.
                                        PrefsUtil.putString(activity,
                                                "USER_PRIVATE_DATA",
                                                "INDEX_DATA_KEY",
                                                response);
                                    } catch (Exception err) {
                                    }
                                    showIndexData(response, activity);
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // get data from cache
                            if (activity != null) {
                                try {
                                    String result = PrefsUtil.getString(activity,
                                            "USER_PRIVATE_DATA",
                                            "INDEX_DATA_KEY", "");
                                    showIndexData(result, activity);
                                } catch (Exception err) {
                                }
                            }
                        }
                    });
            ((InitApp) activity.getApplication()).addDefaultRequest(request);
        }
    }

    private void showIndexData(String response, Activity activity)
            throws JSONException {
        LayoutInflater inflater = activity.getLayoutInflater();

        // Expects an object with an "info" array; otherwise JSONException propagates to the
        // caller's catch.
        JSONObject jsonObject = new JSONObject(response);
        JSONArray datas = jsonObject.getJSONArray("info");

        // Rows are rebuilt from scratch on every call.
        indexViews.clear();

        for (int i = 0; i < datas.length(); i++) {
            JSONObject obj = datas.getJSONObject(i);
            // Inflated without a parent so the adapter can attach the row itself.
            View view = inflater.inflate(R.layout.index_data_item, null);
            // Every row opens the same benchmark-price page in AgriExploreActivity.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            AgriExploreActivity.class);
                    intent.putExtra("flag", "bgjg");
                    intent.putExtra("title", "示例指数");
                    intent.putExtra("url", "https://mapi.example/agri/5.0/pricebench");
                    startActivity(intent);
                    getActivity()
                            .overridePendingTransition(R.anim.in_from_right,
                                    R.anim.stay_screen);

                }
            });
            View indexDataFirstLayout = view
                    .findViewById(R.id.indexDataFirstLayout);
            TextView changeValueTextView = (TextView) indexDataFirstLayout
                    .findViewById(R.id.changeValueTextView);
            TextView currentValueTextView = (TextView) indexDataFirstLayout
                    .findViewById(R.id.currentValueTextView);
            TextView indexNameTextView = (TextView) indexDataFirstLayout
                    .findViewById(R.id.indexNameTextView);

            // optString gives an empty string for a missing key, so a row with no day_change shows
            // just "%".
            changeValueTextView.setText(obj.optString("day_change") + "%");
            currentValueTextView.setText(obj.optString("sample_value"));
            indexNameTextView.setText(obj.optString("class_name"));

            // Colour follows the sign of day_change: "1.25" is red, "-0.4" is green. optDouble
            // returns NaN for a missing or non-numeric value, and NaN fails both comparisons, so
            // such rows and zero changes are grey.
            if (obj.optDouble("day_change") > 0) {
                changeValueTextView.setTextColor(Color.parseColor("#ff0000"));
                currentValueTextView.setTextColor(Color.parseColor("#ff0000"));
            } else if (obj.optDouble("day_change") < 0) {
                changeValueTextView.setTextColor(Color.parseColor("#06c200"));
                currentValueTextView.setTextColor(Color.parseColor("#06c200"));
            } else {
                changeValueTextView.setTextColor(Color.parseColor("#8d8d8d"));
                currentValueTextView.setTextColor(Color.parseColor("#8d8d8d"));
            }

            indexViews.add(view);
        }
        // The strip starts cycling only when it has two or more rows.
        indexAdapter.notifyDataSetChanged();
        if (indexViews.size() > 1) {
            indexHandler.sendEmptyMessageDelayed(SCROLL_MSG, AUTO_SCROLL_DELAY);
        }
    }

    private void requestBottomAd(final Activity activity) {
        PriorityRequest request = new PriorityRequest(
                Request.Method.POST, "https://mapi.example/agri/5.0/tailadv",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (activity != null) {
                            try {
                                PrefsUtil.putString(activity,
                                        "USER_PRIVATE_DATA",
                                        "BOTTOM_AD_DATA_KEY",
                                        response);
                            } catch (Exception err) {
                            }
                            showBottomAds(response, activity);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (activity != null) {
                            try {
                                String response = PrefsUtil
                                        .getString(activity,
                                                "USER_PRIVATE_DATA",
                                                "BOTTOM_AD_DATA_KEY",
                                                "");
                                showBottomAds(response, activity);
                            } catch (Exception err) {
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("producttype", "8");
                return map;
            }
        };

        ((InitApp)activity.getApplication()).addDefaultRequest(request);
    }

    private void showBottomAds(String result, Activity activity) {
        JSONObject resultObj = null;
        try {
            resultObj = new JSONObject(result);
            JSONObject info = resultObj.getJSONObject("info");
            JSONObject meetingObj = info.getJSONObject("meeting");
            final String imageUrl = meetingObj.getString("clientimgurl");
            final String adId = meetingObj.getString("id");
            final String title = meetingObj.getString("title");

            meetingImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            WebviewActivity.class);
                    intent.putExtra("share_web", imageUrl);
                    intent.putExtra("title", title);
                    intent.putExtra(
                            "url",
                            String.format("https://mapi.example/agri/5.0/tailadvcontent?adv_id=%s&adv_type=%s",
                                    adId, 1));
                    intent.putExtra("flag", "1");
                    startActivity(intent);
                    getActivity()
                            .overridePendingTransition(R.anim.in_from_right,
                                    R.anim.stay_screen);
                    StatService.onEvent(getActivity(), "leftadclick", title);
                }
            });
            ((InitApp) activity.getApplication()).getImageLoader().displayImage(imageUrl,
                    meetingImage, imageOptions);
        } catch (Exception err) {
            err.printStackTrace();
        }

        try {
            JSONObject info = resultObj.getJSONObject("info");
            JSONObject reportObj = info.getJSONObject("zhuanti");
            final String imageUrl = reportObj.getString("clientimgurl");
            final String adId = reportObj.getString("id");
            final String title = reportObj.getString("title");

            reportImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            WebviewActivity.class);
                    intent.putExtra("share_web", imageUrl);
                    intent.putExtra("title", title);
                    intent.putExtra(
                            "url",
                            String.format("https://mapi.example/agri/5.0/tailadvcontent?adv_id=%s&adv_type=%s",
                                    adId, 0));
                    intent.putExtra("flag", "1");
                    startActivity(intent);
                    getActivity()
                            .overridePendingTransition(R.anim.in_from_right,
                                    R.anim.stay_screen);
                    StatService.onEvent(getActivity(), "rightadclick", title);
                }
            });
            ((InitApp) activity.getApplication()).getImageLoader().displayImage(imageUrl,
                    reportImage, imageOptions);
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the header view that was tapped; the ids match the listeners set
        // in initIndexPager.
        switch (v.getId()) {
        // The search icon and the search hint field both open the same search screen.
        case R.id.homeSearchIv:
        case R.id.searchHitEt:
            StatService.onEvent(getActivity(), "home_search", "首页查找");
            startActivity(new Intent(getActivity(), SearchAndOrderActivity.class));
            getActivity().overridePendingTransition(R.anim.in_from_right,
                    R.anim.stay_screen);
            break;
        case R.id.surveyLayout:
            startActivity(new Intent(getActivity(), SurveryMainActivity.class));
            break;
        case R.id.bgjgTV:
            Intent intent = new Intent(getActivity(), AgriExploreActivity.class);
            intent.putExtra("flag", "bgjg");
            intent.putExtra("title", "标杆价格");
            intent.putExtra("url", "https://mapi.example/agri/5.0/pricebench");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right,
                    R.anim.stay_screen);
            break;
        // Settings uses stay_screen and out_to_right as its transition, unlike the entries that
        // slide in from the right.
        case R.id.homeSettingIv:
            startActivity(new Intent(getActivity(), SettingActivity.class));
            StatService.onEvent(getActivity(), "homesetting", "首页右上角设置");
            getActivity().overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            break;
        case R.id.productOrderLayout:
            StatService.onEvent(getActivity(), "home_product_service", "首页产品服务");
            startActivity(new Intent(getActivity(), ProductSubscribeActivity.class));
            getActivity().overridePendingTransition(R.anim.in_from_right,
                    R.anim.stay_screen);
            break;
        case R.id.foundLayout:
            StatService.onEvent(getActivity(), "home_find", "首页发现");
            startActivity(new Intent(getActivity(), FoundActivity.class));
            getActivity().overridePendingTransition(R.anim.in_from_right,
                    R.anim.stay_screen);
            break;
        case R.id.newsPushLayout:
            // A stored user name decides whether the user counts as signed in. Signed-in users
            // still go through launchIfLoggedIn, which checks the token before opening the push
            // list.
            if (PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA",
                    "USER_NAME_KEY", "").equals("")) {// 用户未登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {// 用户已登录
                launchIfLoggedIn(new Intent(getActivity(), PushNewsListActivity.class));
            }
            StatService.onEvent(getActivity(), "home_push", "首页资讯推送");
            getActivity().overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            break;
        case R.id.priceLayout:
            // Same sign-in check as above; the price screen is opened with isPrice set to true
            // once the token is confirmed.
            if (PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA",
                    "USER_NAME_KEY", "").equals("")) {// 用户未登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {// 用户已登录
                Intent intentMyFavor = new Intent(getActivity(),
                        PriceActivity.class);
                intentMyFavor.putExtra("isPrice", true);
                launchIfLoggedIn(intentMyFavor);
            }
            StatService.onEvent(getActivity(), "home_price", "首页价格库");
            break;
        }
    }

    /**
     * Opens the given intent only after the server confirms the stored user id and access token.
     * Offline, it shows a toast and sends nothing.
     */
    public void launchIfLoggedIn(final Intent intent) {
        // Returns early when the fragment is not attached, since every later step needs the
        // activity.
        if (getActivity() == null) {
            return;
        }

        boolean networkAvailable = NetworkUtil.isNetworkAvailable(getActivity());
        if (!networkAvailable) {
            ToastUtil.show(getActivity(), "当前无网络连接，请稍后重试",
                    R.drawable.no_network_error);
            return;
        }

        // The dialog cannot be cancelled by the user, so it stays up until the response or error
        // callback dismisses it.
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_type", "8");
        map.put("user_id", PrefsUtil.getString(getActivity(),
                "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        map.put(
                "access_token",
                PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA",
                        "ACCESS_TOKEN_KEY", ""));
        // The user id and token are sent to the checktoken endpoint through the same URL-signing
        // helper as the banner request.
        String signedUrl = InitApp.buildSignedUrl(
                "https://mapi.example/integral/checktoken?", map, false);
        StringRequest loginRequest = new StringRequest(
                Request.Method.GET, signedUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Dismissed before the code is read, so the dialog closes whatever the
                        // outcome.
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Code "0" means the token is accepted, and the target screen opens
                            // with the settings-style transition.
                            if ("0".equalsIgnoreCase(obj.getString("code"))) {
                                HomeFragment.this.startActivity(intent);
                                getActivity()
                                        .overridePendingTransition(
                                                R.anim.stay_screen,
                                                R.anim.out_to_right);

                            } else if ("1011".equalsIgnoreCase(obj
                                    .getString("code"))
                                    || "1012".equalsIgnoreCase(obj
                                            .getString("code"))) {
                                // Codes "1011" and "1012" show the server's message. Both buttons
                                // clear the stored user data through MainActivity, and only "重新登录"
                                // then opens LoginActivity. Any other code just leaves the dialog
                                // dismissed.
                                InitApp.showConfirmDialogWithNegative(
                                        getActivity(),
                                        obj.getString("msg"),
                                        "重新登录",
                                        "取消",
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();

                                                ((MainActivity) getActivity())
                                                        .clearUserCache(getActivity());
                                                HomeFragment.this
                                                        .startActivity(new Intent(
                                                                getActivity(),
                                                                LoginActivity.class));
                                            }
                                        }, new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();

                                                ((MainActivity) getActivity())
                                                        .clearUserCache(getActivity());
                                            }
                                        });
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network failure only closes the dialog, so the target screen stays
                        // closed.
                        progressDialog.dismiss();
                    }
                });
        ((InitApp)getActivity().getApplication()).addDefaultRequest(loginRequest);
    }

    private void requestRanking() {
        // Each call puts a new RankingFragment into chart_content through the child fragment
        // manager, replacing any previous one.
        Fragment fragment = new RankingFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.chart_content, fragment).commit();
    }

    @Override
    public void markPendingRefresh() {
        // Called through the ChartView interface. The flag is only recorded here and is acted on
        // at the next onResume.
        if (!pendingRefresh) {
            pendingRefresh = true;
        }
    }

    @Override
    public void onDataEmpty() {

    }

    public void onEvent(com.ixrelor.agri.event.LogoutEvent event) {
        // A logout can arrive after the view is gone, in which case there is nothing to rebuild.
        if (getView() == null) {
            return;
        }
        // Rebinds the indicator views, reloads the module list with the now-empty user id, and
        // attaches the pager listener again.
        initIndicator(getView());
        requestModuleList(getActivity());
        bindPagerListener();
    }

    private void initIndicator(View v) {
        // Tab taps come back through onSelected, which this fragment implements.
        indicator = (SimpleViewPagerIndicator) v.findViewById(R.id.id_stickynavlayout_indicator);
        indicator.setViewPagerListener(HomeFragment.this);
        contentPager = (ViewPager) v.findViewById(R.id.id_stickynavlayout_viewpager);
        stickyNavLayout = (StickyNavLayout) v.findViewById(R.id.stickNavLayoutId);
        // Gives the sticky layout the search bar view it needs.
        stickyNavLayout.setSearchTv(v.findViewById(R.id.searchLinear));
    }

    private void bindPagerListener() {
        // Keeps the indicator in step with swipes: selection sets the active tab, and the scroll
        // offset moves the tab marker between tabs.
        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void populateModules() {
        // Fragments are built up front, one per module, and receive the module together with the
        // total module count.
        moduleFragments.clear();
        for (int i=0;i<modules.size();i++) {
            moduleFragments.add(NewsListFragment.newInstance(modules.get(i), modules.size()));
        }
        // Titles come from the same list, so tab i and page i refer to the same module.
        indicator.setTitles(modules);
        // A fresh adapter is set on every call. Together with POSITION_NONE, this makes the pager
        // drop pages from an earlier module list.
        pagerAdapter = new ModuleFragmentAdapter(getChildFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        contentPager.setCurrentItem(0);
        // The tab strip is hidden when there is exactly one module.
        if (modules.size() == 1) {
            indicator.setVisibility(View.GONE);
        }
    }

    private void requestModuleList(final Activity activity) {
        // Does nothing without an activity. It also calls getView(), so it must run only while the
        // fragment's view exists.
        if (activity != null) {
            boolean networkAvailable = NetworkUtil.isNetworkAvailable(activity);
            if (!networkAvailable) {
                // Offline, errorContainer2 is shown with a retry handler that calls this method
                // again with the same activity.
                getView().findViewById(R.id.errorContainer2).setVisibility(View.VISIBLE);
                showErrorByCode(getView().findViewById(R.id.errorContainer2),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                requestModuleList(activity);
                            }
                        }, 3);
                return;
            }

            // Hides any earlier error before the request is sent.
            getView().findViewById(R.id.errorContainer2).setVisibility(View.GONE);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("product_type", "8");
            // Requests made without a stored user id send "0" as the user id.
            if (!TextUtils.isEmpty(PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA",
                    "USER_ID_KEY", ""))) {
                map.put("user_id", PrefsUtil.getString(getActivity(),
                        "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            } else {
                map.put("user_id", "0");
            }
            // The endpoint and parameters go through the URL-signing helper, this time with its
            // flag set to true.
            String signedUrl = InitApp.buildSignedUrl(
                    "https://mapi.example/agri/5.0/indexmodulelist?", map, true);
            StringRequest request = new StringRequest(Request.Method.GET, signedUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (activity != null) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.optString("code");
                                    // Only a "0" code with a non-empty info array replaces the
                                    // modules; any other reply keeps the current tabs.
                                    if ("0".equals(code)) {
                                        JSONArray array = jsonObject.optJSONArray("info");
                                        if (array != null && array.length() > 0) {
                                            modules.clear();
                                            for (int i=0;i<array.length();i++) {
                                                JSONObject obj = array.getJSONObject(i);
                                                // optInt and optString give 0 and an empty string
                                                // for a missing module_id or module_name, so such an
                                                // entry still becomes a tab.
                                                ChannelInfo channelInfo = new ChannelInfo(obj.optInt("module_id"), obj.optString("module_name"));
                                                modules.add(channelInfo);
                                            }
                                            populateModules();
                                        }
                                    }
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request is only logged; the current tabs and the error view
                            // stay as they are.
                            Log.e(getClass().getSimpleName(), "query index modleserver error");
                        }
                    });
            ((InitApp) activity.getApplication()).addDefaultRequest(request);

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Assumes the host is MainActivity. When the home page is first shown on page 0 with
        // IS_LAUNCHER_KEY set, MainActivity is started again and the current activity finishes.
        if (getActivity() != null && isVisibleToUser && ((MainActivity) getActivity()).viewPager.getCurrentItem() == 0
                && PrefsUtil.getBoolean(getActivity(), "USER_PRIVATE_DATA", "IS_LAUNCHER_KEY", false)) {
            // The flag is cleared before the new MainActivity starts, so the new instance does not
            // restart itself.
            PrefsUtil.putBoolean(getActivity(), "USER_PRIVATE_DATA", "IS_LAUNCHER_KEY", false);
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else if (isVisibleToUser) {
            // Each time the fragment becomes visible, every attached module list shows its loading
            // state and reloads its news.
            if (moduleFragments.size() > 0) {
                for (int i = 0; i < moduleFragments.size(); i++) {
                    NewsListFragment fragment = moduleFragments.get(i);
                    // Null and detached fragments are skipped.
                    if (fragment != null && !fragment.isDetached()) {
                        fragment.showLoading();
                        fragment.loadNews((String)null);
                    }
                }
            }
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // TODO do what you need with the internet state
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();

                if (info != null && info.isAvailable()) {

                }
            }
        }
    };

    @Override
    public void onSelected(int position) {
        // A tab tapped in the indicator moves the content pager to the matching page.
        contentPager.setCurrentItem(position);
    }

    /**
     * Tracks the fragments that FragmentStatePagerAdapter currently holds, by position, so callers
     * can reach a live page without creating a new one.
     */
    public abstract class FragmentCacheAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Entries exist only between instantiateItem and destroyItem for
         * that position.
         */
        private SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

        public FragmentCacheAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Whether the superclass restored a saved fragment or made one through getItem, the
            // returned instance is what gets cached.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped from the cache before the superclass saves and removes the fragment.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for any position that is not currently instantiated.
         */
        public Fragment getCachedFragment(int position) {
            return fragmentCache.get(position);
        }
    }

    /**
     * Pager adapter whose count and pages come straight from moduleFragments, so that list must be
     * filled before the adapter is set.
     */
    public class ModuleFragmentAdapter extends FragmentCacheAdapter {


        public ModuleFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager recreate all pages on a data change
            // instead of keeping stale module fragments.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Reads the current size of moduleFragments; it is 0 until populateModules runs.
            return moduleFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for this index rather than creating a new fragment.
            return moduleFragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    public void onEvent(ForceLogoutEvent event) {
        // Ignored when the fragment is not attached. Otherwise the event's message is shown with a
        // re-login button and a cancel button.
        if (getActivity() != null) {
            InitApp.showConfirmDialogWithNegative(getActivity(), event.getMessage(), "重新登录", "取消", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Re-login clears the stored user data, posts LogoutEvent (which this fragment
                    // also receives and uses to reload its modules), and then opens LoginActivity.
                    InitApp.dismissDialog();

                    ((BaseActivity) getActivity())
                            .clearUserCache(getActivity());
                    com.ixrelor.agri.event.LogoutEvent logoutEvent = new com.ixrelor.agri.event.LogoutEvent();
                    EventBus.getDefault().post(logoutEvent);
                    startActivity(new Intent(getActivity(),
                                    LoginActivity.class));
                    ((BaseActivity) getActivity())
                            .overridePendingTransition(R.anim.in_from_right,
                                    R.anim.stay_screen);
                }
            }, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel also clears the user data and posts LogoutEvent, but it stays on the
                    // current screen.
                    InitApp.dismissDialog();

                    ((BaseActivity) getActivity())
                            .clearUserCache(getActivity());
                    com.ixrelor.agri.event.LogoutEvent logoutEvent = new com.ixrelor.agri.event.LogoutEvent();
                    EventBus.getDefault().post(logoutEvent);
                }
            });
        }
    }
}
