/*
 * Shows news for one product as a row of column tabs over a ViewPager, with one fragment per
 * column. A product comes from the launching Intent, from the stored last choice or from the
 * site/product picker popup; each of these paths sets currentProduct and calls loadColumns.
 * loadColumns posts a signed request, rebuilds the adapter's columns (a leading "全部" column, then
 * either a locally saved channel order or the server's list) and re-binds the tab strip. The
 * sub-column grid and the calendar popup publish the user's choices as EventBus events rather than
 * touching the fragments. Login state, permission JSON and contact details are read from
 * preferences under "USER_PRIVATE_DATA", and server codes 1011 and 1012 are handled as an ended
 * session.
 */
package com.ixrelor.agri.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.astuetz.PagerSlidingTabStripWithArrow;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.adapter.SiteExpandableAdapter2;
import com.ixrelor.agri.db.ApiRequest;
import com.ixrelor.agri.db.ApiSuccessListener;
import com.ixrelor.agri.db.ErrorCallback;
import com.ixrelor.agri.db.GroupComparator;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PinyinHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.event.ChannelOrderChangedEvent;
import com.ixrelor.agri.event.DateSelectedEvent;
import com.ixrelor.agri.event.ForceLogoutEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.event.RefreshEvent;
import com.ixrelor.agri.event.ResetDateEvent;
import com.ixrelor.agri.event.SubColumnSelectedEvent;
import com.ixrelor.agri.fragments.news2.PriceWebFragment;
import com.ixrelor.agri.fragments.news2.SubscribeNewsFragment;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.model.SiteGroup;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.CollectViewPager;
import com.ixrelor.agri.view.KCalendar;
import com.ixrelor.agri.view.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the header views and the calendar popup's surplus
 * area. It takes tab-strip callbacks through a(...) and receives picker choices through
 * onChildSelected.
 */
