/*
 * Tests NewsSubscribeActivity, which shows one subscribed product's column tabs, region filters,
 * calendar and article list. open builds a Product of type 3 and starts the activity with it and
 * isPrice false; page and list reach the fragment of the pager's current item through the
 * activity's CachedFragmentAdapter, so shown gives the titles of whichever page is visible. Most
 * tests log in with permissions first; the last starts logged out, then logs in without them, and
 * checks the login and subscription screens that follow.
 */
package com.ixrelor.agri.activity.news;

import static com.ixrelor.agri.ProductScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.fragments.news2.SubscribeNewsFragment;
import com.ixrelor.agri.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

/** 我的订阅 → a subscribed product's news (PersonalActivity starts it with the product and isPrice false). */
@RunWith(RobolectricTestRunner.class)
public class NewsSubscribeActivityTest {
    private StandInServer server;
    private NewsSubscribeActivity activity;

    @Before
    public void setUp() {
        // Tests log in themselves, since one of them needs the logged-out state.
        server = Jobs.server();
    }

    /** As PersonalActivity builds it from the permission list. */
    private void open(String classId, String siteId, String className) {
        // Only site id, class id, class name and type are set on the product.
        Product product = new Product();
        product.setSiteId(siteId);
        product.setClassId(classId);
        product.setClassName(className);
        product.setType(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsSubscribeActivity.class)
                .putExtra("product", product).putExtra("isPrice", false);
        activity = Robolectric.buildActivity(NewsSubscribeActivity.class, intent).setup().get();
    }

    private ViewGroup tabStrip() {
        // The first child of the tab layout holds one view per tab, so its child count is the
        // number of tabs.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
    }

    private SubscribeNewsFragment page() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.childNewsPager);
        // Reads the adapter's own fragment cache, so the result is null until the pager has made
        // that page.
        return (SubscribeNewsFragment) ((NewsSubscribeActivity.CachedFragmentAdapter) pager.getAdapter())
                .getFragment(pager.getCurrentItem());
    }

    private ListView list() {
        // Null while the page or its view has not been made yet.
        return page() == null || page().getView() == null ? null : (ListView) page().getView().findViewById(R.id.newsListView);
    }

    private List<String> shown() {
        return titles(list());
    }

    @Test
    public void theProductsColumnsSubColumnsAndNewsAreShown() throws Exception {
        loginWithPermissions();
        open("101", "1", "玉米");
        // The 全部 page of 玉米 holds 21 articles.
        await(() -> shown().size() == 21);
        assertEquals(Arrays.asList("全部", "市场快讯", "产区动态", "期货分析"), texts(tabStrip()));
        // Tab 2 is 产区动态, with 8 articles and a region grid.
        tabStrip().getChildAt(2).performClick();
        await(() -> shown().size() == 8);
        // Choosing 东北 narrows the 8 articles to 4.
        find(activity.findViewById(R.id.regionsGridLayout), "东北").performClick();
        await(() -> shown().size() == 4);
        assertEquals(Arrays.asList("吉林玉米收购价稳中有涨", "黑龙江玉米上量增加", "辽宁港口玉米价格坚挺", "东北玉米烘干塔开秤"), shown());
    }

    @Test
    public void theHeaderNamesTheProduct() throws Exception {
        loginWithPermissions();
        open("201", "2", "生猪");
        await(() -> shown().size() == 3);
        assertEquals("生猪", ((TextView) activity.findViewById(R.id.productNameTextView)).getText().toString());
    }

    @Test
    public void theCalendarShowsOneDaysNews() throws Exception {
        loginWithPermissions();
        open("201", "2", "生猪");
        await(() -> shown().size() == 3);
        // The day before today; on the first of a month it lies in the previous month, which the
        // calendar shows only after its last-month button is tapped.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        activity.findViewById(R.id.calendarIv).performClick();
        View calendar = popup();
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            calendar.findViewById(R.id.popupwindow_calendar_last_month).performClick();
        }
        // The day cell is found by its day-of-month text, for example 14 when yesterday was the
        // 14th.
        find(calendar.findViewById(R.id.popupwindow_calendar), String.valueOf(yesterday.get(Calendar.DAY_OF_MONTH))).performClick();
        // That day holds a single 生猪 article.
        await(() -> shown().equals(Arrays.asList("生猪屠宰量环比增加")));
    }

    @Test
    public void aRowOpensTheArticle() throws Exception {
        loginWithPermissions();
        open("201", "2", "生猪");
        await(() -> shown().size() == 3);
        // Row 0's article opens in DetailActivity with newsKey 5053 and type 2.
        list().performItemClick(list().getChildAt(0), 0, 0);
        Intent detail = started(activity, DetailActivity.class);
        assertEquals("5053", detail.getStringExtra("newsKey"));
        assertEquals("2", detail.getStringExtra("type"));
    }

    @Test
    public void theColumnPickedInTheOrderScreenIsOpened() throws Exception {
        loginWithPermissions();
        open("201", "2", "生猪");
        await(() -> shown().size() == 3);
        // The right arrow starts ChannelOrder2Activity; the test builds that activity from the
        // intent itself, because Robolectric does not launch started activities.
        activity.findViewById(R.id.rightArrowImage).performClick();
        Intent order = started(activity, ChannelOrder2Activity.class);
        ChannelOrder2Activity orderScreen = Robolectric.buildActivity(ChannelOrder2Activity.class, order).setup().get();
        android.widget.GridView grid = (android.widget.GridView) orderScreen.findViewById(R.id.channelGridView);
        // The grid shows the 3 columns of 生猪.
        await(() -> grid.getCount() == 3);
        // Picking grid item 2 moves the news screen's pager to item 2, whose list has one article.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        await(() -> shown().equals(Arrays.asList("能繁母猪存栏变化")));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.childNewsPager)).getCurrentItem());
    }

    @Test
    public void loggedOutItAsksForTheLoginAndWithoutPermissionsOffersTheSubscription() throws Exception {
        // With no login the activity starts LoginActivity, adds no tabs and keeps the
        // no-permission layout hidden.
        open("201", "2", "生猪");
        Jobs.settle();
        assertNotNull(started(activity, LoginActivity.class));
        assertEquals(0, tabStrip().getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noNewsPermissionLayout).getVisibility());

        // A plain login, unlike loginWithPermissions, leaves 生猪 without permission, so the
        // no-permission layout shows as soon as the activity is built.
        Jobs.login(RuntimeEnvironment.getApplication());
        open("201", "2", "生猪");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNewsPermissionLayout).getVisibility());
        // Its open-permission text starts ProductSubscribeActivity and finishes this screen.
        activity.findViewById(R.id.openPermissonTv).performClick();
        assertNotNull(started(activity, ProductSubscribeActivity.class));
        assertTrue(activity.isFinishing());
    }
}
