/*
 * Shows one product's news as swipeable tabbed pages, one page per column. It posts a signed
 * request for the product's column list and puts a leading "全部" column before the server's
 * columns. Columns that carry sub-columns can open a grid of choices under the tabs. A pick is
 * stored per column id in selectedRegions and broadcast as a SubColumnSelectedEvent. The activity
 * also handles EventBus events for refresh, channel position, logout, forced logout, finishing and
 * unpaid orders; the last one re-queries the product's price state.
 */
package com.ixrelor.agri.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStripWithArrow;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.ApiRequest;
import com.ixrelor.agri.db.ApiSuccessListener;
import com.ixrelor.agri.db.DialogUtil;
import com.ixrelor.agri.db.ErrorCallback;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.event.ChannelOrderChangedEvent;
import com.ixrelor.agri.event.ForceLogoutEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.event.RefreshEvent;
import com.ixrelor.agri.event.SubColumnSelectedEvent;
import com.ixrelor.agri.fragments.news2.OrderNewsListFragment;
import com.ixrelor.agri.fragments.news2.PriceWebFragment;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.view.CollectViewPager;
import com.meltalia.news.payproject.agri.event.FinishEvent;
import com.meltalia.news.payproject.agri.event.UnpaidOrderEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tab strip is given this activity through setScrollListener, so the a(int, int, int, int)
 * override below is called with the strip's scroll values and drives the left arrow.
 */
