/*
 * Hosts a news and price screen for one selected product. It pairs a popup menu of sites and their
 * products with a tabbed pager whose tabs are the columns fetched for that product. The product
 * comes from the launching intent, from saved preferences, from the first menu entry, or from the
 * menu adapter's callback; each path stores it in currentProduct and calls loadColumns, which
 * queues a ColumnListRequest handled by ColumnListListener and ColumnListErrorListener. The menu
 * is built from a permission JSON string kept in preferences and parsed by parseSites. Columns
 * with regions get a dropdown arrow on their tab and a grid of region labels, and regionSelections
 * remembers the chosen region per column id. Event-bus callbacks, registered in onCreate and
 * unregistered in onDestroy, hide the regions, reload columns or run the logout flow.
 */
package com.ixrelor.agri.activity.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStripWithArrow;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.NewsMenuAdapter;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.event.ProductChangeEvent;
import com.ixrelor.agri.event.RefreshEvent;
import com.ixrelor.agri.event.UserLoggedOutEvent;
import com.ixrelor.agri.fragments.news.ColumnFragmentFactory;
import com.ixrelor.agri.fragments.news.PriceChartFragmentFactory;
import com.ixrelor.agri.model.ColumnInfo;
import com.ixrelor.agri.model.ProductInfo;
import com.ixrelor.agri.model.SiteInfo;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PinyinHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.util.SiteComparator;
import com.ixrelor.agri.util.SiteDao;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.CollectViewPager;
import com.ixrelor.agri.view.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.Request;

