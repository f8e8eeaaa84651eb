/*
 * Shows the news for one product chosen by the user. A popup menu lists the user's products
 * grouped by region. Picking a product loads its column list from the server, and those columns
 * become the pages of a ViewPager, with a tab strip above it and an optional grid of sub-tabs
 * below. The product lists are parsed from a permission JSON kept in preferences and refreshed by
 * a server call; parseProductList fills both the shown collections and a full copy, which is used
 * to undo a menu search. A calendar popup picks a date, and date, refresh, logout and
 * channel-order changes all pass through EventBus. Login state is read from the stored user id: an
 * empty id either opens the login screen or shows a "未登录" label.
 */
package com.ixrelor.agri.fragments.news2;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStripWithArrow;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.account.PushSettingActivity;
import com.ixrelor.agri.activity.guide.GuideNewsActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.ChannelOrder2Activity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.adapter.SiteExpandableAdapter2;
import com.ixrelor.agri.db.ApiRequest;
import com.ixrelor.agri.db.ApiSuccessListener;
import com.ixrelor.agri.db.ErrorCallback;
import com.ixrelor.agri.db.GroupComparator;
import com.ixrelor.agri.db.LoginGuardTask;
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
import com.ixrelor.agri.fragments.BaseErrorFragment;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Implements View.OnClickListener for the header icons and the calendar's outer area. It also
 * implements the tab strip's scroll callback, which arrives in a(int, int, int, int), and
 * OnChildSelectListener, so the product menu adapter can report a pick through onChildSelected.
 */