public class OrderNewsActivity extends BaseActivity implements
        PagerSlidingTabStripWithArrow.b_2 {

    /**
     * Holds the column list. The tab listeners, the region grid and loadColumns all read it by
     * pager position.
     */
    ColumnPagerAdapter pagerAdapter;

    private FrameLayout columnTabLayout;
    PagerSlidingTabStripWithArrow tabs;
    private CollectViewPager childPager;
    private GridLayout regionsGrid;
    /**
     * Set to true by showRegions and to false by clearRegions. A tap on the current tab opens or
     * closes the grid depending on this flag.
     */
    public boolean regionsShown;
    private ImageView rightArrow;
    private View leftArrow;
    private TextView productNameView;

    /**
     * Maps a column id to the sub-column name chosen for it; a missing entry is treated as "全部".
     * clearColumns empties the map, and a column's entry is dropped when its page is destroyed.
     */
    private Map<String, String> selectedRegions = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_news);
        // Without a product nothing is set up: views are not initialised and EventBus.getDefault().register(this) is
        // skipped.
        currentProduct = (Product) getIntent().getExtras().getSerializable(
                "product");
        if (currentProduct == null) {
            return;
        }
        // priceMode has an effect only together with hasPriceColumn, where it makes loadColumns
        // open page 1 instead of page 0.
        priceMode = getIntent().getExtras().getBoolean("isPrice");
        initViews();
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "资讯列表";
    }

    /**
     * A refresh closes the region grid and resets the current tab's indicator through
     * clearRegions.
     */
    public void onEvent(RefreshEvent event) {
        clearRegions();
    }

    private void initViews() {
        columnTabLayout = (FrameLayout) findViewById(R.id.colomnTabLayout);
        productNameView = (TextView) findViewById(R.id.productNameTextView);
        leftArrow = findViewById(R.id.leftArrowImage);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childPager.setCurrentItem(0);
            }
        });
        rightArrow = (ImageView) findViewById(R.id.rightArrowImage);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until loadColumns has filled the adapter. It sends the column names
                // in their current tab order, together with the product, to
                // SimpleChannelOrderActivity.
                ArrayList<Column> cols = pagerAdapter.columns;
                if (currentProduct != null
                        && cols != null
                        && cols.size() > 0) {
                    Intent intent = new Intent(OrderNewsActivity.this,
                            SimpleChannelOrderActivity.class);
                    intent.putExtra("product", currentProduct);
                    ArrayList<String> channels = new ArrayList<String>();
                    for (Column col : cols) {
                        channels.add(col.getName());
                    }
                    intent.putStringArrayListExtra("channels", channels);
                    startActivity(intent);
                }
            }
        });
        childPager = (CollectViewPager) findViewById(R.id.childNewsPager);
        childPager.setScrollble(true);
        pagerAdapter = new ColumnPagerAdapter(getSupportFragmentManager());
        childPager.setAdapter(pagerAdapter);
        // The support ViewPager treats any limit below 1 as 1, so the pages next to the current
        // one are still kept alive.
        childPager.setOffscreenPageLimit(0);
        tabs = (PagerSlidingTabStripWithArrow) findViewById(R.id.tabs);
        tabs.setTabTextColorStateList(getResources().getColorStateList(
                R.color.news_tab_text_selector));
        tabs.setTextSize((int) ScreenUtil.spToPx(15, this));
        tabs.setScrollListener(this);
        tabs.setTabBackground(R.drawable.bg_news_tab_selector);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When a page is selected, currentPage still holds the previous position. That lets the
        // old tab's sub-column indicator go back to ic_nav_under before the new one gets
        // ic_nav_on. Example: moving from page 2, which has sub-columns, to page 3, which has
        // none, gives page 2 ic_nav_under and then calls clearRegions.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                if (pagerAdapter.columns.get(currentPage).getSubColumns() != null
                        && pagerAdapter.columns.get(currentPage).getSubColumns().size() > 0) {
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.ic_nav_under);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    tabs.a(currentPage, drawable);
                }
                if (pagerAdapter.columns.get(arg0).getSubColumns() != null
                        && pagerAdapter.columns.get(arg0).getSubColumns().size() > 0) {
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.ic_nav_on);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    tabs.a(arg0, drawable);
                    showRegions();
                } else {
                    clearRegions();
                }
                // This has to stay last, because the checks above depend on currentPage still
                // being the old position.
                currentPage = arg0;
            }
        });
        // This acts only on a tap on the tab that is already current and has sub-columns. Taps on
        // other tabs are left to the page-change listener above. Each such tap toggles the grid
        // and swaps the tab's drawable.
        tabs.setDelegateClickListener(new PagerSlidingTabStripWithArrow.c_2() {
            @Override
            public void a(View tabView, int position) {
                if (pagerAdapter.columns.get(position).getSubColumns() != null
                        && pagerAdapter.columns.get(position).getSubColumns().size() > 0
                        && position == currentPage) {
                    if (regionsShown) {
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.ic_nav_under);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        tabs.a(position, drawable);
                        clearRegions();
                    } else {
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.ic_nav_on);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        tabs.a(position, drawable);
                        showRegions();
                    }
                }
            }
        });
        regionsGrid = (GridLayout) findViewById(R.id.regionsGridLayout);
        setProductName(currentProduct.getName());
        loadColumns(currentProduct.getClassId(), currentProduct.getSiteId(), this);

    }

    /**
     * The size check guards the time before any columns are loaded. With an empty list, 0 > 0 is
     * false and only the grid is emptied.
     */
    private void clearRegions() {
        regionsShown = false;
        if (pagerAdapter.columns.size() > childPager.getCurrentItem()
                && pagerAdapter.columns.get(childPager.getCurrentItem()).getSubColumns() != null
                && pagerAdapter.columns.get(childPager.getCurrentItem()).getSubColumns()
                        .size() > 0) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.ic_nav_under);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tabs.a(childPager.getCurrentItem(), drawable);
        }
        regionsGrid.removeAllViews();
    }

    /**
     * Rebuilds the grid from scratch each time, with one TextView per sub-column of the current
     * page. The choice stored for this column id is drawn white and the rest grey; with no stored
     * choice the "全部" entry counts as chosen.
     */
    private void showRegions() {
        regionsShown = true;
        regionsGrid.removeAllViews();
        if (pagerAdapter.columns.size() > childPager.getCurrentItem()
                && pagerAdapter.columns.get(childPager.getCurrentItem()).getSubColumns() != null
                && pagerAdapter.columns.get(childPager.getCurrentItem()).getSubColumns()
                        .size() > 0) {
            final List<String> names = pagerAdapter.columns.get(
                    childPager.getCurrentItem()).getSubColumns();
            for (int i = 0; i < names.size(); i++) {
                final TextView textView = new TextView(this);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setSingleLine(true);
                textView.setText(names.get(i));
                // The lookup key is the current column's id, so each column remembers its own
                // choice independently.
                String selectedViewId = selectedRegions.get((pagerAdapter.columns.get(childPager
                        .getCurrentItem()).getId()));
                if (selectedViewId == null) {
                    selectedViewId = "全部";
                }
                if (names.get(i).equals(selectedViewId)) {
                    textView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    textView.setTextColor(Color.parseColor("#B2AFAF"));
                }
                textView.setTextSize(17);
                textView.setPadding(
                        (int) ScreenUtil.dipToPx(15, OrderNewsActivity.this),
                        (int) ScreenUtil.dipToPx(12, OrderNewsActivity.this),
                        (int) ScreenUtil.dipToPx(5, OrderNewsActivity.this),
                        (int) ScreenUtil.dipToPx(12, OrderNewsActivity.this));
                textView.setGravity(Gravity.LEFT);
                // Each cell is a third of ScreenUtil.getScreenSize(this)[1] wide and wraps its
                // content in height.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        new ViewGroup.LayoutParams(
                                ScreenUtil.getScreenSize(this)[1] / 3,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                // Integer.MIN_VALUE is GridLayout.UNDEFINED, so GridLayout places the cell
                // automatically, and the weight 1f lets cells share the leftover width.
                params.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (regionsShown) {
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.ic_nav_under);
                            drawable.setBounds(0, 0,
                                    drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            tabs.a(childPager.getCurrentItem(), drawable);
                            clearRegions();
                        }
                        if ((selectedRegions.get(pagerAdapter.columns.get(
                                childPager.getCurrentItem()).getId()) != null
                                || !textView.getText().toString()
                                .equals("全部"))
                                && !textView.getText().toString()
                                        .equals(selectedRegions
                                                .get((pagerAdapter.columns.get(childPager
                                                        .getCurrentItem())
                                                        .getId())))) {
                            selectedRegions.put((pagerAdapter.columns.get(childPager
                                    .getCurrentItem()).getId()), textView.getText()
                                    .toString());
                            EventBus.getDefault().post(
                                    new SubColumnSelectedEvent(pagerAdapter.columns.get(childPager
                                            .getCurrentItem()).getId(), textView
                                            .getText().toString()));
                        }
                    }
                });
                regionsGrid.addView(textView, params);
            }
        }
    }

    /**
     * A scrollX of 0 hides the left arrow. Any other offset shows it, in the selected colours when
     * the pager is on page 0, or in the normal text colour on white otherwise.
     */
    @Override
    public void a(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollX == 0) {
            leftArrow.setVisibility(View.GONE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
            if (childPager.getCurrentItem() == 0) {
                ((TextView) findViewById(R.id.leftArrowTv))
                        .setTextColor(getResources().getColor(
                                R.color.news_tab_text_color_selected));
                findViewById(R.id.leftArrowL)
                        .setBackgroundColor(
                                getResources().getColor(
                                        R.color.news_tab_text_color_selected));
            } else {
                ((TextView) findViewById(R.id.leftArrowTv))
                        .setTextColor(getResources().getColor(
                                R.color.news_tab_text_color));
                findViewById(R.id.leftArrowL).setBackgroundColor(
                        getResources().getColor(R.color.white));
            }
        }
    }

    public void setProductName(String name) {
        productNameView.setText(name);
    }

    /**
     * Resets currentPage to 0 because the tabs are rebuilt from the first page. The request body
     * is built lazily in getParams, and the response replaces every column in the adapter.
     */
    public void loadColumns(final String classId, final String siteId,
            final Activity activity) {
        currentPage = 0;
        String userId = PrefsUtil.getString(activity, "USER_PRIVATE_DATA",
                "USER_ID_KEY", "");
        ApiRequest request = new ApiRequest(
                Request.Method.POST,
                "https://mapi.agri.example/agri/5.0/getcolumnlist",
                new ApiSuccessListener(OrderNewsActivity.this,
                        columnTabLayout, 4) {

                    // A retry reloads with currentProduct's ids, not with the arguments passed to
                    // this call.
                    @Override
                    public void retry() {
                        loadColumns(currentProduct.getClassId(),
                                currentProduct.getSiteId(), OrderNewsActivity.this);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            if (OrderNewsActivity.this == null) {
                                return;
                            }
                            JSONObject response = new JSONObject(arg0);
                            // Auth or session failures are handled elsewhere
                            if (response.has("code")
                                    && ("1011"
                                            .equalsIgnoreCase(response
                                                    .getString("code")) || "1012"
                                            .equalsIgnoreCase(response
                                                    .getString("code")))) {
                                return;
                            }
                            // This listener removes itself on its first call, so it runs once per
                            // load after the new tabs are laid out. If the strip's first child
                            // fits within the strip's measured width, for example 600 px of tabs
                            // in a 720 px strip, the left arrow is hidden.
                            tabs.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @SuppressLint("LongLogTag")
                                                @Override
                                                public void onGlobalLayout() {
                                                    tabs.getViewTreeObserver()
                                                            .removeGlobalOnLayoutListener(
                                                                    this);

                                                    int widthTabsLayout = tabs
                                                            .getMeasuredWidth();
                                                    int widthTabs = tabs
                                                            .getChildAt(0)
                                                            .getWidth();
                                                    if (widthTabs <= widthTabsLayout) {
                                                        leftArrow
                                                                .setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                            // The response needs an "info" array whose objects have "column_name",
                            // "sccid" and, optionally, a "sub_column_name" array. A missing
                            // required key throws JSONException and ends up in the catch below.
                            JSONArray infoArray = response
                                    .getJSONArray("info");
                            // clearColumns also drops all region choices. ViewPager requires
                            // notifyDataSetChanged whenever the adapter's count changes. Because
                            // getItemPosition returns -2, every old page is destroyed here.
                            pagerAdapter.clearColumns();
                            pagerAdapter.notifyDataSetChanged();
                            // The synthetic first column uses the product's classId as its id.
                            // getItem gives it the only true first flag.
                            Column allColumn = new Column();
                            allColumn.setName("全部");
                            allColumn.setId(classId);
                            pagerAdapter.columns.add(allColumn);
                            hasPriceColumn = false;
                            // A price column sits at index 1. This is why getItem maps position 1
                            // to PriceWebFragment and priceMode selects page 1.
                            if (currentProduct != null && hasPriceColumn) {
                                Column priceColumn = new Column();
                                priceColumn.setName("价格");
                                priceColumn.setId(classId);
                                pagerAdapter.columns.add(priceColumn);
                            }
                            for (int i = 0; i < infoArray.length(); i++) {
                                JSONObject contentObject = infoArray
                                        .getJSONObject(i);
                                Column column = new Column();
                                column.setName(contentObject
                                        .getString("column_name"));
                                column.setId(contentObject
                                        .getString("sccid"));
                                // A server list ["x", "y"] becomes ["全部", "x", "y"], so "全部" is
                                // always the first grid entry. Columns without the key keep null
                                // sub-columns, which is why every reader checks for null.
                                if (contentObject
                                        .has("sub_column_name")) {
                                    JSONArray subColumnArray = contentObject
                                            .getJSONArray("sub_column_name");
                                    column.setSubColumns(new ArrayList<String>());
                                    column.getSubColumns().add("全部");
                                    for (int j = 0; j < subColumnArray
                                            .length(); j++) {
                                        column.getSubColumns().add(
                                                subColumnArray.getString(j));
                                    }
                                }
                                pagerAdapter.columns.add(column);
                            }
                            childPager.getAdapter().notifyDataSetChanged();
                            if (priceMode && hasPriceColumn) {
                                childPager.setCurrentItem(1);
                            } else {
                                childPager.setCurrentItem(0);
                            }
                            // The strip is attached after the adapter is filled and the current
                            // item set. Then the ic_nav_under drawable is passed to tabs.a for
                            // every position that has sub-columns.
                            tabs.setViewPager(childPager);
                            for (int i = 0; i < pagerAdapter.columns.size(); i++) {
                                if (pagerAdapter.columns.get(i).getSubColumns() != null
                                        && pagerAdapter.columns.get(i).getSubColumns()
                                                .size() > 0) {
                                    Drawable drawable = getResources()
                                            .getDrawable(R.drawable.ic_nav_under);
                                    drawable.setBounds(0, 0,
                                            drawable.getMinimumWidth(),
                                            drawable.getMinimumHeight());
                                    tabs.a(i, drawable);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The columns read so far are shown, and the error layout offers a retry.
                            childPager.getAdapter().notifyDataSetChanged();
                            super.onResponse(null);
                        }
                    }
                }, new ErrorCallback(OrderNewsActivity.this,
                        columnTabLayout) {

                    @Override
                    public void retry() {
                        loadColumns(currentProduct.getClassId(),
                                currentProduct.getSiteId(), OrderNewsActivity.this);
                    }

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        super.onErrorResponse(arg0);
                        if (OrderNewsActivity.this == null) {
                        }

                    }

                }) {
            // user_id falls back to "0" when no user id is stored. The sign is computed by
            // InitApp.signParams from the map as it is at that point, so it must stay the last
            // entry. Anything added after it would not be covered by the signature.
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                if (OrderNewsActivity.this == null) {
                    cancel();
                    return params;
                }
                params.put("product_type", "8");
                if (TextUtils.isEmpty(PrefsUtil.getString(activity,
                        "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
                    params.put("user_id", "0");
                } else {
                    params.put(
                            "user_id",
                            PrefsUtil.getString(activity, "USER_PRIVATE_DATA",
                                    "USER_ID_KEY", ""));
                }
                params.put("class_id", classId);
                params.put(
                        "access_token",
                        PrefsUtil.getString(activity, "USER_PRIVATE_DATA",
                                "ACCESS_TOKEN_KEY", ""));
                params.put("site_id", siteId);
                params.put(
                        "sign",
                        ((InitApp) activity.getApplication())
                                .signParams(params));
                return params;
            }
        };
        ((InitApp) activity.getApplication()).addDefaultRequest(request);
    }

    /**
     * Holds the previously selected page for the page-change listener, and is reset to 0 by every
     * column load.
     */
    private int currentPage;
    /**
     * Set while the forced-logout dialog is open, so that the LogoutEvent this activity posts for
     * itself does not finish it.
     */
    private boolean forceLogoutPending;
    /**
     * Decides both whether loadColumns adds the price column at index 1 and which branch getItem
     * takes.
     */
    private boolean hasPriceColumn;
    private boolean priceMode = false;

    /**
     * Keeps a position-to-fragment map of the pages the state adapter currently holds.
     * getCachedFragment returns null for any position that is not instantiated, since
     * SparseArray.get returns null for missing keys.
     */
    public abstract class CachedFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private SparseArray<Fragment> cachedFragments = new SparseArray<Fragment>();

        public CachedFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super
                    .instantiateItem(container, position);
            cachedFragments.put(position, f);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            cachedFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getCachedFragment(int position) {
            return cachedFragments.get(position);
        }
    }

    /**
     * Its columns list is the single source for page count, titles and fragments. The activity
     * changes the list directly, so each change has to be followed by notifyDataSetChanged.
     */
    public class ColumnPagerAdapter extends CachedFragmentPagerAdapter {
        public final ArrayList<Column> columns = new ArrayList<Column>();

        public ColumnPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Region choices are keyed by column id, so they are discarded together with the columns.
         */
        public void clearColumns() {
            selectedRegions.clear();
            columns.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return columns.get(position).getName();
        }

        // Pages are always rebuilt when the data set changes
        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE.
            return -2;
        }

        @Override
        public int getCount() {
            return columns.size();
        }

        /**
         * With a price column, position 1 gets a PriceWebFragment and every other position gets an
         * OrderNewsListFragment. Without one, every position gets a list fragment. Only position
         * 0, the "全部" column, is passed true as the first argument.
         */
        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            if (currentProduct != null && hasPriceColumn) {
                switch (pos) {
                case 0:
                    fragment = OrderNewsListFragment.newInstance(
                            pos == 0 ? true : false, columns.get(pos),
                            currentProduct, null, null, false);
                    break;
                case 1:
                    fragment = PriceWebFragment.newInstance(columns.get(pos),
                            currentProduct);
                    break;
                default:
                    fragment = OrderNewsListFragment.newInstance(
                            pos == 0 ? true : false, columns.get(pos),
                            currentProduct, null, null, false);
                }
            } else {
                switch (pos) {
                case 0:
                    fragment = OrderNewsListFragment.newInstance(
                            pos == 0 ? true : false, columns.get(pos),
                            currentProduct, null, null, false);
                    break;
                default:
                    fragment = OrderNewsListFragment.newInstance(
                            pos == 0 ? true : false, columns.get(pos),
                            currentProduct, null, null, false);
                }
            }
            return fragment;
        }

        /**
         * Destroying a page forgets its region choice, so a recreated page shows "全部" as chosen
         * again. The size check matters after clearColumns: the notifyDataSetChanged that follows
         * destroys old positions that no longer index the now empty list.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            super.destroyItem(container, position, object);
            if (columns.size() > position) {
                selectedRegions.remove(columns.get(position).getId());
            }
        }
    }


    /**
     * The flag is set before posting because EventBus delivers to same-thread subscribers during
     * post, and onEvent(LogoutEvent) would otherwise finish this activity. Both dialog buttons
     * clear the flag; the first one also opens LoginActivity with a slide-in animation.
     */
    public void onEvent(ForceLogoutEvent event) {
        clearUserCache(this);
        forceLogoutPending = true;
        EventBus.getDefault().post(new LogoutEvent());
        InitApp.showConfirmDialogWithNegative(this, event.getMessage(),
                "重新登录", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitApp.dismissDialog();
                forceLogoutPending = false;
                startActivity(new Intent(OrderNewsActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitApp.dismissDialog();
                forceLogoutPending = false;
            }
        }
        );
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Any FinishEvent closes this activity, whoever posts it.
     */
    public void onEvent(FinishEvent event) {
        finish();
    }

    /**
     * Tells the user about the unpaid order and then refreshes the product's trial and class
     * status.
     */
    public void onEvent(UnpaidOrderEvent event) {
        DialogUtil.showMessage(this, "您有一笔尚未支付的订单，前往我的订单支付");
        loadProductPrice();
    }
    /**
     * Returns after a toast when there is no network. Otherwise it sends a GET to a URL signed by
     * InitApp.buildSignedUrl. On code "0" it writes has_tried and, when present, class_status into
     * the shared currentProduct. On any other code it toasts the server's non-empty "msg". Parse
     * failures are only printed.
     */
    private void loadProductPrice() {
        if (!NetworkUtil.isConnected((Context) this)) {
            try {
                ToastUtil.show("没有连接网络", OrderNewsActivity.this);
            } catch (Exception e) {

            }
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_type", "8");
        params.put("user_id",
                PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        params.put("pid", currentProduct.getPid());
        params.put("class_id", currentProduct.getClassId());
        params.put("device_token", InitApp.deviceToken);
        InitApp app = InitApp.instance;
        String url = InitApp.buildSignedUrl("https://mapi.agri.example/agri/5.0/get_product_price?",
                params, true);
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if ("0".equalsIgnoreCase(jsonObject
                                    .getString("code"))) {

                                JSONObject infoObject = jsonObject
                                        .optJSONObject("info");
                                int nPrice = infoObject
                                        .optInt("has_tried");
                                currentProduct.setHasTried(nPrice);
                                if (infoObject.has("class_status")) {
                                    currentProduct.setClassStatus(infoObject
                                            .optInt("class_status"));
                                }
                            } else {
                                if (!TextUtils.isEmpty(jsonObject
                                        .getString("msg"))) {
                                    ToastUtil.show(
                                            jsonObject
                                                    .getString("msg"),
                                            OrderNewsActivity.this);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors of type TimeoutError get the network string resource; all others get the
                        // generic server message.
                        if (error instanceof com.android.volley.TimeoutError) {
                            ToastUtil.show(getResources().getString(
                                    R.string.net_notgood_text),
                                    OrderNewsActivity.this);
                        } else {
                            try {
                                ToastUtil.show("服务器开小差了，请稍后再试",
                                        OrderNewsActivity.this);
                            } catch (Exception e) {

                            }
                        }
                    }
                });
        ((InitApp) getApplication()).addDefaultRequest(stringRequest);
    }

    /**
     * Only type 1 with a position of 0 or more moves the pager; any other event is ignored.
     */
    public void onEvent(ChannelOrderChangedEvent event) {
        if (event.type == 1 && event.position > -1) {
            childPager.setCurrentItem(event.position);
        }
    }

    /**
     * Finishes on a logout unless a forced-logout dialog is open, so that dialog stays on screen.
     */
    public void onEvent(LogoutEvent event) {
        if (!forceLogoutPending) {
            finish();
        }
    }
}