public class NewsSubscribeActivity extends BaseActivity implements
        View.OnClickListener, PagerSlidingTabStripWithArrow.b_2, SiteExpandableAdapter2.OnChildSelectListener {

    /**
     * Built once in initCalendar and shown under the calendar icon by showCalendarPopup. It is
     * dismissed when a date is picked, when the today button is used, or when surplusLL is tapped.
     */
    private PopupWindow calendarPopup;
    private KCalendar calendar;
    /**
     * Holds a "yyyy-MM-dd" string or null, and getItem hands it to each SubscribeNewsFragment it
     * creates. loadColumns and the today button reset it to null, and initCalendar nulls it once
     * it has used it to seed the calendar.
     */
    private String selectedDate = null;
    /**
     * The page that was selected before the latest onPageSelected, kept so that page's tab icon
     * can be reset. loadColumns sets it back to 0 before a reload.
     */
    private int currentPageIndex;
    private TextView productNameView;
    private View leftArrowView;
    private ImageView rightArrowView;
    private CollectViewPager newsPager;
    private PagerSlidingTabStripWithArrow tabStrip;
    private ColumnPagerAdapter pagerAdapter;
    private boolean isPriceMode;
    private View calendarView;
    private GridLayout regionGrid;
    /**
     * True while showSubColumns has filled regionGrid and false after hideSubColumns. The tab-tap
     * handler and the grid items read it to decide whether to collapse.
     */
    public boolean subColumnExpanded;
    /**
     * Maps a column's sccid to the sub-column name chosen for it. A missing key is treated as "全部"
     * by showSubColumns. clearColumns empties the map, and ColumnPagerAdapter.destroyItem drops
     * the entry of a page that the pager destroys.
     */
    private Map<String, String> selectedSubColumns = new HashMap<String, String>();
    /**
     * The container handed to ApiSuccessListener and ErrorCallback in loadColumns.
     */
    private FrameLayout columnTabContainer;
    private PopupWindow listPopup;
    private ExpandableListView expandableList;
    private SiteExpandableAdapter2 siteAdapter;
    private TextView searchButton;
    /**
     * siteGroups and productsBySite are the live lists behind every SiteExpandableAdapter2 created
     * here. A search refills them in place from the full copies below, so their object identity
     * must not change.
     */
    private List<SiteGroup> siteGroups = new ArrayList<SiteGroup>();
    /**
     * Keyed by site id as a string, holding that site's products in sorted order.
     */
    private final HashMap<String, List<Product>> productsBySite = new HashMap<String, List<Product>>();
    private ClearEditText searchEdit;
    private boolean searchActive;
    private View emptyView;
    /**
     * allSiteGroups and allProductsBySite are snapshots taken at the end of parseSiteList. Search
     * filters from them, and clearing the search text copies them back into the live lists. The
     * map snapshot shares its per-site lists with productsBySite. Search does not add to those
     * shared lists because it clears productsBySite first and builds fresh lists.
     */
    private List<SiteGroup> allSiteGroups = new ArrayList<SiteGroup>();
    private final Map<String, List<Product>> allProductsBySite = new HashMap<String, List<Product>>();
    /**
     * HTML used for the contact line whenever the stored contact name equals "服务热线"; Html.fromHtml
     * renders the font colour and underline.
     */
    private String hotlineHtml = "全国统一服务热线:<font color='#0058d3'><u>400-000-0000</u></font>";

    /**
     * The launching Intent must carry an extras Bundle, because getExtras() is dereferenced
     * directly. "isPrice" reads as false when absent, and "product" may be null, in which case the
     * product is chosen later by the picker.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_news);

        // currentProduct is assigned before initViews, so initViews can already show the product's
        // name in the header.
        isPriceMode = getIntent().getExtras().getBoolean("isPrice");
        Product product = (Product) getIntent().getExtras().getSerializable(
                "product");
        this.currentProduct = product;
        // initViews must run before checkNewsPermission and applyProduct, because both look up or
        // use the views and the pager adapter that initViews creates.
        initViews();
        checkNewsPermission();

        // 注册事件总线
        EventBus.getDefault().register(this);

        // Registration with EventBus happens before applyProduct starts the column request. Events
        // posted while the request is in flight therefore already reach this activity.
        if (product != null) {
            applyProduct(product);
        }
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "首页-价格库";
    }

    /**
     * EventBus delivers events to public onEvent methods by parameter type. A RefreshEvent
     * collapses the sub-column grid and resets the current tab's icon.
     */
    public void onEvent(RefreshEvent even) {
        hideSubColumns();
    }

    /**
     * Wires the fixed header views, the pager and its adapter, and the tab strip with its
     * page-change and tab-tap handlers. It builds the calendar popup first because onClick later
     * shows it from the calendar icon.
     */
    private void initViews() {
        initCalendar();

        findViewById(R.id.backImage).setOnClickListener(this);
        columnTabContainer = (FrameLayout) findViewById(R.id.colomnTabLayout);
        productNameView = (TextView) findViewById(R.id.productNameTextView);
        leftArrowView = findViewById(R.id.leftArrowImage);
        leftArrowView.setOnClickListener(this);
        rightArrowView = (ImageView) findViewById(R.id.rightArrowImage);
        rightArrowView.setOnClickListener(this);
        newsPager = (CollectViewPager) findViewById(R.id.childNewsPager);
        calendarView = findViewById(R.id.calendarIv);
        calendarView.setOnClickListener(this);

        pagerAdapter = new ColumnPagerAdapter(
                getSupportFragmentManager());
        newsPager.setAdapter(pagerAdapter);
        // ViewPager raises a limit below 1 to 1, so one page on each side of the current page
        // stays alive.
        newsPager.setOffscreenPageLimit(0);
        newsPager.setScrollble(true);
        tabStrip = (PagerSlidingTabStripWithArrow) findViewById(R.id.tabs);
        tabStrip.setTabTextColorStateList(getResources().getColorStateList(
                R.color.news_tab_text_selector));
        tabStrip.setTextSize((int) ScreenUtil.dpToPx(15, this));
        // Routes the tab strip's callbacks to this activity's a(int, int, int, int), which toggles
        // the left arrow.
        tabStrip.setScrollListener(this);
        tabStrip.setTabBackground(R.drawable.bg_news_tab_selector);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                           int positionOffsetPixels) {

            }

            // Runs in two steps. First the previously selected page gets ic_nav_under back if it
            // has sub-columns. Then the new page either gets ic_nav_on and an open grid, or the
            // grid is hidden. currentPageIndex is updated last so that the first step still sees
            // the old page. For example, moving from page 2 (with sub-columns) to page 3 (without)
            // gives page 2 the "under" icon, hides the grid and sets the index to 3.
            @Override
            public void onPageSelected(int position) {
                // A column counts as having sub-columns only when its list is non-null and
                // non-empty. The same test is repeated in every icon and grid decision in this
                // class.
                if (pagerAdapter.columns.get(currentPageIndex).getSubColumns() != null
                        && pagerAdapter.columns.get(currentPageIndex)
                        .getSubColumns().size() > 0) {
                    Drawable icon =
                            getResources().getDrawable(
                                    R.drawable.ic_nav_under);
                    // A Drawable from getDrawable has empty bounds until they are set. Here the
                    // left edge starts 3 px in, so the drawn width is the minimum width minus 3.
                    icon.setBounds(3, 0, icon.getMinimumWidth(),
                            icon.getMinimumHeight());
                    tabStrip.a(currentPageIndex, icon);
                }
                // showSubColumns reads newsPager.getCurrentItem(), so it relies on the pager
                // having already moved to this position when the callback runs.
                if (pagerAdapter.columns.get(position).getSubColumns() != null
                        && pagerAdapter.columns.get(position).getSubColumns().size() > 0) {
                    Drawable icon =
                            getResources()
                                    .getDrawable(R.drawable.ic_nav_on);
                    icon.setBounds(3, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    tabStrip.a(position, icon);
                    showSubColumns();
                } else {
                    hideSubColumns();
                }
                // Stored last so the next selection can reset this page's icon.
                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Reacts to a tab tap only when the tapped tab is already selected and has sub-columns. It
        // toggles between the open grid with ic_nav_on and the closed grid with ic_nav_under. Taps
        // on other tabs do nothing in this handler.
        tabStrip.setDelegateClickListener(new PagerSlidingTabStripWithArrow.c_2() {
            @Override
            public void a(View view, int index) {
                if (pagerAdapter.columns.get(index).getSubColumns() != null
                        && pagerAdapter.columns.get(index).getSubColumns()
                        .size() > 0) {
                    // A tap on a different tab falls through here, leaving the grid unchanged.
                    if (index == currentPageIndex) {
                        if (subColumnExpanded) {
                            Drawable icon =
                                    getResources()
                                            .getDrawable(R.drawable.ic_nav_under);
                            icon.setBounds(3, 0, icon.getMinimumWidth(),
                                    icon.getMinimumHeight());
                            tabStrip.a(index, icon);
                            hideSubColumns();
                        } else {
                            Drawable icon =
                                    getResources()
                                            .getDrawable(R.drawable.ic_nav_on);
                            icon.setBounds(3, 0, icon.getMinimumWidth(),
                                    icon.getMinimumHeight());
                            tabStrip.a(index, icon);
                            showSubColumns();
                        }
                    }
                }
            }
        });

        // The grid that showSubColumns fills with one TextView per sub-column and that
        // hideSubColumns empties.
        regionGrid = (GridLayout) findViewById(R.id.regionsGridLayout);

        // currentProduct is set only when onCreate received a product. In the other case the name
        // is filled later by the picker or by initSearchPopup.
        if (currentProduct != null) {
            setProductName(currentProduct.getName());
        }
    }

    /**
     * Builds the site/product picker popup from the permission JSON stored under
     * USER_PERMISSION_KEY3. Without a product from the Intent, it also restores the last chosen
     * product, or else takes the first product of the first site, and loads its columns. It then
     * wires the group expand state, the contact line and the two search triggers.
     */
    private void initSearchPopup() {
        String string = PrefsUtil.getString(NewsSubscribeActivity.this,
                "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
        parseSiteList(string);
        View popupLayout = LayoutInflater.from(NewsSubscribeActivity.this)
                .inflate(R.layout.news_menu_layout, null);
        expandableList = (ExpandableListView) popupLayout
                .findViewById(R.id.expandableListView);
        searchButton = (TextView) popupLayout.findViewById(R.id.searchB);
        searchEdit = (ClearEditText) popupLayout.findViewById(R.id.searchE);
        // The popup height is the first element of getScreenSize minus the status bar, the
        // navigation bar and 50 dp. For example, 1920 − 60 − 0 − 150 (50 dp at density 3) gives
        // 1710 px.
        int[] screenHW = ScreenUtil.getScreenSize(NewsSubscribeActivity.this);
        listPopup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                screenHW[0]
                        - ScreenUtil.getStatusBarHeight(NewsSubscribeActivity.this)
                        - ScreenUtil.getNavigationBarHeight(NewsSubscribeActivity.this)
                        - (int) ScreenUtil.dpToPxF(50, NewsSubscribeActivity.this));
        // On older Android releases a PopupWindow dismisses on outside touches only if it has a
        // background, so an empty ColorDrawable is set together with setOutsideTouchable.
        listPopup.setBackgroundDrawable(new ColorDrawable());
        listPopup.setFocusable(true);
        listPopup.setOutsideTouchable(true);
        listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        TextView telephoneView = (TextView) popupLayout
                .findViewById(R.id.telephoneTV);

        // When the stored contact name is "服务热线" the fixed hotline HTML is shown. Otherwise the
        // line reads "客户经理:" followed by the stored number, underlined in blue, and the stored
        // name in blue parentheses. For a stored number T and name N the text is "客户经理:T(N)".
        if ("服务热线".equals(PrefsUtil.getString(NewsSubscribeActivity.this,
                "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))) {
            telephoneView.setText(Html.fromHtml(hotlineHtml));
        } else {
            telephoneView.setText(Html
                    .fromHtml("客户经理:"
                            + "<font color='#0058d3'><u>"
                            + PrefsUtil.getString(NewsSubscribeActivity.this,
                            "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY",
                            "")
                            + "</u></font>"
                            + "<font color='#0058d3'>("
                            + PrefsUtil.getString(NewsSubscribeActivity.this,
                            "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY",
                            "") + ")</font>"));
        }

        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. The number is re-read from preferences on each tap.
        telephoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:"
                                + PrefsUtil.getString(NewsSubscribeActivity.this,
                                "USER_PRIVATE_DATA",
                                "PREF_CONTACT_TEL_KEY", "")));
                startActivity(intent);
            }
        });

        // The adapter reads the live siteGroups and productsBySite and is given the header name
        // view and the popup. This activity is the listener, so a choice reaches onChildSelected.
        siteAdapter = new SiteExpandableAdapter2(
                NewsSubscribeActivity.this, siteGroups, productsBySite,
                productNameView,
                listPopup, this);

        // The default product is picked only when no product came from the Intent and parsing
        // produced at least one site. A non-empty stored product name rebuilds the product from
        // the three stored strings. Otherwise the adapter's child 0 of group 0 is used. Both
        // branches mark group 0 child 0 as selected in the adapter.
        try {
            Product defaultProduct = null;
            if (currentProduct == null) {
                if (siteGroups.size() > 0) {
                    if (!TextUtils
                            .isEmpty(PrefsUtil
                                    .getString(NewsSubscribeActivity.this,
                                            "USER_SELECTED_PRODUCT",
                                            "USER_PRODUCT_NAME", ""))) {
                        defaultProduct = new Product();
                        defaultProduct
                                .setName(PrefsUtil.getString(
                                        NewsSubscribeActivity.this,
                                        "USER_SELECTED_PRODUCT",
                                        "USER_PRODUCT_NAME", ""));
                        defaultProduct
                                .setClassId(PrefsUtil.getString(
                                        NewsSubscribeActivity.this,
                                        "USER_SELECTED_PRODUCT",
                                        "USER_PRODUCT_CLASSID", ""));
                        defaultProduct
                                .setSiteId(PrefsUtil.getString(
                                        NewsSubscribeActivity.this,
                                        "USER_SELECTED_PRODUCT",
                                        "USER_PRODUCT_SITEID", ""));
                    } else {
                        // If findChild returns null, defaultProduct stays null, nothing is loaded
                        // and the header name stays unchanged.
                        defaultProduct = siteAdapter.findChild(0, 0);
                    }
                    if (defaultProduct != null) {
                        siteAdapter.selectedChild = 0;
                        siteAdapter.selectedGroup = 0;
                        currentProduct = defaultProduct;
                        setProductName(currentProduct.getName());
                        loadColumns(currentProduct.getClassId(),
                                currentProduct.getSiteId(), NewsSubscribeActivity.this, -1);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the default-product block is printed, and building the popup
            // continues.
            e.printStackTrace();
        }

        expandableList.setGroupIndicator(null);
        expandableList.setAdapter(siteAdapter);
        // Toggles the group itself and stores the result for that site: 1 means collapsed and 2
        // means expanded. Returning true marks the click as handled, so ExpandableListView does
        // not toggle the group a second time.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                NewsDbHelper dbHelper = new NewsDbHelper(NewsSubscribeActivity.this);
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                    // 数据库更新入库
                    dbHelper.saveSiteStatus(
                            siteGroups.get(groupPosition), 1);
                } else {
                    parent.expandGroup(groupPosition);
                    dbHelper.saveSiteStatus(
                            siteGroups.get(groupPosition), 2);
                }
                return true;
            }
        });
        // Reapplies the stored expand state per site. A site with no stored state, or with any
        // state other than 1, is expanded, so new sites open expanded.
        NewsDbHelper dbHelper = new NewsDbHelper(NewsSubscribeActivity.this);
        HashMap<String, SiteGroup> siteGroupStatus = dbHelper
                .querySiteStatusMap();
        int groupCount = siteGroups.size();
        for (int position = 0; position < groupCount; position++) {
            // 控制站点收缩或者展开
            if (siteGroupStatus.containsKey(siteGroups.get(position).getSiteId())
                    && siteGroupStatus.get(siteGroups.get(position).getSiteId()).getExpandState() == 1) {
                expandableList.collapseGroup(position);
            } else {
                expandableList.expandGroup(position);
            }
        }

        // The button turns red with the active background while text is present and grey
        // otherwise. In afterTextChanged, emptying the field also restores the full lists and the
        // list view. Because every adapter here is built on the same siteGroups and productsBySite
        // objects, refilling them and notifying the current adapter is enough. On restore every
        // group is expanded, without looking at the stored collapse states.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    searchButton.setTextColor(Color.parseColor("#E04B49"));
                    searchButton
                            .setBackgroundResource(R.drawable.ic_bg_search_button_view);
                } else {
                    searchButton.setTextColor(Color.parseColor("#BEBEBE"));
                    searchButton
                            .setBackgroundResource(R.drawable.ic_bg_search_myproduct_view);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchButton.setTextColor(Color.parseColor("#E04B49"));
                    searchButton
                            .setBackgroundResource(R.drawable.ic_bg_search_button_view);
                } else {
                    expandableList.setVisibility(View.VISIBLE);
                    popupLayout.findViewById(R.id.errorContainer).setVisibility(
                            View.GONE);
                    // The lists are refilled in place rather than replaced, so the adapter's
                    // references stay valid.
                    siteGroups.clear();
                    siteGroups.addAll(allSiteGroups);
                    productsBySite.clear();
                    productsBySite.putAll(allProductsBySite);
                    siteAdapter.notifyDataSetChanged();
                    for (int i = 0; i < siteGroups.size(); i++) {
                        expandableList.expandGroup(i);
                    }
                    searchButton.setTextColor(Color.parseColor("#BEBEBE"));
                    searchButton
                            .setBackgroundResource(R.drawable.ic_bg_search_myproduct_view);
                }
            }
        });

        // Filters the full lists by a case-sensitive substring test on product names, using the
        // trimmed query. A query of only spaces is ignored. For example, "ab" matches "abc" and
        // "xab" but not "AB". A site appears in the result only when at least one of its products
        // matches, and it keeps its original position in allSiteGroups.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String searchName = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(searchName)) {
                    // 关闭小键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            searchButton.getWindowToken(), 0); //强制隐藏键盘

                    productsBySite.clear();
                    siteGroups.clear();

                    // allProductsBySite holds a list for every site id in allSiteGroups, because
                    // parseSiteList stores a product list for a site before adding its group.
                    for (int siteIndex = 0; siteIndex < allSiteGroups.size(); siteIndex++) {
                        SiteGroup site = allSiteGroups.get(siteIndex);
                        List<Product> products = allProductsBySite.get(site
                                .getSiteId());
                        for (int productIndex = 0; productIndex < products
                                .size(); productIndex++) {
                            String productName = products.get(productIndex)
                                    .getName();
                            // indexOf returns -1 when the query is absent, so any other result
                            // means the name contains the query.
                            if (productName.indexOf(searchName) != -1) {
                                SiteGroup siteGroup = new SiteGroup();
                                siteGroup.setSiteId(site.getSiteId());
                                siteGroup.setSiteName(site.getSiteName());
                                // The contains check relies on SiteGroup.equals to keep one group
                                // per site across several matching products, because a new
                                // SiteGroup object is created for each match.
                                if (!siteGroups.contains(siteGroup)) {
                                    siteGroups.add(siteGroup);
                                }
                                if (productsBySite.containsKey(site.getSiteId())) {
                                    productsBySite.get(site.getSiteId()).add(
                                            products.get(productIndex));
                                } else {
                                    List<Product> siteProducts = new ArrayList<Product>();
                                    siteProducts.add(products.get(productIndex));
                                    productsBySite.put(site.getSiteId(), siteProducts);
                                }
                            }
                        }
                    }

                    // An empty productsBySite means nothing matched. The list is hidden and the
                    // error container is shown through showErrorLayout.
                    if (productsBySite.size() == 0) {
                        expandableList.setVisibility(View.GONE);
                        popupLayout.findViewById(R.id.errorContainer)
                                .setVisibility(View.VISIBLE);
                        showErrorLayout(
                                popupLayout.findViewById(R.id.errorContainer),
                                null, 1);
                    } else {
                        expandableList.setVisibility(View.VISIBLE);
                        popupLayout.findViewById(R.id.errorContainer)
                                .setVisibility(View.GONE);
                        // A new adapter over the same live lists replaces the old one, and every
                        // matching site is expanded so its products show at once.
                        siteAdapter = new SiteExpandableAdapter2(
                                NewsSubscribeActivity.this, siteGroups,
                                productsBySite, productNameView,
                                listPopup, NewsSubscribeActivity.this);
                        expandableList.setAdapter(siteAdapter);
                        for (int i = 0; i < siteGroups.size(); i++) {
                            expandableList.expandGroup(i);
                        }
                    }
                }

            }
        });

        // Enter runs the same filter as the search button, but only on key-up. Key-down events
        // return false and pass on. An empty query on key-up is consumed without filtering, and
        // any exception is swallowed with the key left unconsumed.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        String searchName = searchEdit.getText()
                                .toString().trim();
                        if (TextUtils.isEmpty(searchName)) {
                            return true;
                        }
                        // 关闭小键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                searchButton.getWindowToken(), 0); //强制隐藏键盘

                        productsBySite.clear();
                        siteGroups.clear();

                        for (int siteIndex = 0; siteIndex < allSiteGroups
                                .size(); siteIndex++) {
                            SiteGroup site = allSiteGroups.get(siteIndex);
                            List<Product> products = allProductsBySite.get(site
                                    .getSiteId());
                            for (int productIndex = 0; productIndex < products
                                    .size(); productIndex++) {
                                String productName = products.get(productIndex)
                                        .getName();
                                if (productName.indexOf(searchName) != -1) {
                                    SiteGroup siteGroup = new SiteGroup();
                                    siteGroup.setSiteId(site.getSiteId());
                                    siteGroup.setSiteName(site.getSiteName());
                                    if (!siteGroups.contains(siteGroup)) {
                                        siteGroups.add(siteGroup);
                                    }
                                    if (productsBySite.containsKey(site.getSiteId())) {
                                        productsBySite.get(site.getSiteId()).add(
                                                products.get(productIndex));
                                    } else {
                                        List<Product> siteProducts = new ArrayList<Product>();
                                        siteProducts.add(products
                                                .get(productIndex));
                                        productsBySite.put(site.getSiteId(),
                                                siteProducts);
                                    }
                                }
                            }
                        }

                        if (productsBySite.size() == 0) {
                            expandableList.setVisibility(View.GONE);
                            popupLayout.findViewById(R.id.errorContainer)
                                    .setVisibility(View.VISIBLE);
                            showErrorLayout(
                                    popupLayout.findViewById(R.id.errorContainer),
                                    null, 1);
                        } else {
                            expandableList.setVisibility(View.VISIBLE);
                            popupLayout.findViewById(R.id.errorContainer)
                                    .setVisibility(View.GONE);
                            siteAdapter = new SiteExpandableAdapter2(
                                    NewsSubscribeActivity.this, siteGroups,
                                    productsBySite, productNameView,
                                    listPopup, NewsSubscribeActivity.this);
                            expandableList.setAdapter(siteAdapter);
                            for (int i = 0; i < siteGroups.size(); i++) {
                                expandableList.expandGroup(i);
                            }
                        }
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });


    }

    /**
     * Shows the blocking no-permission layout for a logged-in user (non-empty USER_ID_KEY) whose
     * stored permission JSON is empty, cannot be parsed, or has an empty "info" array. For
     * example, a user id with {"info":[]} shows the layout, while an empty user id always hides
     * it.
     */
    public void checkNewsPermission() {
        try {

            // 判断当前用户是已登录用户且没有资讯权限
            String userId = PrefsUtil.getString(NewsSubscribeActivity.this,
                    "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            String permissionJson = PrefsUtil.getString(
                    NewsSubscribeActivity.this, "USER_PRIVATE_DATA",
                    "USER_PERMISSION_KEY3", "");
            JSONObject permissionObject = null;
            try {
                permissionObject = new JSONObject(permissionJson);
            } catch (Exception e) {
            }
            JSONArray infoArray = null;
            try {
                // If the JSON did not parse, permissionObject is null and this call throws.
                // infoArray then stays null, which counts as having no permission.
                infoArray = permissionObject.getJSONArray("info");
            } catch (Exception e) {
            }

            if (!"".equalsIgnoreCase(userId)
                    && (permissionJson == null
                    || permissionJson.equalsIgnoreCase("")
                    || infoArray == null || infoArray.length() == 0)) {
                findViewById(R.id.noNewsPermissionLayout).setVisibility(
                        View.VISIBLE);
                // Making the overlay clickable lets it consume touches, so the news views
                // underneath cannot be used while it is shown.
                findViewById(R.id.noNewsPermissionLayout).setClickable(true);

                TextView telephoneView = (TextView) findViewById(R.id.telephoneTV);

                if ("服务热线".equals(PrefsUtil.getString(
                        NewsSubscribeActivity.this, "USER_PRIVATE_DATA",
                        "PREF_CONTACT_NAME_KEY", ""))) {
                    telephoneView.setText(Html.fromHtml(hotlineHtml));
                } else {
                    telephoneView
                            .setText(Html
                                    .fromHtml("客户经理:"
                                            + "<font color='#0058d3'><u>"
                                            + PrefsUtil
                                            .getString(
                                                    NewsSubscribeActivity.this,
                                                    "USER_PRIVATE_DATA",
                                                    "PREF_CONTACT_TEL_KEY",
                                                    "")
                                            + "</u></font>"
                                            + "<font color='#0058d3'>("
                                            + PrefsUtil.getString(
                                            NewsSubscribeActivity.this,
                                            "USER_PRIVATE_DATA",
                                            "PREF_CONTACT_NAME_KEY", "")
                                            + ")</font>"));
                }

                telephoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent intent = new Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:"
                                        + PrefsUtil
                                        .getString(
                                                NewsSubscribeActivity.this,
                                                "USER_PRIVATE_DATA",
                                                "PREF_CONTACT_TEL_KEY",
                                                "")));
                        startActivity(intent);
                    }
                });

                // The "open permission" action moves to ProductSubscribeActivity and finishes this
                // screen, so back does not return to the blocked page.
                findViewById(R.id.openPermissonTv).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(
                                        NewsSubscribeActivity.this,
                                        ProductSubscribeActivity.class);
                                startActivity(intent);
                                overridePendingTransition(
                                        R.anim.stay_screen,
                                        R.anim.out_to_right);
                                finish();
                            }
                        });

            } else if ("".equalsIgnoreCase(userId)) {
                // A logged-out user never sees the overlay; loadColumns sends that user to
                // LoginActivity instead.
                findViewById(R.id.noNewsPermissionLayout).setVisibility(
                        View.GONE);
            } else {
                findViewById(R.id.noNewsPermissionLayout).setVisibility(
                        View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag, gives the current tab ic_nav_under back if it has sub-columns, and empties
     * the grid. The grid is emptied even when the columns list is empty or shorter than the
     * pager's current item.
     */
    private void hideSubColumns() {
        subColumnExpanded = false;
        // The size check stops get() from running past the end when the columns were just cleared
        // or have not loaded yet.
        if (pagerAdapter.columns.size() > newsPager.getCurrentItem()) {
            if (pagerAdapter.columns.get(newsPager.getCurrentItem())
                    .getSubColumns() != null
                    && pagerAdapter.columns
                    .get(newsPager.getCurrentItem()).getSubColumns().size() > 0) {
                Drawable icon = getResources().getDrawable(
                        R.drawable.ic_nav_under);
                icon.setBounds(3, 0, icon.getMinimumWidth(),
                        icon.getMinimumHeight());
                tabStrip.a(newsPager.getCurrentItem(),
                        icon);
            }
        }
        regionGrid.removeAllViews();
    }

    /**
     * Rebuilds the grid for the current page: one single-line, end-ellipsized TextView per
     * sub-column. The stored choice, or "全部" when there is none, is drawn white and the rest grey.
     */
    private void showSubColumns() {
        subColumnExpanded = true;
        regionGrid.removeAllViews();
        if (pagerAdapter.columns.size() > newsPager.getCurrentItem()) {
            if (pagerAdapter.columns.get(newsPager.getCurrentItem())
                    .getSubColumns() != null
                    && pagerAdapter.columns
                    .get(newsPager.getCurrentItem()).getSubColumns().size() > 0) {
                List<String> subColumns = pagerAdapter.columns.get(
                        newsPager.getCurrentItem()).getSubColumns();
                for (int i = 0; i < subColumns.size(); i++) {
                    final TextView itemView = new TextView(this);
                    itemView.setEllipsize(TextUtils.TruncateAt.END);
                    itemView.setSingleLine(true);
                    itemView.setText(subColumns.get(i));
                    // The lookup key is the current column's sccid. Choices are therefore kept per
                    // column and survive switching tabs until clearColumns or
                    // ColumnPagerAdapter.destroyItem removes them.
                    String selectedRegion = selectedSubColumns
                            .get(pagerAdapter.columns.get(
                                    newsPager.getCurrentItem()).getSccid());
                    if (selectedRegion == null) {
                        selectedRegion = "全部";
                    }
                    if (subColumns.get(i).equals(selectedRegion)) {
                        itemView.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        itemView.setTextColor(Color.parseColor("#B2AFAF"));
                    }
                    itemView.setTextSize(17);
                    itemView.setPadding((int) ScreenUtil.dpToPxF(15, this),
                            (int) ScreenUtil.dpToPxF(12, this),
                            (int) ScreenUtil.dpToPxF(5, this),
                            (int) ScreenUtil.dpToPxF(12, this));
                    itemView.setGravity(Gravity.LEFT);
                    // Each cell is one third of the second element of getScreenSize wide. For
                    // example, 1080 gives 360 px per cell.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                            new ViewGroup.LayoutParams(
                                    ScreenUtil.getScreenSize(this)[1] / 3,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Integer.MIN_VALUE is GridLayout.UNDEFINED, so the cell takes the next free
                    // column. The weight of 1 lets cells share the spare width.
                    params.columnSpec = GridLayout.spec(
                            Integer.MIN_VALUE, 1f);

                    // A tap first collapses the grid and resets the tab icon. It then records and
                    // posts the choice only when it changes the selection.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (subColumnExpanded) {
                                Drawable icon =
                                        getResources().getDrawable(
                                                R.drawable.ic_nav_under);
                                icon.setBounds(3, 0,
                                        icon.getMinimumWidth(),
                                        icon.getMinimumHeight());
                                tabStrip.a(
                                        newsPager
                                                .getCurrentItem(),
                                        icon);
                                hideSubColumns();
                            }

                            // The four cases work like this. Nothing is stored and "全部" is tapped:
                            // no event, since that is already the default. Nothing is stored and X
                            // is tapped: X is stored and posted. X is stored and X is tapped
                            // again: no event. X is stored and "全部" is tapped: "全部" is stored and
                            // posted.
                            if ((selectedSubColumns
                                    .get(pagerAdapter.columns.get(newsPager
                                            .getCurrentItem()).getSccid()) != null
                                    || !itemView.getText().toString()
                                    .equals("全部"))
                                    && !itemView
                                    .getText()
                                    .toString()
                                    .equals(selectedSubColumns
                                            .get(pagerAdapter.columns.get(
                                                    newsPager
                                                            .getCurrentItem())
                                                    .getSccid()))) {
                                selectedSubColumns
                                        .put(pagerAdapter.columns.get(
                                                newsPager
                                                        .getCurrentItem())
                                                .getSccid(), itemView
                                                .getText().toString()
                                        );
                                // The event carries the column's sccid and the chosen sub-column
                                // name, for listeners to filter by.
                                EventBus
                                        .getDefault()
                                        .post(
                                                new SubColumnSelectedEvent(
                                                        pagerAdapter.columns
                                                                .get(newsPager
                                                                        .getCurrentItem())
                                                                .getSccid(),
                                                        itemView
                                                                .getText()
                                                                .toString()));
                            }
                        }
                    });

                    regionGrid.addView(itemView, params);
                }
            }
        }
    }

    /**
     * Hides the left arrow when the first argument is 0 and shows it otherwise. While shown, its
     * text and bar use the selected tab colour when the pager is on page 0, and the normal text
     * colour with a white bar on other pages.
     */
    @Override
    public void a(int l, int t, int oldl, int oldt) {
        if (l == 0) {
            leftArrowView.setVisibility(View.GONE);
        } else {
            leftArrowView.setVisibility(View.VISIBLE);
            if (newsPager.getCurrentItem() == 0) {
                ((TextView) findViewById(R.id.leftArrowTv)).setTextColor(getResources().getColor(R.color.news_tab_text_color_selected));
                findViewById(R.id.leftArrowL).setBackgroundColor(getResources().getColor(R.color.news_tab_text_color_selected));

            } else {
                ((TextView) findViewById(R.id.leftArrowTv)).setTextColor(getResources().getColor(R.color.news_tab_text_color));
                findViewById(R.id.leftArrowL).setBackgroundColor(getResources().getColor(R.color.white));

            }
        }
    }

    /**
     * Handles the back buttons, the left arrow, the right arrow and the calendar icon.
     * R.id.surplusLL is the part of the calendar popup outside the calendar; tapping it closes the
     * popup.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.backPermissionImage:
                finish();
                break;
            case R.id.leftArrowImage:
                newsPager.setCurrentItem(0);
                break;
            case R.id.rightArrowImage:
                // Channel ordering needs a product. It records a statistics event and opens
                // ChannelOrder2Activity with the product and isDisplayPrice false.
                if (currentProduct != null) {
                    StatService.onEvent(NewsSubscribeActivity.this, "channel_order", "资讯-排序");
                    Intent intent = new Intent(this, ChannelOrder2Activity.class);
                    intent.putExtra("product", currentProduct);
                    intent.putExtra("isDisplayPrice", false);
                    startActivity(intent);
                }
                break;
            case R.id.calendarIv:
                // The calendar status flag is stored before the login check, so it is set even
                // when the user is sent to log in.
                PrefsUtil.putBoolean(NewsSubscribeActivity.this,
                        "USER_PRIVATE_DATA", "NEWS_CALENDER_STATUS_KEY", true);
                if ("".equalsIgnoreCase(PrefsUtil.getString(this,
                        "USER_PRIVATE_DATA",
                        "USER_ID_KEY", ""))) {
                    startActivity(new Intent(this, LoginActivity.class));

                } else {
                    showCalendarPopup(calendarView);
                }
                break;
            // Needs initCalendar to have run, since calendarPopup is created there.
            case R.id.surplusLL:
                calendarPopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * update() after showAsDropDown re-applies the popup's current settings to the window that is
     * already shown.
     */
    private void showCalendarPopup(View view) {
        calendarPopup.showAsDropDown(view);
        calendarPopup.update();
    }

    /**
     * Builds the calendar popup. The month header follows the calendar's month, a day tap posts
     * DateSelectedEvent, or ResetDateEvent for today, and the today button jumps back and posts
     * ResetDateEvent. selectedDate is set to today only to seed the calendar, so the if below
     * always runs here. selectedDate then ends null, so the first fragments receive no date.
     */
    private void initCalendar() {
        selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_calendar, null);
        calendarPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same empty background as the picker popup, so outside touches close the calendar on
        // older releases.
        calendarPopup.setBackgroundDrawable(new ColorDrawable());
        calendarPopup.setFocusable(true);
        calendarPopup.setOutsideTouchable(true);
        calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        final TextView header = (TextView) contentView
                .findViewById(R.id.popupwindow_calendar_month);
        calendar = (KCalendar) contentView.findViewById(R.id.popupwindow_calendar);

        contentView.findViewById(R.id.surplusLL).setOnClickListener(this);
        contentView.findViewById(R.id.backToadyB).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The year is the text before the first '-' and the month is the text
                        // between the first and last '-'. A month field of "03" parses to 3, so
                        // the header reads "…年3月".
                        String current = new SimpleDateFormat("yyyy-MM-dd")
                                .format(new Date());
                        int year = Integer.parseInt(current.substring(0,
                                current.indexOf("-")));
                        int month = Integer.parseInt(current.substring(
                                current.indexOf("-") + 1,
                                current.lastIndexOf("-")));

                        header.setText(year + "年" + month + "月");
                        calendar.setYearMonth(year, month);
                        calendar.refresh();
                        calendar.setFocusedDate(current,
                                R.drawable.calendar_date_focused);

                        // Closing and clearing the date before posting ResetDateEvent means pages
                        // created afterwards get no date either.
                        calendarPopup.dismiss();
                        selectedDate = null;


                        EventBus.getDefault().post(new ResetDateEvent());
                    }
                });

        // Shows the calendar's own year and month first. The block below overwrites this with the
        // parsed month of selectedDate.
        header.setText(calendar.getCalendarYear() + "年"
                + calendar.getCalendarMonth() + "月");

        if (selectedDate != null) {
            int year = Integer.parseInt(selectedDate.substring(0, selectedDate.indexOf("-")));
            int month = Integer.parseInt(selectedDate.substring(selectedDate.indexOf("-") + 1, selectedDate.lastIndexOf("-")));

            header.setText(year + "年" + month + "月");
            calendar.setYearMonth(year, month);
            calendar.setFocusedDate(selectedDate,
                    R.drawable.calendar_date_focused);
            calendar.setSelectedDate(selectedDate);
        }
        // Cleared after seeding so that pages created before any tap get null.
        selectedDate = null;

        // Moves the calendar one month when the tapped day belongs to a neighbouring month, then
        // focuses and stores the date, closes the popup and posts the matching event. A difference
        // of -11 covers the year boundary. With January shown and a December day tapped, 1 − 12 =
        // −11 goes to the previous month. With December shown and a January day tapped, 1 − 12 =
        // −11 in the second test goes to the next month.
        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int arg0, int arg1, String date) {

                int month = Integer.parseInt(date.substring(
                        date.indexOf("-") + 1, date.lastIndexOf("-")));

                if (calendar.getCalendarMonth() - month == 1
                        || calendar.getCalendarMonth() - month == -11) {
                    calendar.previousMonth();
                } else if (month - calendar.getCalendarMonth() == 1
                        || month - calendar.getCalendarMonth() == -11) {
                    calendar.nextMonth();
                }
                calendar.refresh();
                calendar.setFocusedDate(date, R.drawable.calendar_date_focused);
                selectedDate = date;

                calendarPopup.dismiss();

                // Picking today counts as clearing the filter, so ResetDateEvent is posted instead
                // of DateSelectedEvent.
                if (date.equals(new SimpleDateFormat("yyyy-MM-dd")
                        .format(new Date()))) {
                    EventBus.getDefault().post(new ResetDateEvent());
                } else {
                    EventBus.getDefault().post(new DateSelectedEvent(date));
                }


            }
        });

        // Keeps the header in step when the calendar changes month, whether by the arrows or by a
        // tap on a neighbouring month's day.
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                header.setText(year + "年" + month + "月");
            }
        });
        ((RelativeLayout) contentView
                .findViewById(R.id.popupwindow_calendar_last_month))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calendar.previousMonth();
                    }
                });
        ((RelativeLayout) contentView
                .findViewById(R.id.popupwindow_calendar_next_month))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calendar.nextMonth();
                    }
                });
    }

    /**
     * Only sets the header text; it does not change currentProduct or reload.
     */
    public void setProductName(String productName) {
        productNameView.setText(productName);
    }

    /**
     * Reloads the tabs for a product. It resets the page index and date, sends logged-out users to
     * LoginActivity without a request, and otherwise queues a signed POST. selectedIndex is the
     * page to open after the reload, and -1 means page 0. On success the columns are rebuilt and
     * the tab strip is re-bound to the pager.
     */
    public void loadColumns(final String classId, final String siteId, final Activity activity, final int selectedIndex) {

        // Reset before the request, so onPageSelected after the reload resets icons starting from
        // page 0.
        currentPageIndex = 0;
        selectedDate = null;
        // The Intent is started on this activity while the transition is applied on the activity
        // passed in.
        if ("".equalsIgnoreCase(PrefsUtil.getString(activity,
                "USER_PRIVATE_DATA", "USER_ID_KEY",
                ""))) {
            startActivity(new Intent(this, LoginActivity.class));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            return;
        }

        ApiRequest request = new ApiRequest(Request.Method.POST, "https://api.example/agri/5.0/getcolumnlist",
                new ApiSuccessListener(this, columnTabContainer, 4) {
                    // A retry reloads from currentProduct with -1, not from the classId, siteId
                    // and selectedIndex of the call that failed.
                    @Override
                    public void onRetry() {
                        loadColumns(currentProduct.getClassId(),
                                currentProduct.getSiteId(), NewsSubscribeActivity.this,
                                -1);
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (this != null) {
                            try {
                                final JSONObject json = new JSONObject(
                                        response);
                                // Codes 1011 and 1012 clear the cached user and post LogoutEvent,
                                // leaving the current tabs unchanged.
                                if (json.has("code")
                                        && (("1011"
                                        .equalsIgnoreCase(json
                                                .getString("code"))) || ("1012"
                                        .equalsIgnoreCase(json
                                                .getString("code"))))) {
                                    clearUserCache(NewsSubscribeActivity.this);
                                    EventBus.getDefault().post(new LogoutEvent());
                                } else {

                                    // One-shot layout check. The listener removes itself first so
                                    // it runs for a single pass. If the strip's first child is no
                                    // wider than the strip, the tabs fit and the left arrow is
                                    // hidden.
                                    tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @SuppressLint("LongLogTag")
                                                @Override
                                                public void onGlobalLayout() {
                                                    tabStrip.getViewTreeObserver()
                                                            .removeGlobalOnLayoutListener(this);

                                                    int outWidth = tabStrip.getMeasuredWidth();
                                                    if (tabStrip.getChildAt(0).getWidth() <= outWidth) {
                                                        leftArrowView.setVisibility(View.GONE);
                                                    }
                                                }
                                            });

                                    // A response without "info" throws here, before clearColumns,
                                    // so the previous tabs stay as they were.
                                    JSONArray columnArray = json
                                            .getJSONArray("info");
                                    json.optBoolean("is_display_price_tag");
                                    // Forcing a non-price product sends getItem down the non-price
                                    // branch, so every page becomes a SubscribeNewsFragment.
                                    currentProduct.setPriceProduct(false);
                                    // clearColumns also drops every sub-column choice. Notifying
                                    // while the list is empty lets the pager drop the old pages
                                    // before the new columns are added.
                                    pagerAdapter.clearColumns();
                                    pagerAdapter.notifyDataSetChanged();

                                    NewsDbHelper dbHelper = new NewsDbHelper(NewsSubscribeActivity.this);
                                    // A locally saved order for this classId and siteId, when
                                    // non-empty, replaces the server's list. The server's "info"
                                    // array is then parsed but not used.
                                    List<Column> channelOrderColums = dbHelper.queryChannelOrder(currentProduct.getClassId(), currentProduct.getSiteId());

                                    // The leading "全部" column uses the product's classId as its
                                    // sccid and has no sub-columns. It is always page 0, which
                                    // getItem treats as the overview page.
                                    Column defaultColumn = new Column();
                                    defaultColumn.setName("全部");
                                    defaultColumn.setSccid(classId);
                                    pagerAdapter.columns.add(defaultColumn);
                                    if (channelOrderColums == null || channelOrderColums.size() <= 0) {
                                        if (currentProduct != null) {
                                        }
                                        for (int index = 0; index < columnArray
                                                .length(); index++) {
                                            JSONObject object = columnArray
                                                    .getJSONObject(index);
                                            Column column = new Column();
                                            column.setName(object
                                                    .getString("column_name"));
                                            column.setSccid(object
                                                    .getString("sccid"));

                                            // A column with "sub_column_name" gets a list that
                                            // starts with "全部". For example, ["A","B"] becomes
                                            // ["全部","A","B"]. Columns without the key keep null
                                            // sub-columns and show no grid.
                                            if (object
                                                    .has("sub_column_name")) {
                                                JSONArray subColumns = object
                                                        .getJSONArray("sub_column_name");
                                                column.setSubColumns(new ArrayList<String>());
                                                column.getSubColumns().add("全部");
                                                for (int i = 0; i < subColumns
                                                        .length(); i++) {
                                                    String subColumnName = subColumns
                                                            .getString(i);
                                                    column.getSubColumns()
                                                            .add(subColumnName);
                                                }
                                            }
                                            pagerAdapter.columns.add(column);
                                        }
                                    } else {
                                        pagerAdapter.columns.addAll(channelOrderColums);
                                    }

                                    // The adapter is notified before setViewPager, so the strip
                                    // builds its tabs from the new column list.
                                    newsPager.getAdapter().notifyDataSetChanged();
                                    tabStrip.setViewPager(newsPager);

                                    // Opens the requested page when one was given, for example
                                    // after a channel reorder. Otherwise it opens the "全部" page.
                                    if (selectedIndex > -1) {
                                        newsPager.setCurrentItem(selectedIndex);
                                    } else {
                                        if (isPriceMode) {
                                        }
                                        newsPager.setCurrentItem(0);
                                    }

                                    // Every column with sub-columns starts with the collapsed
                                    // icon, since the grid is closed after a reload.
                                    for (int i = 0; i < pagerAdapter.columns.size(); i++) {
                                        if (pagerAdapter.columns.get(i).getSubColumns() != null
                                                && pagerAdapter.columns.get(i).getSubColumns().size() > 0) {
                                            Drawable icon = getResources().getDrawable(R.drawable.ic_nav_under);
                                            icon.setBounds(3, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                            tabStrip.a(i, icon);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new ErrorCallback(this, columnTabContainer) {
                    // Failures retry the same way as the success listener's onRetry, from
                    // currentProduct and back to page 0.
                    @Override
                    public void onRetry() {
                        loadColumns(currentProduct.getClassId(),
                                currentProduct.getSiteId(), NewsSubscribeActivity.this,
                                -1);
                    }

                    @Override
                    public void onError(com.android.volley.VolleyError error) {
                        super.onError(error);
                    }
                }) {
            // Volley calls getParams when the request body is built. The signature is computed
            // over product_type, user_id, class_id, access_token and site_id, and is added
            // afterwards, so the sign is not part of its own input.
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                if (this == null) {
                    cancel();
                } else {
                    paramsMap.put("product_type", "8");
                    paramsMap.put("user_id", PrefsUtil.getString(activity,
                            "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    paramsMap.put("class_id", classId);
                    paramsMap.put("access_token", PrefsUtil.getString(activity,
                            "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    paramsMap.put("site_id", siteId);
                    String signString = ((InitApp) activity.getApplication())
                            .signParams(paramsMap);
                    paramsMap.put("sign", signString);
                }

                return paramsMap;
            }
        };

        ((InitApp) activity.getApplication()).addDefaultRequest(request);
    }

    /**
     * A forced logout clears the cached user, posts LogoutEvent and shows the server's message
     * with two choices. Both choices clear the cache again; "重新登录" also opens LoginActivity.
     */
    public void onEvent(ForceLogoutEvent even) {
        if (this != null) {
            clearUserCache(this);
            EventBus.getDefault().post(new LogoutEvent());
            InitApp.showConfirmDialogWithNegative(this, even.getMessage(),
                    "重新登录", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InitApp.dismissDialog();
                            clearUserCache(NewsSubscribeActivity.this);
                            startActivity(new Intent(NewsSubscribeActivity.this,
                                    LoginActivity.class));
                            overridePendingTransition(R.anim.in_from_right,
                                    R.anim.stay_screen);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InitApp.dismissDialog();
                            clearUserCache(NewsSubscribeActivity.this);
                        }
                    });
        }
    }

    /**
     * Pairs with the register call in onCreate. Without it EventBus would keep a reference to the
     * destroyed activity and keep calling its onEvent methods.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Tracks the fragment currently alive at each position, so a page's fragment can be fetched
     * without going through the FragmentManager. getFragment returns null for a position that is
     * not instantiated.
     */
    public abstract class CachedFragmentAdapter extends FragmentStatePagerAdapter {

        private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

        public CachedFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Records whatever fragment super returns, whether newly created or restored from saved
         * state.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super
                    .instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        /**
         * The entry is removed before the fragment is handed to super for destruction.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                               Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }
    }

    /**
     * The columns list is public and final and is changed directly by loadColumns. getCount and
     * getPageTitle read it on each call, so changes show only after notifyDataSetChanged.
     */
    public class ColumnPagerAdapter extends
            CachedFragmentAdapter {
        public final ArrayList<Column> columns;

        public ColumnPagerAdapter(FragmentManager fm) {
            super(fm);
            columns = new ArrayList<Column>();
        }

        /**
         * Clearing the sub-column choices along with the columns keeps stale sccid keys from
         * carrying over to another product.
         */
        public void clearColumns() {
            selectedSubColumns.clear();
            columns.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return columns.get(position).getName();
        }

        /**
         * Together with notifyDataSetChanged in loadColumns, this makes the pager build fresh
         * fragments that pick up the new currentProduct and selectedDate.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always recreated
            return -2;
        }

        @Override
        public int getCount() {
            return columns.size();
        }

        /**
         * Returns null while currentProduct is null. Position 0 gets newInstance3 with true and
         * the other positions get false. For a price product, a column named "价格" gets a
         * PriceWebFragment instead.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (currentProduct != null) {
                // loadColumns sets isPriceProduct to false before rebuilding, so columns loaded
                // there take the else branch.
                if (currentProduct.isPriceProduct()) {
                    if (position == 0) {
                        fragment = SubscribeNewsFragment.newInstance3(true, columns
                                .get(position), currentProduct, selectedDate, null);
                    } else {
                        if ("价格".equals(pagerAdapter.columns.get(position).getName())) {
                            fragment = PriceWebFragment.newInstance(columns.get(position),
                                    currentProduct);
                        } else {
                            fragment = SubscribeNewsFragment.newInstance3(false, columns
                                    .get(position), currentProduct, selectedDate, null);
                        }
                    }
                } else {
                    switch (position) {
                        case 0:
                            fragment = SubscribeNewsFragment.newInstance3(true, columns
                                    .get(position), currentProduct, selectedDate, null);
                            break;
                        default:
                            fragment = SubscribeNewsFragment.newInstance3(false, columns
                                    .get(position), currentProduct, selectedDate, null);
                            break;
                    }
                }
            }
            return fragment;
        }

        /**
         * Dropping the column's sub-column choice when its page is destroyed means a page that
         * scrolls back into range starts from "全部" again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                               Object object) {
            super.destroyItem(container, position, object);
            // The guard covers pages destroyed after clearColumns has emptied the list during a
            // reload.
            if (columns.size() > position) {
                selectedSubColumns.remove(columns.get(position).getSccid());
            }
        }
    }

    /**
     * Checks the stored token against the server. With no network it only shows a toast. The
     * request is a signed GET built by buildSignedUrl from product_type, user_id and access_token.
     */
    public void checkAccessToken() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showToast(this, "当前无网络连接，请稍后重试",
                    R.drawable.no_network_error);
            return;
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("product_type", "8");
            params.put("user_id", PrefsUtil.getString(this,
                    "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA",
                    "ACCESS_TOKEN_KEY", ""));
            String signPrePayUrl = "https://api.example/integral/checktoken?";
            String url = InitApp.instance.buildSignedUrl(signPrePayUrl,
                    params, false);

            // Network errors are ignored. Only the response body's code matters.
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(
                                        response);
                                // Code "0" means the token is valid and nothing happens. Of the
                                // other codes, only 1011 and 1012 clear the user, post LogoutEvent
                                // and offer to log in again; any other code is ignored.
                                if (!("0".equalsIgnoreCase(json
                                        .getString("code")))) {
                                    if (("1011".equalsIgnoreCase((json
                                            .getString("code"))))
                                            || ("1012".equalsIgnoreCase(json
                                            .getString("code")))) {
                                        clearUserCache(NewsSubscribeActivity.this);
                                        EventBus.getDefault().post(new LogoutEvent());
                                        InitApp.showConfirmDialogWithNegative(
                                                NewsSubscribeActivity.this, json
                                                        .optString("msg"), "重新登录",
                                                "取消", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        startActivity(new Intent(
                                                                NewsSubscribeActivity.this,
                                                                LoginActivity.class));
                                                        overridePendingTransition(
                                                                R.anim.in_from_right,
                                                                R.anim.stay_screen);
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                    }
                                                });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                }
            });
            ((InitApp) getApplication())
                    .addDefaultRequest(request);
        }
    }

    /**
     * Fetches the user's site and product permissions with a signed POST (product_type 8, cmd 2).
     * On code 0 it rebuilds the picker lists and stores the raw response under
     * USER_PERMISSION_KEY3, the key read by checkNewsPermission and initSearchPopup. siteAdapter
     * and expandableList come from initSearchPopup.
     */
    private void fetchPermissions() {
        if (this != null) {

            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                    Request.Method.POST, "https://api.example/agri/5.0/userpower",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(
                                        response);
                                if (json.has("code")) {
                                    if ("0".equalsIgnoreCase(json
                                            .getString("code"))) {
                                        // parseSiteList refills the adapter's live lists in place,
                                        // so notifying siteAdapter is enough to redraw them.
                                        parseSiteList(response);
                                        siteAdapter.notifyDataSetChanged();
                                        // The raw response is stored only after it has been
                                        // parsed. Other codes leave the previously stored
                                        // permissions as they were.
                                        PrefsUtil.putString(
                                                NewsSubscribeActivity.this,
                                                "USER_PRIVATE_DATA",
                                                "USER_PERMISSION_KEY3",
                                                response);

                                        // 根据存储站点折叠状态控制站点类别展开或者收缩
                                        NewsDbHelper dbHelper = new NewsDbHelper(NewsSubscribeActivity.this);
                                        HashMap<String, SiteGroup> siteGroupStatus = dbHelper
                                                .querySiteStatusMap();
                                        int groupCount = siteGroups.size();
                                        for (int position = 0; position < groupCount; position++) {

                                            if (siteGroupStatus
                                                    .containsKey(siteGroups.get(position).getSiteId())
                                                    && siteGroupStatus
                                                    .get(siteGroups.get(position).getSiteId())
                                                    .getExpandState() == 1) {
                                                expandableList.collapseGroup(position);
                                            } else {
                                                expandableList.expandGroup(position);
                                            }
                                        }
                                    } else if (("1011".equalsIgnoreCase(json
                                            .getString("code")))
                                            || ("1012".equalsIgnoreCase(json
                                            .getString("code")))) {
                                        // Here the cache is cleared only when a dialog button is
                                        // pressed, and no LogoutEvent is posted.
                                        InitApp.showConfirmDialogWithNegative(
                                                NewsSubscribeActivity.this, json
                                                        .getString("msg"), "重新登录",
                                                "取消", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(NewsSubscribeActivity.this);
                                                        startActivity(new Intent(
                                                                NewsSubscribeActivity.this,
                                                                LoginActivity.class));
                                                        overridePendingTransition(
                                                                R.anim.in_from_right,
                                                                R.anim.stay_screen);
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(NewsSubscribeActivity.this);
                                                    }
                                                });
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                }
            }) {
                // sign is computed over user_id, access_token, product_type and cmd, and added
                // last.
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> localHashMap = new HashMap<String, String>();
                    localHashMap.put("user_id", PrefsUtil.getString(
                            NewsSubscribeActivity.this,
                            "USER_PRIVATE_DATA",
                            "USER_ID_KEY", ""));
                    localHashMap
                            .put("access_token",
                                    PrefsUtil
                                            .getString(
                                                    NewsSubscribeActivity.this,
                                                    "USER_PRIVATE_DATA",
                                                    "ACCESS_TOKEN_KEY",
                                                    ""));
                    localHashMap.put("product_type", "8");
                    localHashMap.put("cmd", "2");
                    String sign = ((InitApp) getApplication())
                            .signParams(localHashMap);
                    localHashMap.put("sign", sign);
                    return localHashMap;
                }
            };

            ((InitApp) getApplication())
                    .addDefaultRequest(request);
        }
    }

    //解析数据加入GROUP中
    private void parseSiteList(String response) {
        // Every entry of "info" is one product with site_id, class_id, class_name, pinyin and
        // site_name. Products are grouped under their site id as a string, and a SiteGroup is
        // added the first time a site appears.
        try {
            // The live lists are cleared first, so an unparsable response or one without "info"
            // leaves the picker empty. The code after the catch still runs and copies that empty
            // result into the snapshots.
            siteGroups.clear();
            productsBySite.clear();
            String userId = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            JSONObject json = new JSONObject(response);
            JSONArray infoArray = json.getJSONArray("info");
            // A logged-out user or an empty "info" array returns here, before the snapshots at the
            // end are updated.
            if ("".equalsIgnoreCase(userId) || response == null
                    || response.equalsIgnoreCase("")
                    || infoArray.length() == 0) {
                return;
            }

            // A plain substring test over the whole JSON text. If the stored product name no
            // longer appears anywhere, it is cleared so the picker falls back to its first
            // product.
            if (!response
                    .contains(PrefsUtil.getString(this,
                            "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME",
                            ""))) {
                PrefsUtil.putString(this, "USER_SELECTED_PRODUCT",
                        "USER_PRODUCT_NAME", "");
            }
            PinyinHelper pinyinHelper = PinyinHelper.getInstance();
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject siteObject = infoArray.getJSONObject(i);
                Product product = new Product();
                // site_id and class_id must be JSON integers; getInt throws otherwise and parsing
                // stops in the catch. They are stored as decimal strings, for example 12 becomes
                // "12".
                product.setSiteId(siteObject.getInt("site_id") + "");
                product.setClassId(siteObject.getInt("class_id") + "");
                product.setName(siteObject.optString("class_name"));
                product.setPinyin(siteObject.optString("pinyin"));
                product.setSiteName(siteObject.optString("site_name"));
                List<Product> products = productsBySite
                        .get(siteObject.getInt("site_id") + "");
                if (products == null) {
                    products = new ArrayList<Product>();
                    productsBySite.put(siteObject.getInt("site_id") + "",
                            products);
                }
                products.add(product);

                SiteGroup group = new SiteGroup();
                group.setSiteId(siteObject.getInt("site_id") + "");
                group.setSiteName(siteObject.getString("site_name"));

                // The contains check relies on SiteGroup.equals to add one group per site.
                if (!siteGroups.contains(group)) {
                    // The initial is the first character of the site name's pinyin, upper-cased,
                    // and is set only when that character is a letter from A to Z. For example,
                    // pinyin starting with "b" gives "B", while one starting with a digit leaves
                    // the initial unset.
                    String pinyin = pinyinHelper.toPinyin(group.getSiteName()).substring(0, 1).toUpperCase();
                    if (pinyin.matches("[A-Z]")) {
                        group.setInitial(pinyin.toUpperCase());
                    }
                    siteGroups.add(group);
                }
            }

            // Collections.sort uses Product's natural ordering within each site.
            Iterator<String> iterator = productsBySite.keySet().iterator();
            while (iterator.hasNext()) {
                String siteid = iterator.next();
                Collections.sort(productsBySite.get(siteid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 排序
        GroupComparator comparator = new GroupComparator();
        // Groups are sorted even when parsing failed part-way, so the snapshots below hold the
        // sorted, possibly partial result.
        java.util.Collections.sort(siteGroups, comparator);

        // Copies taken after sorting are the base that search filters from and that clearing the
        // search text restores.
        allProductsBySite.clear();
        allProductsBySite.putAll(productsBySite);
        allSiteGroups.clear();
        allSiteGroups.addAll(siteGroups);
    }

    /**
     * Takes a product chosen in the picker, shows its name, reloads its columns on page 0, and
     * stores its name, classId and siteId. initSearchPopup reads those three keys back to restore
     * the choice the next time.
     */
    @Override
    public void onChildSelected(Product product) {
        if (product != null && this != null) {
            currentProduct = product;
            productNameView.setText(currentProduct.getName());

            loadColumns(currentProduct.getClassId(),
                    currentProduct.getSiteId(), this, -1);

            PrefsUtil.putString(this, "USER_SELECTED_PRODUCT",
                    "USER_PRODUCT_NAME", currentProduct.getName());

            PrefsUtil.putString(this, "USER_SELECTED_PRODUCT",
                    "USER_PRODUCT_CLASSID", currentProduct.getClassId());

            PrefsUtil.putString(this, "USER_SELECTED_PRODUCT",
                    "USER_PRODUCT_SITEID", currentProduct.getSiteId());
        }
    }

    // 显示传入的产品并加载其栏目
    public void applyProduct(Product product) {
        // Like onChildSelected but without storing the choice, so a product passed in through the
        // Intent does not replace the user's saved selection.
        if (product != null && this != null) {
            currentProduct = product;
            productNameView.setText(currentProduct.getName());

            loadColumns(currentProduct.getClassId(),
                    currentProduct.getSiteId(), this, -1);
        }
    }

    /**
     * Reloads the columns for the current product after a channel order change. Type 1 opens
     * event.position afterwards; any other type opens page 0. currentProduct must already be set
     * when this event arrives.
     */
    public void onEvent(ChannelOrderChangedEvent event) {
        if (event.type == 1) {
            loadColumns(currentProduct.getClassId(),
                    currentProduct.getSiteId(), this,
                    event.position);
        } else {
            loadColumns(currentProduct.getClassId(),
                    currentProduct.getSiteId(), this,
                    -1);
        }
    }
}