public class ProductNewsFragment extends BaseErrorFragment implements View.OnClickListener,
        PagerSlidingTabStripWithArrow.b_2, SiteExpandableAdapter2.OnChildSelectListener {
    /**
     * The argument keys used by newInstance to store the two strings, which onCreate then reads
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set to true by showSubTabs and to false by hideSubTabs. A repeat tap on the current tab, and
     * a tap on any sub-tab, check this flag to decide whether to close the grid or open it.
     */
    public boolean subTabsShown;
    /**
     * Set from the saved preferences or from the first menu entry in initProductMenu, or by
     * onChildSelected. Set to null on logout. Many callbacks dereference it, including the retry
     * handlers, onClick and the page adapter, so most paths expect it to be set once columns
     * exist.
     */
    public Product selectedProduct;    //当前选中的品种
    private CollectViewPager newsPager;
    private PagerSlidingTabStripWithArrow tabStrip;
    private SiteExpandableAdapter2 productAdapter;
    private ExpandableListView expandableListView;
    private PopupWindow menuPopup;
    private String param1Value;
    private String param2Value;
    private View leftArrowView;
    private TextView searchButton;
    private ClearEditText searchEdit;
    private TextView productNameView;
    private View calendarIcon;
    private PopupWindow calendarPopup;
    private ImageView productWindowIcon;
    private KCalendar calendarView;
    private ColumnPagerAdapter columnAdapter;
    private ImageView rightArrowView;
    /**
     * Holds a yyyy-MM-dd string, or null when no date is chosen. Each NewsListFragment receives
     * the value current at the moment the pager creates it, so a change reaches only pages created
     * afterwards.
     */
    private String selectedDate = null;
    /**
     * The page index seen on the previous onPageSelected call. It lets that callback reset the old
     * tab's drawable before it handles the new page. loadColumns sets it back to 0.
     */
    private int selectedTabIndex;
    private GridLayout subTabGrid;
    private FrameLayout columnTabLayout;
    /**
     * Maps a column id to the sub-column name chosen for it. A missing entry counts as "全部".
     * clearColumns empties the map, and destroyItem drops the entry for a page that is torn down.
     */
    private Map<String, String> subColumnSelections = new HashMap<>();
    private boolean visibleToUser;
    private View rootView;
    /**
     * regionList and productsByRegion are what the menu adapter shows. The adapter is built on
     * these same references, so the code changes them in place and then calls
     * notifyDataSetChanged.
     */
    private List<SiteGroup> regionList = new ArrayList<>();
    private final HashMap<String, List<Product>> productsByRegion = new HashMap<>();
    /**
     * allRegions and allProductsByRegion hold the full result of the last parseProductList call.
     * The search handlers rebuild the shown collections from them, and clearing the search box
     * copies them back.
     */
    private List<SiteGroup> allRegions = new ArrayList<>();
    private final Map<String, List<Product>> allProductsByRegion = new HashMap<>();
    /**
     * Used for the contact line only when the stored contact name equals "服务热线". Html.fromHtml
     * turns the font and u tags into colored, underlined text.
     */
    private String hotlineHtml = "全国统一服务热线:<font color='#0058d3'><u>400-000-0000</u></font>";

    /**
     * Storing the two strings in the arguments Bundle, rather than in fields, lets them survive
     * when the framework recreates the fragment. onCreate copies them into param1Value and
     * param2Value.
     */
    public static ProductNewsFragment newInstance(String param1, String param2) {
        ProductNewsFragment fragment = new ProductNewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }

        // Matched by EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * The parent pager calls this each time the fragment's visibility changes. On every switch to
     * visible it checks the token first. Then, if a user id is stored, it refreshes permissions
     * from the server, updates the no-permission overlay, rebuilds the product menu, and opens the
     * guide activity while the guide flag in preferences is still false. super is called last.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (getActivity() == null) {
        }

        visibleToUser = isVisibleToUser;
        if (visibleToUser) {
            this.checkToken();
            // An empty stored user id means logged out, so in that case only the token check runs.
            if (!TextUtils.isEmpty(PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
                this.fetchUserPermissions();
                this.updatePermissionView();
                initProductMenu();
                // The guide activity is started on every visible call for as long as this flag
                // stays false.
                if (!PrefsUtil.getBoolean(getActivity(), "GUIDE_PRIVATE_DATA", "GUIDE_NEWSLIST_KEY", false)) {
                    Intent intent = new Intent(getActivity(), GuideNewsActivity.class);
                    startActivity(intent);
                }
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Clears the calendar marks, marks today, sets selectedDate to null, then hands EventBus.getDefault().post
     * a DateSelectedEvent carrying null. The back-to-today button and a tap on today's date both
     * lead here.
     */
    public void onEvent(ResetDateEvent evet) {
        calendarView.clearDateBackgrounds();
        calendarView.setDateBackground(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), R.drawable.calendar_date_focused);
        selectedDate = null;
        EventBus.getDefault().post(new DateSelectedEvent(null));
    }

    /**
     * A RefreshEvent only closes the sub-tab grid; the page content is left alone.
     */
    public void onEvent(RefreshEvent evet) {
        hideSubTabs();
    }

    /**
     * Clearing selectedProduct makes the next initProductMenu pick a product again, from the saved
     * preferences or from the first menu entry. The LoginGuardTask is built on columnTabLayout and
     * receives true when a user id is still stored. In that case the overlay is updated only while
     * the fragment is visible, and the menu is rebuilt either way; otherwise the header shows
     * "未登录".
     */
    public void onEvent(LogoutEvent evet) {
        selectedProduct = null;
        String userId = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        LoginGuardTask loginGuard = new LoginGuardTask(getActivity(), columnTabLayout) {
            @Override
            public void checkLogin(boolean isLogined) {
                super.checkLogin(isLogined);
                if (!isLogined) {
                    setProductName("未登录");
                } else {

                    if (visibleToUser) {
                        updatePermissionView();
                    }
                    initProductMenu();
                }
            }

            @Override
            public void toLogin() {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        };
        loginGuard.checkLogin(!"".equalsIgnoreCase(userId));

    }

    /**
     * Decides among three states from the stored permission JSON. With no user id, the
     * no-permission layout is hidden. With an id but a missing string, or an info array that is
     * missing or empty, the layout is shown with the contact line, a dial action and a subscribe
     * link. Otherwise it is hidden. Any exception, for example from rootView still being null, is
     * caught and printed.
     */
    public void updatePermissionView() {
        try {
            String userId = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            String permissionList = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
            JSONObject permissionObj = null;
            try {
                // A string that is not valid JSON leaves permissionObj null, and the next step
                // then treats it as having no info array.
                permissionObj = new JSONObject(permissionList);
            } catch (Exception e) {
            }
            JSONArray infoArray = null;
            try {
                // If permissionObj is null or has no "info" key, the exception is swallowed and
                // infoArray stays null, which the branch below counts as no permission.
                infoArray = permissionObj.getJSONArray("info");
            } catch (Exception e) {
            }
            if ("".equalsIgnoreCase(userId)) {
                rootView.findViewById(R.id.noNewsPermissionLayout).setVisibility(View.GONE);
            } else if (permissionList == null
                    || permissionList.equalsIgnoreCase("")
                    || (infoArray == null || infoArray.length() == 0)) {
                rootView.findViewById(R.id.noNewsPermissionLayout).setVisibility(View.VISIBLE);
                // Making the overlay clickable lets it take taps itself, so the news views
                // underneath it do not react while it is shown.
                rootView.findViewById(R.id.noNewsPermissionLayout).setClickable(true);
                final TextView telephoneView = (TextView) rootView.findViewById(R.id.telephoneTV);
                // The contact line shows either the fixed hotline HTML or the stored manager phone
                // number followed by the manager's name in brackets. The choice depends only on
                // whether the stored contact name equals "服务热线".
                if ("服务热线".equals(PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))) {
                    telephoneView.setText(Html.fromHtml(hotlineHtml));
                } else {
                    telephoneView.setText(Html.fromHtml("客户经理:<font color='#0058d3'><u>" + PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "</u></font><font color='#0058d3'>(" + PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + ")</font>"));
                }
                telephoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the stored contact number already
                        // filled in; the user still has to start the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")));
                        startActivity(intent);
                    }
                });
                // Opens the subscription screen. The pending transition keeps the current screen
                // in place and slides the previous one out to the right.
                rootView.findViewById(R.id.openPermissonTv).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ProductSubscribeActivity.class));
                        getActivity().overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                    }
                });
            } else {
                rootView.findViewById(R.id.noNewsPermissionLayout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The inflated view is kept in rootView because updatePermissionView and the scroll callback
     * a(...) look up views through it later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * initCalendarPopup must run first. initProductMenu can reach loadColumns, which touches
     * calendarView, and columnAdapter must also exist before that call because loadColumns fills
     * its columns. Without this order the first product load would fail.
     */
    private void initViews(final View view) {
        initCalendarPopup();
        columnTabLayout = (FrameLayout) view.findViewById(R.id.colomnTabLayout);
        productWindowIcon = (ImageView) view.findViewById(R.id.productWindowIv);
        productNameView = (TextView) view.findViewById(R.id.productNameTextView);
        leftArrowView = view.findViewById(R.id.leftArrowImage);
        leftArrowView.setOnClickListener(this);
        rightArrowView = (ImageView) view.findViewById(R.id.rightArrowImage);
        rightArrowView.setOnClickListener(this);

        view.findViewById(R.id.myPushIv).setOnClickListener(this);
        newsPager = (CollectViewPager) view.findViewById(R.id.childNewsPager);
        newsPager.setScrollble(true);
        calendarIcon = view.findViewById(R.id.calendarIv);
        calendarIcon.setOnClickListener(this);
        // The page adapter is built with the host's fragment manager. Its pages are
        // NewsListFragment or PriceWebFragment instances chosen in getItem.
        columnAdapter = new ColumnPagerAdapter(getFragmentManager());
        newsPager.setAdapter(columnAdapter);
        // ViewPager raises any limit below 1 to 1, so the page on each side of the current one is
        // still kept alive.
        newsPager.setOffscreenPageLimit(0);
        tabStrip = (PagerSlidingTabStripWithArrow) view.findViewById(R.id.tabs);
        tabStrip.setTabTextColorStateList(getResources().getColorStateList(R.color.news_tab_text_selector));
        // Converts 15sp to pixels for the current screen density, because setTextSize on the strip
        // is given a pixel value here.
        tabStrip.setTextSize((int) ScreenUtil.spToPx(15, getActivity()));
        // Scroll position changes of the strip are delivered to a(int, int, int, int) below, which
        // shows or hides the left arrow.
        tabStrip.setScrollListener(this);
        tabStrip.setTabBackground(R.drawable.bg_news_tab_selector);
        view.findViewById(R.id.leftArrowTv).setSelected(true);
        productWindowIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "news_order", "资讯—我的订阅");
                String userId = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
                // The menu opens only when it is not already showing and a user is logged in; in
                // every other case a tap dismisses it. fetchUserPermissions runs as the menu
                // opens, so its list may be refreshed while it is on screen.
                if (!menuPopup.isShowing() && !TextUtils.isEmpty(userId)) {
                    fetchUserPermissions();
                    // Drops the menu 5dp below the product icon.
                    menuPopup.showAsDropDown(productWindowIcon, 0, (int) ScreenUtil.dpToPx((float) 5, getActivity()));
                } else {
                    menuPopup.dismiss();
                }
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageSelected(int position) {
                StatService.onEvent(getActivity(), "news_scroll", "资讯-左右滑动");
                // The previous tab (selectedTabIndex) gets its ic_nav_under drawable back if it
                // has sub-columns. For example, moving from tab 2, which has sub-columns, to tab
                // 3, which has none, resets tab 2's drawable and then closes the grid.
                if (columnAdapter.columns.get(selectedTabIndex).getSubColumns() != null
                        && columnAdapter.columns.get(selectedTabIndex).getSubColumns().size() > 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_under);
                    drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tabStrip.a(selectedTabIndex, drawable);
                }
                // If the new page has sub-columns, it gets ic_nav_on and the grid opens at once,
                // filled for newsPager's current item. Otherwise the grid is closed.
                if (columnAdapter.columns.get(position).getSubColumns() != null
                        && columnAdapter.columns.get(position).getSubColumns().size() > 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_on);
                    drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tabStrip.a(position, drawable);
                    showSubTabs();
                } else {
                    hideSubTabs();
                }
                // The calendar icon is hidden only when the product displays prices and the new
                // page is the column named "价格". On every other page it is visible.
                if (selectedProduct != null && selectedProduct.isDisplayPrice()
                        && "价格".equals(columnAdapter.columns.get(position).getName())) {
                    // The calendar icon is hidden but keeps its space, so
                    // the header does not shift.
                    view.findViewById(R.id.calendarIv).setVisibility(View.INVISIBLE);
                } else {
                    view.findViewById(R.id.calendarIv).setVisibility(View.VISIBLE);
                }
                // The update comes last because the first check above needs the old index.
                selectedTabIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Only a tap on the tab that is already selected, when that tab has sub-columns, toggles
        // the grid and swaps ic_nav_on and ic_nav_under. Taps on other tabs are left to the strip.
        tabStrip.setDelegateClickListener(new PagerSlidingTabStripWithArrow.c_2() {
            @Override
            public void a(View v, int position) {
                StatService.onEvent(getActivity(), "news_tab", "资讯-顶部标签");
                if (columnAdapter.columns.get(position).getSubColumns() != null
                        && columnAdapter.columns.get(position).getSubColumns().size() > 0
                        && position == selectedTabIndex) {
                    if (subTabsShown) {
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_under);
                        drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tabStrip.a(position, drawable);
                        hideSubTabs();
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_on);
                        drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tabStrip.a(position, drawable);
                        showSubTabs();
                    }
                }
            }
        });
        subTabGrid = (GridLayout) view.findViewById(R.id.regionsGridLayout);
        // The menu is built before the overlay is updated. Both read the stored permission JSON,
        // so they show the same state on first display.
        initProductMenu();
        updatePermissionView();
    }

    /**
     * Rebuilds the whole product menu on every call. It parses the stored permission JSON,
     * inflates new content, creates a new PopupWindow and adapter, picks an initial product if
     * none is selected, restores each region's expanded state from NewsDbHelper, and attaches the
     * search handlers. Each call replaces menuPopup and productAdapter, so handlers attached
     * earlier keep pointing at the instances from the earlier call.
     */
    private void initProductMenu() {
        String permission = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
        parseProductList(permission);
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.news_menu_layout, null);
        expandableListView = (ExpandableListView) contentView.findViewById(R.id.expandableListView);
        searchButton = (TextView) contentView.findViewById(R.id.searchB);
        searchEdit = (ClearEditText) contentView.findViewById(R.id.searchE);
        int dp[] = ScreenUtil.getScreenSize(getActivity());
        // The height is index 0 of ScreenUtil.getScreenSize minus the status bar, the navigation
        // bar and 50dp. For example, 1920 − 72 − 0 − 150 (50dp at density 3) gives 1698 pixels.
        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, dp[0] - ScreenUtil.getStatusBarHeight(getActivity()) - ScreenUtil.getNavigationBarHeight(getActivity()) - (int) ScreenUtil.dpToPx((float) 50, getActivity()));
        // Giving the popup a background, together with setting it focusable and outside-touchable,
        // lets a touch outside it or the back key dismiss it.
        menuPopup.setBackgroundDrawable(new ColorDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        TextView telephoneView = (TextView) contentView.findViewById(R.id.telephoneTV);
        if ("服务热线".equals(PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))) {
            telephoneView.setText(Html.fromHtml(hotlineHtml));
        } else {
            telephoneView.setText(Html.fromHtml("客户经理:<font color='#0058d3'><u>" + PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "</u></font><font color='#0058d3'>(" + PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + ")</font>"));
        }
        telephoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")));
                startActivity(intent);
            }
        });
        // The adapter receives the same regionList and productsByRegion objects that
        // parseProductList fills. It also receives productNameView, menuPopup and this fragment,
        // so it can report a pick through onChildSelected.
        productAdapter = new SiteExpandableAdapter2(getActivity(), regionList,
                productsByRegion, productNameView, menuPopup, this);
        try {
            // An initial product is chosen only when none is selected and at least one region was
            // parsed. A product saved in preferences (name, class id, site id) wins over child 0
            // of group 0. Exceptions, such as a failing findChild, are caught and printed.
            if (selectedProduct == null && regionList.size() > 0) {
                Product firstProduct = null;
                if (!TextUtils.isEmpty(PrefsUtil.getString(getActivity(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", ""))) {
                    Product product = new Product();
                    product.setName(PrefsUtil.getString(getActivity(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", ""));
                    product.setClassId(PrefsUtil.getString(getActivity(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID", ""));
                    product.setSiteId(PrefsUtil.getString(getActivity(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_SITEID", ""));
                    firstProduct = product;
                } else {
                    firstProduct = productAdapter.findChild(0, 0);
                }

                if (firstProduct != null) {
                    // The adapter's selection is set to group 0, child 0 in both cases, including
                    // when the product came from the saved preferences.
                    productAdapter.selectedChild = 0;
                    productAdapter.selectedGroup = 0;
                    selectedProduct = firstProduct;
                    setProductName(selectedProduct.getName());
                    // A notifyPosition of -1 makes loadColumns open page 0 once the columns
                    // arrive.
                    loadColumns(selectedProduct.getClassId(), selectedProduct.getSiteId(), getActivity(), -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(productAdapter);
        // Toggles the tapped group and stores the new state for that region: status 1 for
        // collapsed, 2 for expanded. Returning true marks the click as handled, so
        // ExpandableListView does not apply its own toggle as well.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                NewsDbHelper newsDbHelper = new NewsDbHelper(getActivity());
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                    newsDbHelper.saveSiteStatus(regionList.get(groupPosition), 1);
                } else {
                    parent.expandGroup(groupPosition);
                    newsDbHelper.saveSiteStatus(regionList.get(groupPosition), 2);
                }
                return true;
            }
        });
        // A region whose stored status is 1 starts collapsed. Every other region starts expanded,
        // including one with no stored record. For example, a status map holding only one region
        // with status 1 leaves all the other groups open.
        NewsDbHelper newsDbHelper = new NewsDbHelper(getActivity());
        HashMap<String, SiteGroup> siteGroupMap = newsDbHelper.querySiteStatusMap();
        int len = regionList.size();
        for (int i = 0; i < len; i++) {
            if (siteGroupMap.containsKey(regionList.get(i).getSiteId())
                    && siteGroupMap.get(regionList.get(i).getSiteId()).getStatus() == 1) {
                expandableListView.collapseGroup(i);
            } else {
                expandableListView.expandGroup(i);
            }
        }
        // Both text callbacks set the search button's colors to match whether the box has text.
        // afterTextChanged also restores the full product list when the box becomes empty.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    searchButton.setTextColor(Color.parseColor("#E04B49"));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
                } else {
                    searchButton.setTextColor(Color.parseColor("#BEBEBE"));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_myproduct_view);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchButton.setTextColor(Color.parseColor("#E04B49"));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
                } else {
                    // An empty box undoes a search. The error view is hidden, the shown
                    // collections are refilled from the full copies, the current adapter is
                    // notified, and every group is expanded, without the stored expanded states
                    // being applied.
                    expandableListView.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                    regionList.clear();
                    regionList.addAll(allRegions);
                    productsByRegion.clear();
                    productsByRegion.putAll(allProductsByRegion);
                    productAdapter.notifyDataSetChanged();
                    int len = regionList.size();
                    for (int i = 0; i < len; i++) {
                        expandableListView.expandGroup(i);
                    }

                    searchButton.setTextColor(Color.parseColor("#BEBEBE"));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_myproduct_view);
                }
            }
        });
        // Filters by substring: a product matches when its name contains the trimmed key, with
        // case counted. For example, the key "ab" matches "cab" and "abc" but not "AB". An empty
        // key does nothing.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchKey = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(searchKey)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                    // Only the map is cleared, not the lists inside it. parseProductList put those
                    // same list objects into allProductsByRegion, so they keep their contents; the
                    // matches are collected into fresh lists instead.
                    productsByRegion.clear();
                    regionList.clear();
                    for (int j = 0; j < allRegions.size(); j++) {
                        SiteGroup region = allRegions.get(j);
                        // parseProductList adds a product under a site id before it adds that
                        // site's group, so every region in allRegions has a list here.
                        List<Product> products = allProductsByRegion.get(region.getSiteId());
                        for (int i = 0; i < products.size(); i++) {
                            Product productChild = products.get(i);
                            if (productChild.getName().indexOf(searchKey) != -1) {
                                SiteGroup group = new SiteGroup();
                                group.setSiteId(region.getSiteId());
                                group.setSiteName(region.getSiteName());
                                // The contains check relies on SiteGroup's equality, so whether a
                                // second match in the same region adds another group depends on
                                // SiteGroup.equals.
                                if (!regionList.contains(group)) {
                                    regionList.add(group);
                                }
                                if (productsByRegion.containsKey(region.getSiteId())) {
                                    productsByRegion.get(region.getSiteId()).add(products.get(i));
                                } else {
                                    List<Product> itemList = new ArrayList<Product>();
                                    itemList.add(products.get(i));
                                    productsByRegion.put(region.getSiteId(), itemList);
                                }
                            }
                        }
                    }
                    // With no matches, the list is hidden and the error container is shown through
                    // showErrorByCode with code 1.
                    if (productsByRegion.size() == 0) {
                        expandableListView.setVisibility(View.GONE);
                        contentView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        showErrorByCode(contentView.findViewById(R.id.errorContainer), null, 1);
                    } else {
                        expandableListView.setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        // A new adapter is attached over the filtered collections, which are the
                        // same objects, and all groups are expanded. Later restores in
                        // afterTextChanged call notifyDataSetChanged on this adapter.
                        productAdapter = new SiteExpandableAdapter2(getActivity(), regionList,
                                productsByRegion, productNameView, menuPopup, ProductNewsFragment.this);
                        expandableListView.setAdapter(productAdapter);
                        int len = regionList.size();
                        for (int i = 0; i < len; i++) {
                            expandableListView.expandGroup(i);
                        }
                    }
                }
            }
        });
        // The Enter key runs the same filter as the search button. Acting only on ACTION_UP means
        // one key press searches once.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        String searchKey = searchEdit.getText().toString().trim();
                        // An empty key still returns true, so Enter is consumed without searching.
                        if (TextUtils.isEmpty(searchKey)) {
                            return true;
                        }
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                        productsByRegion.clear();
                        regionList.clear();
                        for (int j = 0; j < allRegions.size(); j++) {
                            SiteGroup region = allRegions.get(j);
                            List<Product> products = allProductsByRegion.get(region.getSiteId());
                            for (int i = 0; i < products.size(); i++) {
                                Product productChild = products.get(i);
                                if (productChild.getName().indexOf(searchKey) != -1) {
                                    SiteGroup group = new SiteGroup();
                                    group.setSiteId(region.getSiteId());
                                    group.setSiteName(region.getSiteName());
                                    if (!regionList.contains(group)) {
                                        regionList.add(group);
                                    }
                                    if (productsByRegion.containsKey(region.getSiteId())) {
                                        productsByRegion.get(region.getSiteId()).add(products.get(i));
                                    } else {
                                        List<Product> itemList = new ArrayList<Product>();
                                        itemList.add(products.get(i));
                                        productsByRegion.put(region.getSiteId(), itemList);
                                    }
                                }
                            }
                        }
                        if (productsByRegion.size() == 0) {
                            expandableListView.setVisibility(View.GONE);
                            contentView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                            showErrorByCode(contentView.findViewById(R.id.errorContainer), null, 1);
                        } else {
                            expandableListView.setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                            productAdapter = new SiteExpandableAdapter2(getActivity(), regionList,
                                    productsByRegion, productNameView, menuPopup, ProductNewsFragment.this);
                            expandableListView.setAdapter(productAdapter);
                            int len = regionList.size();
                            for (int i = 0; i < len; i++) {
                                expandableListView.expandGroup(i);
                            }
                        }

                        return true;
                    }

                } catch (Exception e) {
                    // Any exception during the search ends it and reports the key as not handled.
                    return false;
                }
                return false;
            }
        });

    }

    /**
     * The size check protects against newsPager's current item pointing past the columns list, for
     * example right after clearColumns. The grid is emptied either way.
     */
    private void hideSubTabs() {
        subTabsShown = false;
        if (columnAdapter.columns.size() > newsPager.getCurrentItem()
                && columnAdapter.columns.get(newsPager.getCurrentItem()).getSubColumns() != null
                && columnAdapter.columns.get(newsPager.getCurrentItem()).getSubColumns().size() > 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_under);
            drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tabStrip.a(newsPager.getCurrentItem(), drawable);
        }
        subTabGrid.removeAllViews();
    }

    /**
     * Builds one TextView per sub-column of the current page. The entry stored in
     * subColumnSelections for that column id is shown in white and the rest in grey; with no
     * stored entry, "全部" is treated as selected.
     */
    private void showSubTabs() {
        subTabsShown = true;
        subTabGrid.removeAllViews();
        if (columnAdapter.columns.size() > newsPager.getCurrentItem()
                && columnAdapter.columns.get(newsPager.getCurrentItem()).getSubColumns() != null
                && columnAdapter.columns.get(newsPager.getCurrentItem()).getSubColumns().size() > 0
                ) {
            List<String> subTabs = columnAdapter.columns.get(newsPager.getCurrentItem()).getSubColumns();

            for (int i = 0; i < subTabs.size(); i++) {
                final TextView subTab = new TextView(getActivity());
                subTab.setEllipsize(TextUtils.TruncateAt.END);
                subTab.setSingleLine(true);
                subTab.setText(subTabs.get(i));
                String currentSelectedTab = subColumnSelections.get(columnAdapter.columns.get(newsPager.getCurrentItem()).getId());
                if (currentSelectedTab == null) {
                    currentSelectedTab = "全部";
                }
                if (subTabs.get(i).equals(currentSelectedTab)) {
                    subTab.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    subTab.setTextColor(Color.parseColor("#B2AFAF"));
                }
                subTab.setTextSize(17);
                subTab.setPadding((int) ScreenUtil.dpToPx((float) 15, getActivity()), (int) ScreenUtil.dpToPx((float) 12, getActivity()), (int) ScreenUtil.dpToPx((float) 5, getActivity()), (int) ScreenUtil.dpToPx((float) 12, getActivity()));
                subTab.setGravity(Gravity.LEFT);

                // Each cell is one third of screen-size index 1 wide. The column spec, with start
                // Integer.MIN_VALUE (GridLayout.UNDEFINED) and weight 1, lets GridLayout place
                // each cell on its own and share the extra width.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.getScreenSize(getActivity())[1] / 3,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                GridLayout.LayoutParams mParams =
                        new GridLayout.LayoutParams(params);
                mParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
                // A tap closes the grid first. A SubColumnSelectedEvent is posted only when the
                // selection changes. For example, with no stored entry, tapping "全部" does nothing;
                // tapping another name stores it and posts; tapping that name again does nothing.
                subTab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (subTabsShown) {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_under);
                            drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabStrip.a(newsPager.getCurrentItem(), drawable);
                            hideSubTabs();
                        }

                        if (subColumnSelections.get(columnAdapter.columns.get(newsPager.getCurrentItem()).getId()) != null || !subTab.getText().toString().equals("全部")) {
                            if (!subTab.getText().toString().equals(subColumnSelections.get(columnAdapter.columns.get(newsPager.getCurrentItem()).getId()))) {
                                subColumnSelections.put(columnAdapter.columns.get(newsPager.getCurrentItem()).getId(), subTab.getText().toString());
                                EventBus.getDefault().post(new SubColumnSelectedEvent(columnAdapter.columns.get(newsPager.getCurrentItem()).getId(), subTab.getText().toString()));
                            }
                        }
                    }
                });
                subTabGrid.addView(subTab, mParams);
            }
        }
    }

    /**
     * Runs the same login guard as the LogoutEvent handler, but here the only extra step is the
     * "未登录" label when no user id is stored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        LoginGuardTask loginGuard = new LoginGuardTask(getActivity(), columnTabLayout) {
            @Override
            public void checkLogin(boolean isLogined) {
                super.checkLogin(isLogined);
                if (!isLogined) {
                    setProductName("未登录");
                }
            }

            @Override
            public void toLogin() {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        };
        loginGuard.checkLogin(!"".equalsIgnoreCase(userId));
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * l is the strip's horizontal scroll offset. At 0 the left arrow is hidden. Otherwise it is
     * shown, and its text and underline use the selected color when page 0 is current, or the
     * normal text color on white otherwise.
     */
    @Override
    public void a(int l, int t, int oldl, int oldt) {
        if (l == 0) {
            leftArrowView.setVisibility(View.GONE);
        } else {
            leftArrowView.setVisibility(View.VISIBLE);
            if (newsPager.getCurrentItem() == 0) {
                ((TextView)(rootView.findViewById(R.id.leftArrowTv))).setTextColor(getResources().getColor(R.color.news_tab_text_color_selected));
                rootView.findViewById(R.id.leftArrowL).setBackgroundColor(getResources().getColor(R.color.news_tab_text_color_selected));
            } else {
                ((TextView)(rootView.findViewById(R.id.leftArrowTv))).setTextColor(getResources().getColor(R.color.news_tab_text_color));
                rootView.findViewById(R.id.leftArrowL).setBackgroundColor(getResources().getColor(R.color.white));
            }

        }
    }

    /**
     * Routes clicks from the header icons and from the calendar popup's outer area (surplusLL),
     * which initCalendarPopup wires to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftArrowImage:
                newsPager.setCurrentItem(0);
                break;
            // The channel-order screen opens only when a product is selected. It receives the
            // product and an isDisplayPrice extra set to false. Its result comes back as a
            // ChannelOrderChangedEvent.
            case R.id.rightArrowImage:
                StatService.onEvent(getActivity(), "news_more", "资讯-更多");
                if (selectedProduct != null) {
                    StatService.onEvent(getActivity(), "channel_order", "资讯-排序");
                    Intent intent = new Intent(getActivity(), ChannelOrder2Activity.class);
                    intent.putExtra("product", selectedProduct);
                    intent.putExtra("isDisplayPrice", false);
                    startActivity(intent);
                }
                break;
            case R.id.calendarIv:
                // The calendar flag is written to preferences before the login check, so it is set
                // even when the tap leads to the login screen.
                PrefsUtil.putBoolean(getActivity(), "USER_PRIVATE_DATA", "NEWS_CALENDER_STATUS_KEY", true);
                String userId = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
                if ("".equalsIgnoreCase(userId)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    StatService.onEvent(getActivity(), "news_calendar", "资讯-日历");
                    showCalendarPopup(calendarIcon);
                }
                break;
            case R.id.myPushIv:
                userId = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
                if ("".equalsIgnoreCase(userId)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    StatService.onEvent(getActivity(), "news_my_concern", "资讯-我的关注");
                    startActivity(new Intent(getActivity(), PushSettingActivity.class));
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                }
                break;
            case R.id.surplusLL: {
                calendarPopup.dismiss();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Writes straight to the header label. It is used for product names and for the "未登录" label.
     */
    public void setProductName(String name) {
        productNameView.setText(name);
    }

    /**
     * Clears the tab index and the chosen date, and marks today on the calendar. With no user id
     * it opens the login screen; otherwise it posts the column-list request. On success, columns
     * come from the NewsDbHelper cache when present, or else from the response, always behind a
     * leading "全部" column whose id is classId. The pager then opens notifyPosition, or page 0 when
     * it is −1.
     */
    public void loadColumns(final String classId, final String siteId, final Activity activity, final int notifyPosition) {
        selectedTabIndex = 0;
        calendarView.clearDateBackgrounds();
        calendarView.setDateBackground(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), R.drawable.calendar_date_focused);
        selectedDate = null;
        String userId = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        if ("".equalsIgnoreCase(userId)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
        } else {
            // The request is queued through InitApp.addDefaultRequest once it is built. Both retry
            // handlers reload from selectedProduct rather than from the original arguments.
            ApiRequest request = new ApiRequest(Request.Method.POST,
                    "https://mapi.example/agri/5.0/getcolumnlist",
                    new ApiSuccessListener(getActivity(), columnTabLayout, 4) {
                        @Override
                        public void onRetry() {
                            loadColumns(selectedProduct.getClassId(), selectedProduct.getSiteId(), getActivity(), -1);
                        }

                        @Override
                        public void onResponse(String response) {

                            try {
                                // A response that arrives after the fragment has left its activity
                                // is ignored.
                                if (getActivity() == null) {
                                    return;
                                }
                                JSONObject responseJson = new JSONObject(response);
                                if (responseJson.has("code")) {
                                    // Codes 1011 and 1012 are treated as a lost login. The user
                                    // cache is cleared and a LogoutEvent is handed to
                                    // EventBus.getDefault().post. checkToken and fetchUserPermissions watch
                                    // for the same two codes.
                                    if ("1011".equalsIgnoreCase(responseJson.getString("code"))
                                            || "1012".equalsIgnoreCase(responseJson.getString("code"))) {
                                        ((BaseActivity) getActivity()).clearUserCache(getActivity());
                                        EventBus.getDefault().post(new LogoutEvent());
                                        return;
                                    }
                                }
                                // The listener removes itself on its first call, so it runs once
                                // after the next layout. It hides the left arrow when the first
                                // child of the strip is no wider than the strip. For example,
                                // 900px of tabs in a 1080px strip hides the arrow.
                                tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressLint("LongLogTag")
                                    @Override
                                    public void onGlobalLayout() {
                                        tabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        int width = tabStrip.getMeasuredWidth();
                                        int contentTabWidth = tabStrip.getChildAt(0).getWidth();
                                        if (contentTabWidth <= width) {
                                            leftArrowView.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                // If the response has no "info" array, getJSONArray throws
                                // JSONException before any column is cleared, so the old pages
                                // stay.
                                JSONArray jsonArray = responseJson.getJSONArray("info");
                                responseJson.optBoolean("is_display_price_tag");
                                // The price flag is set to false for every loaded product, so
                                // getItem and onPageSelected take their non-price branches.
                                selectedProduct.setDisplayPrice(false);
                                // clearColumns also empties subColumnSelections. Notifying right
                                // away, while the list is empty, makes the pager drop its old
                                // pages before the new columns are added.
                                columnAdapter.clearColumns();
                                columnAdapter.notifyDataSetChanged();
                                List<Column> cachedColumns = new NewsDbHelper(getActivity()).queryColumns(selectedProduct.getClassId(), selectedProduct.getSiteId());
                                Column tempColumn = new Column();
                                tempColumn.setName("全部");
                                tempColumn.setId(classId);
                                columnAdapter.columns.add(tempColumn);
                                // A non-empty cached list for this product's class and site is
                                // used as it is, and the server's array is ignored. The server
                                // array is used only when the cache is empty.
                                if (cachedColumns != null && cachedColumns.size() > 0) {
                                    columnAdapter.columns.addAll(cachedColumns);
                                } else {
                                    if (selectedProduct != null) {
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject column = jsonArray.getJSONObject(i);
                                        Column columnItem = new Column();
                                        columnItem.setName(column.getString("column_name"));
                                        columnItem.setId(column.getString("sccid"));
                                        // Sub-columns get "全部" in front. For example, a
                                        // sub_column_name of ["A","B"] becomes ["全部","A","B"]. A
                                        // column without that key keeps null sub-columns and gets
                                        // no arrow drawable.
                                        if (column.has("sub_column_name")) {
                                            JSONArray subColumnArray = column.getJSONArray("sub_column_name");
                                            columnItem.setSubColumns(new ArrayList<String>());
                                            columnItem.getSubColumns().add("全部");
                                            for (int j = 0; j < subColumnArray.length(); j++) {
                                                String subColumnName = subColumnArray.getString(j);
                                                columnItem.getSubColumns().add(subColumnName);
                                            }
                                        }
                                        columnAdapter.columns.add(columnItem);
                                    }
                                }

                                // The pager is attached to the strip only after the columns are
                                // filled, so the tabs are built from the new titles.
                                tabStrip.setViewPager(newsPager);
                                newsPager.getAdapter().notifyDataSetChanged();
                                if (notifyPosition > -1) {
                                    newsPager.setCurrentItem(notifyPosition);
                                } else {
                                    newsPager.setCurrentItem(0);
                                }

                                // Every tab with sub-columns starts with the ic_nav_under
                                // drawable, given to tabStrip.a by index.
                                for (int i = 0; i < columnAdapter.columns.size(); i++) {
                                    if (columnAdapter.columns.get(i).getSubColumns() != null
                                            && columnAdapter.columns.get(i).getSubColumns().size() > 0) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_under);
                                        drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        tabStrip.a(i, drawable);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new ErrorCallback(getActivity(), columnTabLayout) {
                @Override
                public void onRetry() {
                    loadColumns(selectedProduct.getClassId(), selectedProduct.getSiteId(), getActivity(), -1);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    if (getActivity() == null) {
                        return;
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    if (getActivity() == null) {
                        cancel();
                    } else {
                        params.put("product_type", "8");
                        params.put("user_id",
                                PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                        params.put("class_id", classId);
                        params.put("access_token", PrefsUtil.getString(activity, "USER_PRIVATE_DATA",
                                "ACCESS_TOKEN_KEY", ""));
                        params.put("site_id", siteId);
                        params.put("sign",
                                ((InitApp) activity.getApplication()).signParams(params));
                    }
                    return params;
                }
            };

            ((InitApp) activity.getApplication()).addDefaultRequest(request);
        }
    }

    /**
     * Builds the calendar popup once. selectedDate is set to today only so that the block below
     * can show today's month and mark today. It is then reset to null, which means no date filter.
     * Taps on a day, on back-to-today, or on the month arrows drive the calendar.
     */
    private void initCalendarPopup() {
        selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_calendar, null);
        calendarPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        calendarPopup.setBackgroundDrawable(new ColorDrawable());
        calendarPopup.setFocusable(true);
        calendarPopup.setOutsideTouchable(true);
        calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        final TextView monthView = (TextView) contentView
                .findViewById(R.id.popupwindow_calendar_month);
        calendarView = (KCalendar) contentView.findViewById(R.id.popupwindow_calendar);

        // The popup's outer area goes to onClick, whose surplusLL case dismisses the popup.
        contentView.findViewById(R.id.surplusLL).setOnClickListener(this);

        contentView.findViewById(R.id.backToadyB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = new SimpleDateFormat(
                        "yyyy-MM-dd").format(new Date());
                // Year and month are cut from the yyyy-MM-dd string: the year is the text before
                // the first "-", and the month is the text between the first and last "-".
                // Integer.parseInt turns a month like "03" into 3.
                int year = Integer.parseInt(date.substring(0,
                        date.indexOf("-")));
                int month = Integer.parseInt(date.substring(
                        date.indexOf("-") + 1, date.lastIndexOf("-")));
                monthView.setText(year + "年" + month + "月");
                calendarView.showMonth(year, month);
                calendarView.clearDateBackgrounds();
                calendarView.setDateBackground(date, R.drawable.calendar_date_focused);
                calendarPopup.dismiss();
                selectedDate = null;
                // This fragment handles the ResetDateEvent itself, in onEvent, which marks today
                // again and posts DateSelectedEvent(null).
                EventBus.getDefault().post(new ResetDateEvent());
            }
        });

        monthView.setText(calendarView.getCalendarYear() + "年"
                + calendarView.getCalendarMonth() + "月");
        if (selectedDate != null) {
            int year = Integer.parseInt(selectedDate.substring(0,
                    selectedDate.indexOf("-")));
            int month = Integer.parseInt(selectedDate.substring(
                    selectedDate.indexOf("-") + 1, selectedDate.lastIndexOf("-")));
            monthView.setText(year + "年" + month + "月");
            calendarView.showMonth(year, month);
            calendarView.setDateBackground(selectedDate, R.drawable.calendar_date_focused);
            calendarView.selectDate(selectedDate);
        }
        this.selectedDate = null;
        calendarView.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int year, int month, String date) {
                // A tap on a day from the neighbouring month moves the calendar there. The
                // differences of ±11 cover the wrap at the year's end. For example, while month 1
                // is shown, a tap on month 12 gives 1 − 12 = −11 and calls lastMonth; while month
                // 12 is shown, a tap on month 1 gives 1 − 12 = −11 and calls nextMonth.
                int newMonth = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
                if (calendarView.getCalendarMonth() - newMonth == 1 || calendarView.getCalendarMonth() - newMonth == -11) {
                    calendarView.lastMonth();
                } else if (newMonth - calendarView.getCalendarMonth() == 1 || newMonth - calendarView.getCalendarMonth() == -11) {
                    calendarView.nextMonth();
                }
                calendarView.clearDateBackgrounds();
                calendarView.setDateBackground(date, R.drawable.calendar_date_focused);
                selectedDate = date;
                calendarPopup.dismiss();
                // Picking today posts a ResetDateEvent instead of a date event, so today and "no
                // date" lead to the same null state.
                if (date.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
                    EventBus.getDefault().post(new ResetDateEvent());
                } else {
                    EventBus.getDefault().post(new DateSelectedEvent(date));
                }
            }
        });
        // Keeps the month header in step with the calendar when its month changes, for example
        // through lastMonth or nextMonth.
        calendarView.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                monthView.setText(year + "年" + month + "月");

            }
        });

        RelativeLayout last = (RelativeLayout) contentView
                .findViewById(R.id.popupwindow_calendar_last_month);
        last.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calendarView.lastMonth();
            }
        });

        RelativeLayout next = (RelativeLayout) contentView
                .findViewById(R.id.popupwindow_calendar_next_month);
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calendarView.nextMonth();
            }
        });
    }

    /**
     * Drops the calendar below the given view and calls update so the popup applies its current
     * settings.
     */
    private void showCalendarPopup(View parent) {
        calendarPopup.showAsDropDown(parent);
        calendarPopup.update();
    }

    /**
     * Shows a dialog with the event's message only while the fragment is attached. Both buttons
     * clear the user cache and post a LogoutEvent; the re-login button also opens the login
     * screen.
     */
    public void onEvent(ForceLogoutEvent evet) {
        if (getActivity() != null) {
            InitApp.showDialog(getActivity(), evet.getMessage(), "重新登录", "取消", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InitApp.dismissDialog();
                    ((BaseActivity) getActivity()).clearUserCache(getActivity());
                    EventBus.getDefault().post(new LogoutEvent());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    ((BaseActivity) getActivity()).overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                }
            }, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InitApp.dismissDialog();
                    ((BaseActivity) getActivity()).clearUserCache(getActivity());
                    EventBus.getDefault().post(new LogoutEvent());
                }
            });
        }
    }

    /**
     * Unregistering here matches the registration in onCreate, so events stop reaching a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no network it shows a toast and stops. Otherwise it sends a GET request to a signed URL
     * built from the user id and token. A response carrying one of the lost-login codes clears the
     * user cache, posts a LogoutEvent and offers a re-login dialog. Network errors are ignored.
     */
    public void checkToken() {
        if (!NetworkUtil.isNetworkAvailable((Context) getActivity())) {
            ToastUtil.show(getActivity(), "当前无网络连接，请稍后重试", R.drawable.no_network_error);
            return;
        }
        HashMap<String, String> pamars = new HashMap<String, String>();
        pamars.put("product_type", "8");
        pamars.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        pamars.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        String url = InitApp.instance.buildSignedUrl("https://mapi.example/integral/checktoken?", pamars, false);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // Any other code, or a response without "code", which makes getString
                            // throw, leaves the login state unchanged.
                            if (!"0".equalsIgnoreCase(responseJson.getString("code"))
                                    && ("1011".equalsIgnoreCase(responseJson.getString("code"))
                                    || "1012".equalsIgnoreCase(responseJson.getString("code")))) {
                                ((BaseActivity) getActivity()).clearUserCache(getActivity());
                                EventBus.getDefault().post(new LogoutEvent());
                                InitApp.showDialog(getActivity(), responseJson.optString("msg"), "重新登录", "取消", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();
                                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                                ((BaseActivity) getActivity()).overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                            }
                                        }
                                        , new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        ((InitApp) getActivity().getApplication()).addDefaultRequest(request);
    }

    /**
     * Asks the server for the user's product permissions and does nothing while detached. On code
     * "0" the whole response is parsed into the menu collections and stored as the permission JSON
     * that initProductMenu and updatePermissionView read; the stored expanded states are then
     * applied again. The lost-login codes show a re-login dialog.
     */
    private void fetchUserPermissions() {
        if (getActivity() != null) {
            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://mapi.example/agri/5.0/userpower",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                try {
                                    JSONObject responseJson = new JSONObject(response);
                                    if (responseJson.has("code")) {
                                        if ("0".equalsIgnoreCase(responseJson.getString("code"))) {
                                            parseProductList(response);
                                            // The current adapter shares regionList and
                                            // productsByRegion, so notifying it is enough to show
                                            // the new parse.
                                            productAdapter.notifyDataSetChanged();
                                            // The response is saved only after parsing, so the
                                            // stored value is always one that came with code "0".
                                            PrefsUtil.putString(getActivity(), "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", response);
                                            NewsDbHelper newsDbHelper = new NewsDbHelper(getActivity());
                                            HashMap<String, SiteGroup> siteGroupMap = newsDbHelper.querySiteStatusMap();
                                            int len = regionList.size();
                                            for (int i = 0; i < len; i++) {
                                                if (siteGroupMap.containsKey(regionList.get(i).getSiteId())
                                                        && siteGroupMap.get(regionList.get(i).getSiteId()).getStatus() == 1) {
                                                    expandableListView.collapseGroup(i);
                                                } else {
                                                    expandableListView.expandGroup(i);
                                                }
                                            }
                                        } else if ("1011".equalsIgnoreCase(responseJson.getString("code"))
                                                || "1012".equalsIgnoreCase(responseJson.getString("code"))) {
                                            // Both dialog buttons here cast the activity to
                                            // MainActivity to clear the user cache. Unlike
                                            // checkToken, this branch posts no LogoutEvent.
                                            InitApp.showDialog(getActivity(), responseJson.getString("msg"), "重新登录", "取消", new OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            InitApp.dismissDialog();
                                                            ((MainActivity) getActivity()).clearUserCache(getActivity());
                                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                                            ((MainActivity) getActivity()).overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                                        }
                                                    }
                                                    , new OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            InitApp.dismissDialog();
                                                            ((MainActivity) getActivity()).clearUserCache(getActivity());
                                                        }
                                                    });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return;
                            } finally {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Unlike loadColumns, this builder does not check for a detached fragment. It
                    // signs the four entries, including "cmd", by adding "sign" last.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id",
                            PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA",
                            "ACCESS_TOKEN_KEY", ""));
                    params.put("product_type", "8");
                    params.put("cmd", "2");
                    params.put("sign", ((InitApp) getActivity().getApplication()).signParams(params));
                    return params;
                }
            };
            ((InitApp) getActivity().getApplication()).addDefaultRequest(request);
        }

    }

    /**
     * Fills regionList and productsByRegion from a JSON object whose "info" array lists products
     * with site and class data. It then sorts them and copies the result into the full-list
     * fields. An exception inside the try, such as a missing key, is printed, and the sort and
     * copy still run on whatever was filled so far.
     */
    private void parseProductList(String productsJsonStr) {
        try {
            regionList.clear();
            productsByRegion.clear();
            allRegions.clear();
            allProductsByRegion.clear();
            String userId = PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            // Returning here, or at the two returns below, leaves the method before the copies at
            // its end. The shown lists are now empty, and so are allRegions and
            // allProductsByRegion, so clearing the search box brings back no older data.
            if (TextUtils.isEmpty(productsJsonStr) || "null".equals(productsJsonStr)) {
                return;
            }
            JSONObject productListJson = new JSONObject(productsJsonStr);
            JSONArray infoArray = productListJson.getJSONArray("info");
            if ("".equalsIgnoreCase(userId)) {
                return;
            } else if (productsJsonStr == null
                    || productsJsonStr.equalsIgnoreCase("")
                    || (infoArray == null || infoArray.length() == 0)) {
                return;
            } else {//判断是否存在上次选定的品种,不存在则将选择的品种置为空
                // The saved product name is looked for as a substring of the raw JSON text. If it
                // is not found, the name is cleared, so initProductMenu falls back to the first
                // menu entry.
                if (!productsJsonStr.contains(PrefsUtil.getString(getActivity(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", ""))) {
                    PrefsUtil.putString(getActivity(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", "");
                }
            }
            PinyinHelper pinyinHelper = PinyinHelper.getInstance();
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject productJson = infoArray.getJSONObject(i);
                Product product = new Product();
                // Site and class ids are read as ints and turned into strings. For example,
                // site_id 12 becomes the map key "12".
                product.setSiteId("" + productJson.getInt("site_id"));
                product.setClassId("" + productJson.getInt("class_id"));
                product.setName(productJson.getString("class_name"));
                product.setPinyin(productJson.optString("pinyin"));
                product.setSiteName(productJson.getString("site_name"));
                // A product is always added to its site's list before the group check, which is
                // why every group in regionList has a list in productsByRegion.
                List<Product> products = productsByRegion.get("" + productJson.getInt("site_id"));
                if (products == null) {
                    products = new ArrayList<Product>();
                    productsByRegion.put("" + productJson.getInt("site_id"), products);
                }

                products.add(product);
                SiteGroup group = new SiteGroup();
                group.setSiteId("" + productJson.getInt("site_id"));
                group.setSiteName(productJson.getString("site_name"));
                if (!regionList.contains(group)) {
                    // The group's initial is the first letter of the site name's pinyin,
                    // uppercased. It is set only when it is an A–Z letter; for example, pinyin
                    // starting with "s" gives "S".
                    String initial = pinyinHelper.getPinyin(group.getSiteName()).substring(0, 1).toUpperCase();
                    if (initial.matches("[A-Z]")) {
                        group.setInitial(initial.toUpperCase());
                    }
                    regionList.add(group);
                }
            }
            // Each region's products are sorted with Collections.sort, which uses Product's
            // natural order.
            for (String s : productsByRegion.keySet()) {
                Collections.sort(productsByRegion.get(s));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GroupComparator groupComparator = new GroupComparator();
        // Regions are ordered by GroupComparator before the full copies are taken, so a later
        // search keeps the same region order.
        Collections.sort(regionList, groupComparator);
        allProductsByRegion.clear();
        allProductsByRegion.putAll(productsByRegion);
        allRegions.clear();
        allRegions.addAll(regionList);
    }

    /**
     * Called by the menu adapter when the user picks a product. It loads that product's columns
     * and saves its name, class id and site id, so initProductMenu can restore the pick after a
     * logout or a rebuild.
     */
    @Override
    public void onChildSelected(Product selectedChild) {

        if (selectedChild != null && getActivity() != null) {
            selectedProduct = selectedChild;
            productNameView.setText(selectedProduct.getName());
            loadColumns(selectedProduct.getClassId(), selectedProduct.getSiteId(), getActivity(), -1);
            PrefsUtil.putString(getActivity(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", selectedProduct.getName());
            PrefsUtil.putString(getActivity(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID", selectedProduct.getClassId());
            PrefsUtil.putString(getActivity(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_SITEID", selectedProduct.getSiteId());
        }
    }

    /**
     * type 1 reloads the columns and opens evet.position; any other type reopens page 0. Either
     * way the columns are fetched again, so a new order stored in the column cache takes effect.
     */
    public void onEvent(ChannelOrderChangedEvent evet) {
        if (evet.type == 1) {
            loadColumns(selectedProduct.getClassId(), selectedProduct.getSiteId(), getActivity(), evet.position);
        } else {
            loadColumns(selectedProduct.getClassId(), selectedProduct.getSiteId(), getActivity(), -1);
        }
    }

    /**
     * Sends a StatService event for a known column name. It is called from getItem, so it fires
     * when the pager creates a page, not only when a tab is tapped. Names not listed send nothing.
     */
    private void trackTabClick(String text) {
        if ("全部".equals(text)) {
            StatService.onEvent(getActivity(), "tab_all", "栏目—全部");
        } else if ("价格".equals(text)) {
            StatService.onEvent(getActivity(), "tab_price", "栏目—价格");
        } else if ("本网观察".equals(text)) {
            StatService.onEvent(getActivity(), "tab_bwgc", "栏目—本网观察");
        } else if ("产区动态".equals(text)) {
            StatService.onEvent(getActivity(), "tab_cqdt", "栏目—产区动态");
        } else if ("港口快讯".equals(text)) {
            StatService.onEvent(getActivity(), "tab_gkkx", "栏目—港口快讯");
        } else if ("国际动态".equals(text)) {
            StatService.onEvent(getActivity(), "tab_gjdt", "栏目—国际动态");
        } else if ("行业新闻".equals(text)) {
            StatService.onEvent(getActivity(), "tab_hyxw", "栏目—行业新闻");
        } else if ("期货分析".equals(text)) {
            StatService.onEvent(getActivity(), "tab_qhfx", "栏目—期货分析");
        } else if ("企业动态".equals(text)) {
            StatService.onEvent(getActivity(), "tab_qydt", "栏目—企业动态");
        } else if ("上下游市场".equals(text)) {
            StatService.onEvent(getActivity(), "tab_sxysc", "栏目—上下游市场");
        } else if ("实地调研".equals(text)) {
            StatService.onEvent(getActivity(), "tab_sddy", "栏目—实地调研");
        } else if ("市场快讯".equals(text)) {
            StatService.onEvent(getActivity(), "tab_sckx", "栏目—市场快讯");
        } else if ("数据监测".equals(text)) {
            StatService.onEvent(getActivity(), "tab_sjjc", "栏目—数据监测");
        } else if ("午间小结".equals(text)) {
            StatService.onEvent(getActivity(), "tab_wjxj", "栏目—午间小结");
        } else if ("销区动态".equals(text)) {
            StatService.onEvent(getActivity(), "tab_xqdt", "栏目—销区动态");
        } else if ("早间提示".equals(text)) {
            StatService.onEvent(getActivity(), "tab_zjts", "栏目—早间提示");
        } else if ("卓创分析".equals(text)) {
            StatService.onEvent(getActivity(), "tab_zcfx", "栏目—示例分析");
        } else if ("西南大区".equals(text)) {
            StatService.onEvent(getActivity(), "tab_xndq", "栏目—西南大区");
        } else if ("西北大区".equals(text)) {
            StatService.onEvent(getActivity(), "tab_xbdq", "栏目—西北大区");
        } else if ("华中大区".equals(text)) {
            StatService.onEvent(getActivity(), "tab_hzdq", "栏目—华中大区");
        } else if ("华南大区".equals(text)) {
            StatService.onEvent(getActivity(), "tab_hndq", "栏目—华南大区");
        } else if ("华东大区".equals(text)) {
            StatService.onEvent(getActivity(), "tab_hddq", "栏目—华东大区");
        } else if ("华北大区".equals(text)) {
            StatService.onEvent(getActivity(), "tab_hbdq", "栏目—华北大区");
        } else if ("东北大区".equals(text)) {
            StatService.onEvent(getActivity(), "tab_dbdq", "栏目—东北大区");
        }
    }

    /**
     * The fragment adds to and clears the public columns list directly. getCount and the page
     * titles read it, so changes show only after notifyDataSetChanged.
     */
    public class ColumnPagerAdapter extends SparseFragmentPagerAdapter {
        public final ArrayList<Column> columns = new ArrayList<Column>();

        public ColumnPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Column selections are cleared together with the columns, because selections are keyed by
         * column id and would otherwise carry over to the next product.
         */
        public void clearColumns() {
            subColumnSelections.clear();
            columns.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return columns.get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged remove all current pages
            // and create them again. loadColumns depends on this when it swaps one product's
            // columns for another's.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return columns.size();
        }

        /**
         * Page 0 is always a NewsListFragment called with true. In the price branch, the column
         * named "价格" becomes a PriceWebFragment and the other pages are NewsListFragments called
         * with false. Each page receives selectedDate as it is at creation. With no selected
         * product, no fragment is created.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (selectedProduct == null) {

            } else {
                if (selectedProduct.isDisplayPrice()) {
                    if (position == 0) {
                        fragment = NewsListFragment.newInstance(true,
                                columns.get(position), selectedProduct, selectedDate, null);
                    } else if ("价格".equals(columnAdapter.columns.get(position).getName())) {
                        StatService.onEvent(getActivity(), "news_price", "资讯-价格标签");
                        fragment = PriceWebFragment.newInstance(columns.get(position), selectedProduct);
                    } else {
                        fragment = NewsListFragment.newInstance(false,
                                columns.get(position), selectedProduct, selectedDate, null);
                    }
                } else {
                    switch (position) {
                        case 0:
                            fragment = NewsListFragment.newInstance(true,
                                    columns.get(position), selectedProduct, selectedDate, null);
                            break;
                        default:
                            fragment = NewsListFragment.newInstance(false,
                                    columns.get(position), selectedProduct, selectedDate, null);
                            break;
                    }
                }
            }
            // The analytics call runs whether or not a fragment was created.
            trackTabClick(columnAdapter.columns.get(position).getName());
            return fragment;
        }

        /**
         * When a page is torn down its sub-column choice is dropped, so the page shows "全部" as
         * selected when it is rebuilt. The size check guards against positions past a list that
         * has just been cleared.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (columns.size() > position) {
                subColumnSelections.remove(columns.get(position).getId());
            }
        }
    }

    /**
     * Keeps a position-to-fragment map beside the base class. instantiateItem stores what the
     * base returned, destroyItem removes the entry before calling the base, and
     * getFragmentAt returns the stored fragment or null.
     */
    public abstract class SparseFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page positions to the fragments the base adapter returned. Entries exist only for
         * pages currently instantiated.
         */
        private SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

        public SparseFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int posistion) {
            Fragment f = (Fragment) super.instantiateItem(container, posistion);
            fragmentCache.put(posistion, f);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cache entry is removed before the base class destroys the page, so getFragmentAt
            // returns null for it from then on.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragmentAt(int position) {
            return fragmentCache.get(position);
        }
    }

}