/**
 * Also acts as the tab strip's scroll callback through a(...), the menu adapter's
 * product-selection listener, and the click listener for the back and right-arrow views.
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener,
        PagerSlidingTabStripWithArrow.b_2, NewsMenuAdapter.ProductSelectListener {
    /**
     * Container handed to the column-list success and error listeners when loadColumns queues a
     * request.
     */
    private FrameLayout columnTabLayout;

    /**
     * True after showRegions fills the region grid and false after hideRegions empties it.
     */
    public boolean regionsVisible;

    /**
     * Popup holding the site/product menu; it is focusable and outside-touchable, and
     * MenuDismissListener runs whenever it closes.
     */
    PopupWindow menuPopup;
    ClearEditText searchEdit;
    // 新闻地区选择过滤条件
    Map<String, String> regionSelections = new HashMap<String, String>();
    /**
     * Built over the same sites list and productsBySite map that parseSites fills, so the menu
     * shows whatever parseSites last produced.
     */
    NewsMenuAdapter menuAdapter;
    PagerSlidingTabStripWithArrow tabs;
    /**
     * Swiping is turned off in initViews, so the page changes only through the tab strip.
     */
    CollectViewPager childNewsPager;
    /**
     * Reset to 0 by every loadColumns call.
     */
    int pendingPage;

    ImageView leftArrowImage, productWindowImage;
    private ImageView rightArrowImage;
    TextView productNameTextView, searchButton;
    /**
     * Expandable list inside the menu popup; its groups follow the order of the sorted sites list.
     */
    ExpandableListView actualView;
    NewsPagerAdapter pagerAdapter;
    // 地区筛选列表
    private GridLayout regionsGrid;

    /**
     * Read from the launching intent's extras in onCreate.
     */
    boolean isPrice;
    /**
     * Passed to every ColumnFragmentFactory call in getItem; loadColumns sets it back to null
     * before each reload.
     */
    private String columnFilter = null;
    /**
     * Sites built by parseSites, with each site id appearing once and the list sorted with
     * SiteComparator.
     */
    List<SiteInfo> sites = new ArrayList<SiteInfo>();
    /**
     * Maps a site id as decimal text (e.g. "12") to that site's products, each list sorted by
     * ProductInfo's natural order.
     */
    final HashMap<String, List<ProductInfo>> productsBySite = new HashMap<String, List<ProductInfo>>();
    /**
     * Snapshot of sites taken at the end of parseSites.
     */
    List<SiteInfo> sitesCopy = new ArrayList<SiteInfo>();
    /**
     * Filled with putAll, so it holds the same ProductInfo list objects as productsBySite; only
     * the map container is separate.
     */
    final Map<String, List<ProductInfo>> productsBySiteCopy = new HashMap<String, List<ProductInfo>>();

    /**
     * Closed when the view with id surplusLL is clicked.
     */
    private PopupWindow surplusPopup;

    /**
     * HTML for the fixed hotline line, rendered with Html.fromHtml as underlined colored text.
     */
    private String hotlineHtml = "全国统一服务热线:<font color='#0058d3'><u>400-000-0000</u></font>";

    /**
     * The extras are read before initViews because initMenu only picks a default product when
     * currentProduct is still null. So an intent-supplied product loads through setCurrentProduct
     * at the end, and otherwise initMenu does the loading. getExtras() must not be null here, or
     * the first line throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        isPrice = getIntent().getExtras().getBoolean("isPrice");
        ProductInfo product = (ProductInfo) getIntent().getExtras().getSerializable("product");
        currentProduct = product;

        initViews();
        checkPermission();

        // Registers this activity's onEvent methods; onDestroy unregisters it.
        de.greenrobot.event.EventBus.getDefault().register(this);

        if (product != null) {
            setCurrentProduct(product);
        }
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected String getPageTitle() {
        return "首页-价格库";
    }

    /**
     * Event-bus callback for RefreshEvent; it only closes the region grid.
     */
    public void onEvent(RefreshEvent event) {
        hideRegions();
    }

    /**
     * The tab icon is reset to the down arrow only when the current page index is inside columns
     * and that column has at least one region. The grid is emptied in every case. setBounds starts
     * the drawable 3 px in from the left.
     */
    final void hideRegions() {
        regionsVisible = false;
        if (pagerAdapter.columns.size() > childNewsPager.getCurrentItem()
                && pagerAdapter.columns.get(childNewsPager.getCurrentItem()).getRegions() != null
                && pagerAdapter.columns.get(childNewsPager.getCurrentItem()).getRegions().size() > 0) {
            Drawable nav_up = getResources().getDrawable(R.drawable.ic_nav_under);
            nav_up.setBounds(3, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tabs.a(childNewsPager.getCurrentItem(), nav_up);
        }

        regionsGrid.removeAllViews();
    }

    /**
     * Rebuilds the grid with one label per region of the current column. The label equal to that
     * column's saved choice is white and the rest are grey. With regions [全部, A, B] and no entry
     * in regionSelections, 全部 is white. Nothing is added when the index is out of range or the
     * column has no regions.
     */
    final void showRegions() {
        regionsVisible = true;

        regionsGrid.removeAllViews();
        if (pagerAdapter.columns.size() > childNewsPager.getCurrentItem()
                && pagerAdapter.columns.get(childNewsPager.getCurrentItem()).getRegions() != null
                && pagerAdapter.columns.get(childNewsPager.getCurrentItem()).getRegions().size() > 0) {
            List<String> regionList = pagerAdapter.columns.get(childNewsPager.getCurrentItem()).getRegions();
            for (int i = 0; i < regionList.size(); i++) {
                TextView textView = new TextView(this);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setSingleLine(true);
                textView.setText(regionList.get(i));
                String selection = regionSelections.get(pagerAdapter.columns
                        .get(childNewsPager.getCurrentItem()).getColumnId());
                String selectRegion = "全部";

                // A missing entry means no region was chosen for this column, so the default label
                // is highlighted.
                if (selection != null) {
                    selectRegion = selection;
                } else {
                    selectRegion = "全部";
                }

                if (regionList.get(i).equals(selectRegion)) {
                    textView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    textView.setTextColor(Color.parseColor("#B2AFAF"));
                }
                textView.setTextSize(17.0f);
                textView.setPadding((int) ScreenUtil.dip2px(15, this),
                        (int) ScreenUtil.dip2px(12, this), (int) ScreenUtil.dip2px(5, this),
                        (int) ScreenUtil.dip2px(12, this));
                textView.setGravity(Gravity.LEFT);

                // 每行三列，宽度为屏幕宽度的三分之一
                GridLayout.LayoutParams param = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(
                        ScreenUtil.getScreenSize(this)[1] / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Integer.MIN_VALUE is GridLayout's undefined start, so the grid places cells in
                // order. Weight 1 lets the columns share any leftover width.
                param.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
                // The listener receives the label itself, so a click can read which region was
                // tapped.
                textView.setOnClickListener(new RegionItemClickListener(this, textView));
                regionsGrid.addView(textView, param);
            }
        }
    }

    /**
     * Tab-strip scroll callback: the left arrow is hidden only while the strip is at position 0.
     */
    @Override
    public void a(int position, int positionOffset, int positionOffsetPixels, int extra) {
        if (position == 0) {
            leftArrowImage.setVisibility(View.GONE);
        } else {
            leftArrowImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up and wires the header, pager and tab strip, then builds the menu.
     */
    private void initViews() {
        findViewById(R.id.backImage).setOnClickListener(this);
        columnTabLayout = (FrameLayout) findViewById(R.id.colomnTabLayout);
        productWindowImage = (ImageView) findViewById(R.id.productWindowIv);
        productNameTextView = (TextView) findViewById(R.id.productNameTextView);
        leftArrowImage = (ImageView) findViewById(R.id.leftArrowImage);
        rightArrowImage = (ImageView) findViewById(R.id.rightArrowImage);
        rightArrowImage.setOnClickListener(this);
        childNewsPager = (CollectViewPager) findViewById(R.id.childNewsPager);
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        childNewsPager.setAdapter(pagerAdapter);
        // Keeps as few neighbouring column fragments alive as the pager allows, so pages are built
        // close to when they are shown.
        childNewsPager.setOffscreenPageLimit(0);

        // 禁用viewpager的滑动事件
        childNewsPager.setScrollble(false);

        tabs = (PagerSlidingTabStripWithArrow) findViewById(R.id.tabs);
        tabs.setTabTextColorStateList(getResources().getColorStateList(
                R.color.news_tab_text_selector));
        tabs.setTextSize((int) ScreenUtil.spToPx(18, this));
        tabs.setScrollListener(this);
        tabs.setTabBackground(R.drawable.bg_news_tab_selector);

        productWindowImage.setOnClickListener(new ProductWindowClickListener(this));
        tabs.setOnPageChangeListener(new TabPageChangeListener(this));
        tabs.setDelegateClickListener(new TabDelegateClickListener(this));
        regionsGrid = (GridLayout) findViewById(R.id.regionsGridLayout);

        // Must run after productNameTextView is assigned, because the menu adapter receives that
        // view and the default-product branch calls setProductName.
        initMenu();

        // 设置产品的名称
        if (currentProduct != null) {
            setProductName(currentProduct.getClassName());
        }
    }

    /**
     * Parses the stored permission JSON into sites and products, builds the popup and its contact
     * line, and creates the adapter. If no product is selected yet, it picks a default. It then
     * sets each group's expanded state and attaches the search listeners.
     */
    private void initMenu() {
        parseSites(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", ""));
        View menuContentView = LayoutInflater.from(this).inflate(R.layout.news_menu_layout, null);
        actualView = (ExpandableListView) menuContentView.findViewById(R.id.expandableListView);
        searchButton = (TextView) menuContentView.findViewById(R.id.searchB);
        searchEdit = (ClearEditText) menuContentView.findViewById(R.id.searchE);
        int[] deviseArray = ScreenUtil.getScreenSize(this);
        int width, height;
        width = deviseArray[0];

        height = width - ScreenUtil.getStatusBarHeight(this) - ScreenUtil.getTitleBarHeight(this)
                - (int) ScreenUtil.dip2px(50, this);

        menuPopup = new PopupWindow(menuContentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // A background drawable is set so the outside-touch and focus settings can close the
        // popup.
        menuPopup.setBackgroundDrawable(new ColorDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);

        menuPopup.setOnDismissListener(new MenuDismissListener(this));

        TextView telephoneTextView = (TextView) menuContentView.findViewById(R.id.telephoneTV);
        // If the stored contact name equals the hotline label, the fixed hotline is shown.
        // Otherwise a manager line is built from the stored phone number and contact name.
        if ("服务热线".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))) {
            telephoneTextView.setText(Html.fromHtml(hotlineHtml));
        } else {
            telephoneTextView.setText(Html.fromHtml("客户经理:"
                    + "<font color='#0058d3'><u>"
                    + PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")
                    + "</u></font><font color='#0058d3'>("
                    + PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")
                    + ")</font>"));
        }

        telephoneTextView.setOnClickListener(new TelephoneClickListener(this));

        menuAdapter = new NewsMenuAdapter(this,
                sites, productsBySite, productNameTextView,
                menuPopup, this);

        // The default comes from the saved product when its name is non-empty; otherwise it is the
        // first child of the first group. Either way group 0, child 0 is marked as selected.
        // Exceptions are caught here so the rest of the menu setup still runs.
        try {
            if (currentProduct == null && sites.size() > 0) {
                ProductInfo defaultProduct = null;
                if ( !TextUtils.isEmpty(PrefsUtil.getString(NewsActivity.this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", "")) ) {
                    defaultProduct = new ProductInfo();
                    defaultProduct.setClassName(PrefsUtil.getString(NewsActivity.this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", ""));
                    defaultProduct.setClassId(PrefsUtil.getString(NewsActivity.this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID", ""));
                    defaultProduct.setSiteId(PrefsUtil.getString(NewsActivity.this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_SITEID", ""));
                } else {
                    defaultProduct = menuAdapter.getProduct(0, 0);
                }

                if (defaultProduct != null) {
                    menuAdapter.selectedChildPosition = 0;
                    menuAdapter.selectedGroupPosition = 0;
                    currentProduct = defaultProduct;
                    setProductName(currentProduct.getClassName());
                    loadColumns(currentProduct.getClassId(), currentProduct.getSiteId(), this, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        actualView.setGroupIndicator(null);
        actualView.setAdapter(menuAdapter);

        actualView.setOnGroupClickListener(new GroupClickListener(this));

        // 获取所有地区项对象
        int count = sites.size();
        HashMap<String, SiteInfo> collapseSites = new SiteDao(this).getSiteMap();
        for (int position = 0; position < count; position++) {
            if (collapseSites.containsKey(sites.get(position).getSiteId())) {
                if (collapseSites.get(sites.get(position).getSiteId()).getCollapsed() == 1) {
                    actualView.collapseGroup(position);
                } else {
                    actualView.expandGroup(position);
                }
            } else {
                actualView.expandGroup(position);
            }
        }

        // The text watcher, the search button and the key listener all receive the popup's content
        // view.
        searchEdit.addTextChangedListener(new SearchTextWatcher(this, menuContentView));

        searchButton.setOnClickListener(new SearchButtonClickListener(this, menuContentView));

        searchEdit.setOnKeyListener(new SearchKeyListener(this, menuContentView));

    }

    /**
     * Shows the no-permission overlay only when a user id is stored but the permission string is
     * empty, does not parse, has no info_mobile array, or that array is empty. For example, user
     * id "42" with {"info_mobile":[]} shows the overlay. With no stored user id, the overlay is
     * hidden, the same as when permissions exist.
     */
    public void checkPermission() {
        try {
            String userId = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            String permisssion = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");

            JSONObject dataJson = null;
            JSONArray jsonArray = null;
            try {
                dataJson = new JSONObject(permisssion);
            } catch (Exception e) {

            }
            // If the first parse failed, dataJson is null and this call throws; the catch leaves
            // jsonArray null, which counts as having no permission.
            try {
                jsonArray = dataJson.getJSONArray("info_mobile");
            } catch (Exception e) {

            }
            if ("".equalsIgnoreCase(userId) == false
                    && (permisssion == null || permisssion.equalsIgnoreCase("")
                    || jsonArray == null || jsonArray.length() == 0)) {
                findViewById(R.id.noNewsPermissionLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.noNewsPermissionLayout).setClickable(true);
                // This is the telephoneTV in the activity layout, not the one inside the menu
                // popup.
                TextView telephoneTextView = (TextView) findViewById(R.id.telephoneTV);
                if ("服务热线".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))) {
                    telephoneTextView.setText(Html.fromHtml(hotlineHtml));
                } else {
                    telephoneTextView.setText(Html.fromHtml("客户经理:"
                            + "<font color='#0058d3'><u>"
                            + PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")
                            + "</u></font><font color='#0058d3'>("
                            + PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")
                            + ")</font>"));
                }

                telephoneTextView.setOnClickListener(new NoPermissionClickListener(this));

                findViewById(R.id.openPermissonTv).setOnClickListener(
                        new OpenPermissionClickListener(this));
            } else if ("".equalsIgnoreCase(userId)) {
                findViewById(R.id.noNewsPermissionLayout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.noNewsPermissionLayout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both back views close the activity. The right arrow opens the channel-order screen with the
     * current product and its display-price flag, and does nothing when no product is chosen.
     */
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            // 点击首页返回按钮
            case R.id.backImage:
                finish();
                break;
            case R.id.rightArrowImage:
                if (currentProduct != null) {
                    // Records an analytics event before opening the channel-order screen.
                    StatService.onEvent(this, "channel_order", "资讯-排序");
                    Intent intent = new Intent(this, ChannelOrderActivity.class);
                    intent.putExtra("product", currentProduct);
                    intent.putExtra("isDisplayPrice", currentProduct.isDisplayPrice());
                    startActivity(intent);
                }
                break;
            case R.id.backPermissionImage:
                finish();
                break;
            case R.id.surplusLL:
                surplusPopup.dismiss();
                break;
            default:
                break;
        }
    }

    public void setProductName(String productName) {
        productNameTextView.setText(productName);
    }

    /**
     * Resets paging and the column filter before each load. With no stored user id, it opens the
     * login screen, with a slide-in transition applied through the passed activity, and sends no
     * request. Otherwise it queues a request, using method 1, which is Volley's POST, carrying the
     * class and site ids. position goes to ColumnListListener; callers pass -1 for a fresh load,
     * and ProductChangeEvent type 1 passes its own position.
     */
    public void loadColumns(String classid, String siteid, Activity activity, int position) {
        pendingPage = 0;
        columnFilter = null;
        String token = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", "");

        // 如果未登录 则提示需要登录
        if ("".equalsIgnoreCase(token)) {
            startActivity(new Intent(NewsActivity.this, LoginActivity.class));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
        } else {
            ColumnListRequest columnListRequest = new ColumnListRequest(this, 1,
                    "https://mapi.service.example/agri/2/getcolumnlist",
                    new ColumnListListener(this, this,
                            columnTabLayout, 4, classid, position),
                    new ColumnListErrorListener(this, this, columnTabLayout),
                    activity, classid, siteid);
            ((InitApp) activity.getApplication()).addToRequestQueue(columnListRequest);
        }
    }

    /**
     * Clears the cached user data, broadcasts UserLoggedOutEvent, then shows the event's message
     * in a dialog with re-login and cancel actions.
     */
    public void onEvent(LogoutEvent event) {
        if (this != null) {
            clearUserCache(this);
            de.greenrobot.event.EventBus.getDefault().post(new UserLoggedOutEvent());

            InitApp.showAlertDialog(this, event.getMessage(), "重新登录", "取消", new LogoutOkListener(this),
                    new LogoutCancelListener(this)
            );
        }
    }

    /**
     * Unregistering matches the registration in onCreate; without it the event bus would keep
     * delivering to, and holding, a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * 检查token
     */
    public void requestTokenCheck() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("product_type", "8");
            params.put("user_id",
                    PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            params.put("access_token",
                    PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            String url = InitApp
                    .buildUrl("https://mapi.service.example/integral/checktoken?", params, false);
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url,
                    new TokenCheckListener(this), new TokenCheckErrorListener(this));
            ((InitApp) getApplication()).addToRequestQueue(request);
        } else {
            ToastUtils.show(NewsActivity.this, "当前无网络连接，请稍后重试",
                    R.drawable.no_network_error);
        }
    }

    /**
     * 获取权限列表
     */
    final void loadUserPowers() {
        // Queues a POST (method 1) for the user's permission list; UserPowersListener and
        // UserPowersErrorListener handle the reply.
        if (this != null) {
            UserPowersRequest request = new UserPowersRequest(this, 1,
                    "https://mapi.service.example/agri/2/userpowers", new UserPowersListener(this),
                    new UserPowersErrorListener(this));
            ((InitApp) getApplication()).addToRequestQueue(request);
        }
    }

    /**
     * Rebuilds sites and productsBySite from scratch. Each info_mobile entry becomes one
     * ProductInfo, added to its site's list, and a new SiteInfo is added when sites does not
     * already contain it, as judged by SiteInfo's equals. The early return skips the sorting and
     * the copies. A JSON error partway through is caught, and the entries read so far are still
     * sorted and copied below.
     */
    final void parseSites(String sitesJson) {
        try {
            sites.clear();
            productsBySite.clear();
            String userId = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");

            JSONObject json = new JSONObject(sitesJson);
            JSONArray infos = json.getJSONArray("info_mobile");
            if ("".equalsIgnoreCase(userId) == false && sitesJson != null
                    && (sitesJson.equalsIgnoreCase("") == false)
                    && infos.length() > 0) {
            } else {
                return;
            }
            String productName = PrefsUtil.getString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", "");
            // Clears the saved product name when it no longer occurs anywhere in the permission
            // text, so initMenu will not restore a product the user has lost.
            if (!sitesJson.contains(productName)) {
                PrefsUtil.putString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", "");
            }
            PinyinHelper pinyin = PinyinHelper.getInstance();
            for (int i = 0; i < infos.length(); i++) {
                JSONObject obj = infos.getJSONObject(i);
                ProductInfo p = new ProductInfo();
                // siteid and classid are read as ints and stored as decimal text, so map keys and
                // ids look like "12", not "012".
                p.setSiteId(obj.getInt("siteid") + "");
                p.setClassId(obj.getInt("classid") + "");
                p.setClassName(obj.getString("classname"));
                p.setPinyin(obj.getString("pinyin"));
                p.setSiteName(obj.getString("sitename"));

                List<ProductInfo> ps = productsBySite.get(obj
                        .getInt("siteid") + "");

                if (ps == null) {
                    ps = new ArrayList<ProductInfo>();
                    productsBySite.put(obj.getInt("siteid")
                            + "", ps);
                }
                ps.add(p);

                SiteInfo site = new SiteInfo();
                site.setSiteId(obj.getInt("siteid") + "");
                site.setSiteName(obj.getString("sitename"));
                if (sites.contains(site) == false) {
                    // Takes the first letter of the site name's pinyin; the initial is set only
                    // when that letter is A–Z, and other sites keep no initial.
                    String first = pinyin.getPinyin(site.getSiteName())
                            .substring(0, 1).toUpperCase();
                    if (first.matches("[A-Z]")) {
                        site.setInitial(first.toUpperCase());
                    }
                    sites.add(site);
                }
            }

            for (String siteId : productsBySite.keySet()) {
                // Relies on ProductInfo being Comparable; a ClassCastException here would be
                // caught like any parse error.
                Collections.sort(productsBySite.get(siteId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorting and copying run after the catch, so even partly parsed data comes out ordered
        // and mirrored in the copies.
        SiteComparator comparator = new SiteComparator();
        Collections.sort(sites, comparator);
        productsBySiteCopy.clear();
        productsBySiteCopy.putAll(productsBySite);

        sitesCopy.clear();
        sitesCopy.addAll(sites);
    }

    /**
     * Called by the menu adapter when a product is picked. It shows the product, reloads its
     * columns and saves its name, class id and site id, which initMenu reads back next time.
     */
    @Override
    public void onProductSelected(ProductInfo product) {
        if (product != null && this != null) {
            currentProduct = product;
            productNameTextView.setText(currentProduct.getClassName());
            loadColumns(currentProduct.getClassId(), currentProduct.getSiteId(), this, -1);

            PrefsUtil.putString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", currentProduct.getClassName());
            PrefsUtil.putString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID", currentProduct.getClassId());
            PrefsUtil.putString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_SITEID", currentProduct.getSiteId());
        }
    }

    /**
     * Same as onProductSelected but does not save the product to preferences; onCreate uses it for
     * a product passed in the intent.
     */
    public void setCurrentProduct(ProductInfo product) {
        if (product != null && this != null) {
            currentProduct = product;
            productNameTextView.setText(currentProduct.getClassName());
            loadColumns(currentProduct.getClassId(), currentProduct.getSiteId(), this, -1);
        }
    }

    /**
     * 更改浏览栏目列表
     *
     * @param event
     */
    public void onEvent(ProductChangeEvent event) {
        if (event.type == 1) {
            loadColumns(currentProduct.getClassId(), currentProduct.getSiteId(), this, event.position);
        } else {
            loadColumns(currentProduct.getClassId(), currentProduct.getSiteId(),
                    this, -1);
        }
    }

    /**
     * Records each fragment the pager instantiates, whether newly created or reused by the
     * fragment manager, and forgets it on destroy. getCachedFragment therefore returns the live
     * fragment at a position, or null.
     */
    public abstract class BaseFragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {

        private SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

        public BaseFragmentAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getCachedFragment(int position) {
            return fragmentCache.get(position);
        }

    }

    // 资讯子栏目的分页适配器
    public class NewsPagerAdapter extends BaseFragmentAdapter {
        /**
         * The tab list: count, titles and fragments all come from it, and clearColumns also clears
         * regionSelections so old region choices do not carry over.
         */
        public final ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();

        public NewsPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        public void clearColumns() {
            regionSelections.clear();
            columns.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return columns.get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is the pager's POSITION_NONE, so every data-set change rebuilds all pages, which
            // keeps them matching a replaced column list.
            return -2;
        }

        @Override
        public int getCount() {
            return columns.size();
        }

        /**
         * Returns null when no product is selected. Position 0 always gets the first-page flag.
         * For a product that displays prices, any later column named 价格 becomes a price-chart
         * fragment and every other column becomes an ordinary column fragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (currentProduct != null) {

                if (currentProduct.isDisplayPrice()) {
                    if (position == 0) {
                        fragment = (ColumnFragmentFactory.newInstance(
                                true, columns.get(position),
                                currentProduct, columnFilter, null));
                    } else {
                        // pagerAdapter is this adapter, so this is the same list as columns.
                        if ("价格".equals(pagerAdapter.columns.get(position).getName())) {
                            fragment = (PriceChartFragmentFactory.newInstance(
                                    columns.get(position),
                                    currentProduct));
                        } else {
                            fragment = (ColumnFragmentFactory.newInstance(
                                    false, columns.get(position),
                                    currentProduct, columnFilter, null));
                        }
                    }
                } else {
                    switch (position) {
                        case 0:
                            fragment = (ColumnFragmentFactory.newInstance(
                                    true, columns.get(position),
                                    currentProduct, columnFilter, null));
                            break;
                        default:
                            fragment = (ColumnFragmentFactory.newInstance(
                                    false, columns.get(position),
                                    currentProduct, columnFilter, null));
                    }
                }

            }
            return fragment;
        }

        /**
         * When the index is still inside columns, the column's region choice is dropped too, so a
         * rebuilt page starts from the default 全部.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            if (columns.size() > position) {
                regionSelections.remove(columns.get(position).getColumnId());
            }
        }
    }
}
