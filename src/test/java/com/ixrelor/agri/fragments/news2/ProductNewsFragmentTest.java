/*
 * Tests the second tab of MainActivity, which offers a product chooser, column tabs, a pager of
 * news pages per column, a calendar filter, a keyword search and the login and permission gates.
 * Each test starts the main screen with openTab(), or with openCornLoggedIn() when it needs 玉米's
 * full first page. It then reaches views through fragment(), page() and list(), which look up the
 * cached fragments again on every call. The server is kept in a field so a test can change a
 * user's subscriptions or log the account in again while the screen is open.
 */
package com.ixrelor.agri.fragments.news2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.ProductScreens;
import static com.ixrelor.agri.ProductScreens.*;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.ChannelOrder2Activity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** MainActivity's second tab: product chooser, columns, column news, calendar, login and permission gates. */
@RunWith(RobolectricTestRunner.class)
public class ProductNewsFragmentTest {
    /**
     * Kept so tests can change server-side user state partway through a test.
     */
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Jobs.server();
        // Stored before any activity is built, so the flag is already set when the tab first reads
        // it.
        PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "GUIDE_PRIVATE_DATA", "GUIDE_NEWSLIST_KEY", true);
    }

    /** Starts the app's main screen as the launcher does and, once its permissions are in, taps the tab. */
    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only a logged-in user ever gets the permission value, so a guest skips the wait, which
        // would otherwise never finish.
        if (!PrefsUtil.getString(main, "USER_PRIVATE_DATA", "USER_ID_KEY", "").isEmpty()) {
            await(() -> !PrefsUtil.getString(main, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "").isEmpty());
        }
        // Taps the tab only after permissions are stored, so the tab chooses its product from
        // them.
        main.findViewById(R.id.collectTab).performClick();
    }

    /** Logged in, with 玉米 chosen last time: the tab opens on 玉米's first page (21 rows). */
    private void openCornLoggedIn() {
        Jobs.login(RuntimeEnvironment.getApplication());
        lastChoseCorn();
        openTab();
        await(() -> titles().size() == 21);
    }

    private ProductNewsFragment fragment() {
        // Position 1 in the main pager is this tab.
        return (ProductNewsFragment) main.pagerAdapter.getCachedFragment(1);
    }

    private View view(int id) {
        return fragment().getView().findViewById(id);
    }

    private String productName() {
        return ((TextView) view(R.id.productNameTextView)).getText().toString();
    }

    private List<String> tabs() {
        // The tab layout's first child is the strip that holds one TextView per column, in display
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.tabs)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private void tapTab(String name) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.tabs)).getChildAt(0);
        // The name must be among the shown tabs; the child index comes from the order tabs()
        // reads.
        strip.getChildAt(tabs().indexOf(name)).performClick();
    }

    private NewsListFragment page() {
        ViewPager pager = (ViewPager) view(R.id.childNewsPager);
        // Reads the page fragment at the pager's current item, so the result follows whichever
        // column is selected.
        return (NewsListFragment) ((ProductNewsFragment.SparseFragmentPagerAdapter) pager.getAdapter())
                .getFragmentAt(pager.getCurrentItem());
    }

    private ListView list() {
        // Null until the page exists and is inflated, which keeps await conditions polling.
        return page() == null || page().getView() == null ? null
                : (ListView) page().getView().findViewById(R.id.newsListView);
    }

    private List<String> titles() {
        return ProductScreens.titles(list());
    }

    /** The page's own error layout ("暂无资讯" ...), or null while it is hidden. */
    private String pageError() {
        return errorText(page().getView().findViewById(R.id.errorContainer));
    }

    /** Taps the day in the calendar popup, turning its month first when needed. */
    private void pickDay(Calendar day) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Calendar today = Calendar.getInstance();
        // Only the month is compared, and one tap turns one month. Yesterday on the 1st is in the
        // previous month, so the last-month button is tapped before the day.
        if (day.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            popup.findViewById(day.before(today) ? R.id.popupwindow_calendar_last_month
                    : R.id.popupwindow_calendar_next_month).performClick();
        }
        // The day is found by its number's text inside the calendar grid.
        find(popup.findViewById(R.id.popupwindow_calendar), String.valueOf(day.get(Calendar.DAY_OF_MONTH))).performClick();
    }

    @Test
    public void theTabShowsTheFirstPermittedProductsColumnsAndNews() {
        Jobs.login(RuntimeEnvironment.getApplication());
        openTab();
        await(() -> titles().size() == 21);
        // Regions in pinyin order: 粮油 (玉米) before 畜牧 (生猪).
        assertEquals("玉米", productName());
        assertEquals(Arrays.asList("全部", "市场快讯", "产区动态", "期货分析"), tabs());
        assertEquals("玉米早间提示：港口价格持稳", titles().get(0));
        assertEquals(View.GONE, view(R.id.noNewsPermissionLayout).getVisibility());
    }

    @Test
    public void aProductIsChosenFromTheMenuAndItsSearchFilters() {
        Jobs.login(RuntimeEnvironment.getApplication());
        openTab();
        await(() -> titles().size() > 0);
        // Opens the product menu popup; settle lets it load before its views are read.
        view(R.id.productWindowIv).performClick();
        Jobs.settle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView search = (TextView) menu.findViewById(R.id.searchE);
        search.setText("小麦");
        menu.findViewById(R.id.searchB).performClick();
        Jobs.settle();
        // 小麦 matches no permitted product, so the menu shows its no-result text.
        assertEquals("抱歉，没有相关搜索结果",
                ((TextView) menu.findViewById(R.id.errorContainer).findViewById(R.id.detailTextView)).getText().toString());
        search.setText("玉");
        menu.findViewById(R.id.searchB).performClick();
        Jobs.settle();
        // The filter "玉" leaves 生猪 out of the results.
        assertEquals(null, find(menu, "生猪"));
        find(menu, "玉米").performClick();
        // Either condition ends the wait, because the list may already hold 玉米's page when the
        // product is chosen again.
        await(() -> titles().contains("玉米期货周评") || titles().size() == 21);
        assertEquals("玉米", productName());
        assertEquals(Arrays.asList("全部", "市场快讯", "产区动态", "期货分析"), tabs());
        // The pinned news first, then the class's 20 newest.
        List<String> titles = titles();
        assertEquals(21, titles.size());
        assertEquals("玉米早间提示：港口价格持稳", titles.get(0));
        assertEquals("玉米期货主力合约收涨", titles.get(1));
        // The chosen product is stored in preferences under class id 101.
        assertEquals("101", PrefsUtil.getString(main, "USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID", ""));
    }

    @Test
    public void aProductNoLongerPermittedIsNotFoundInTheMenu() {
        Jobs.login(RuntimeEnvironment.getApplication());
        openTab();
        await(() -> titles().size() > 0);
        // Subscriptions are emptied only after the tab is open. The menu opened next reflects the
        // server's current list, which no longer includes 玉米.
        server.userNamed("agri").state.put("subscribed", new ArrayList<Integer>());
        view(R.id.productWindowIv).performClick();
        Jobs.settle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) menu.findViewById(R.id.searchE)).setText("玉");
        menu.findViewById(R.id.searchB).performClick();
        Jobs.settle();
        assertEquals(null, find(menu, "玉米"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        openCornLoggedIn();
        scrollToEnd(list());
        // 21 rows plus the 4 on the next page; the last of them is row index 24.
        await(() -> titles().size() == 25);
        assertEquals("玉米月度供需报告", titles().get(24));
    }

    @Test
    public void aColumnAndItsSubColumnNarrowTheList() {
        openCornLoggedIn();
        tapTab("产区动态");
        // The 产区动态 column alone has 8 rows.
        await(() -> titles().size() == 8);
        assertTrue(titles().contains("吉林玉米收购价稳中有涨"));
        View grid = view(R.id.regionsGridLayout);
        assertNotNull(find(grid, "全部"));
        assertNotNull(find(grid, "东北"));
        // Choosing the 华北 sub-column narrows the 8 rows to 4, and the sub-column grid is then
        // emptied.
        find(grid, "华北").performClick();
        await(() -> titles().size() == 4);
        assertEquals(Arrays.asList("山东深加工玉米门前到车减少", "河北玉米价格小幅上涨", "河南玉米新粮上市", "华北玉米售粮节奏加快"),
                titles());
        assertEquals(0, ((ViewGroup) grid).getChildCount());
    }

    @Test
    public void theCalendarFiltersByDayAndRefusesADayOutOfRange() {
        Jobs.login(RuntimeEnvironment.getApplication());
        openTab();
        await(() -> titles().size() == 21);
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 day to today lets Calendar handle a month or year boundary.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        view(R.id.calendarIv).performClick();
        pickDay(yesterday);
        // Only yesterday's news: 玉米午间小结 was yesterday's, 玉米深加工企业收购价上调 today's.
        await(() -> titles().contains("玉米午间小结：购销平稳") && !titles().contains("玉米深加工企业收购价上调"));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        view(R.id.calendarIv).performClick();
        pickDay(tomorrow);
        // A future day is refused with a toast, and the page shows its empty layout instead of
        // rows.
        await(() -> "您选择的时间超出范围了".equals(ShadowToast.getTextOfLatestToast()) && pageError() != null);
        assertTrue(titles().isEmpty());
        assertEquals("暂无资讯", pageError());

        view(R.id.calendarIv).performClick();
        // The back-to-today button in the calendar popup restores the unfiltered 21 rows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.backToadyB).performClick();
        await(() -> titles().size() == 21);
    }

    @Test
    public void aKeywordSearchesTheColumnAndAnEmptyOneIsRefused() {
        openCornLoggedIn();
        TextView keyword = (TextView) page().getView().findViewById(R.id.searchNewsEt);
        // A keyword of spaces only is refused with a toast, and the list keeps its 21 rows.
        keyword.setText("   ");
        page().getView().findViewById(R.id.searchNewsTv).performClick();
        assertEquals("请输入关键字再进行查找", ShadowToast.getTextOfLatestToast());
        assertEquals(21, titles().size());
        keyword.setText("期货");
        page().getView().findViewById(R.id.searchNewsTv).performClick();
        // 期货 matches 3 news items, in the order shown.
        await(() -> titles().size() == 3);
        assertEquals(Arrays.asList("玉米期货主力合约收涨", "玉米期货持仓量增加", "玉米期货周评"), titles());
    }

    @Test
    public void aSearchInAColumnFindsThatColumnsNews() {
        openCornLoggedIn();
        tapTab("产区动态");
        await(() -> titles().size() == 8);
        ((TextView) page().getView().findViewById(R.id.searchNewsEt)).setText("收购");
        page().getView().findViewById(R.id.searchNewsTv).performClick();
        // 市场快讯's 玉米深加工企业收购价上调 and 玉米收购进度过半 are left out.
        await(() -> titles().equals(Arrays.asList("吉林玉米收购价稳中有涨")));
    }

    @Test
    public void aNewsRowOpensTheArticle() {
        Jobs.login(RuntimeEnvironment.getApplication());
        openTab();
        await(() -> titles().size() == 21);
        // Position 1 is the second row, the first one after the pinned news.
        list().performItemClick(list().getChildAt(1), 1, 1);
        Intent detail = started(main, DetailActivity.class);
        assertEquals("5031", detail.getStringExtra("newsKey"));
        assertEquals("2", detail.getStringExtra("type"));
        assertEquals("玉米期货主力合约收涨", detail.getStringExtra("title"));
        // Jobs.article gives the same title for the article that this intent leads to.
        assertEquals("玉米期货主力合约收涨", Jobs.article(detail));
    }

    @Test
    public void theColumnOrderChosenIsShownBack() {
        Jobs.login(RuntimeEnvironment.getApplication());
        openTab();
        await(() -> titles().size() == 21);
        // The arrow opens the column-order screen for the current product, 101.
        view(R.id.rightArrowImage).performClick();
        Intent order = started(main, ChannelOrder2Activity.class);
        assertEquals("101", ((Product) order.getSerializableExtra("product")).getClassId());
        // Robolectric only records the intent, so the order screen is built from it by hand.
        ChannelOrder2Activity orderScreen = Robolectric.buildActivity(ChannelOrder2Activity.class, order).setup().get();
        android.widget.GridView grid = (android.widget.GridView) orderScreen.findViewById(R.id.channelGridView);
        await(() -> grid.getCount() == 4);
        // Drags 期货分析 before 产区动态, then opens it.
        drag(grid, 3, 2);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // Tapping the moved column brings the new tab order back to this tab and opens that
        // column's 3 rows.
        await(() -> tabs().equals(Arrays.asList("全部", "市场快讯", "期货分析", "产区动态")) && titles().size() == 3);
        assertEquals("玉米期货主力合约收涨", titles().get(0));
    }

    @Test
    public void myRemindersOpen() {
        Jobs.login(RuntimeEnvironment.getApplication());
        openTab();
        view(R.id.myPushIv).performClick();
        assertNotNull(started(main, com.ixrelor.agri.activity.account.PushSettingActivity.class));
    }

    @Test
    public void loggedOutTheTabAsksForTheLogin() {
        openTab();
        // A condition that always holds, used before checking what the guest start produced.
        await(() -> true);
        assertNotNull(started(main, LoginActivity.class));
        // A guest sees the login screen but not the dialog shown to a user whose token was used
        // elsewhere.
        assertNull(shownDialog("您的账号已在其他设备登录,请重新登录"));
        assertEquals("未登录", productName());
        // The calendar and the column tabs each send a guest to the login screen too.
        view(R.id.calendarIv).performClick();
        assertNotNull(started(main, LoginActivity.class));
        view(R.id.colomnTabLayout).performClick();
        assertNotNull(started(main, LoginActivity.class));
    }

    @Test
    public void aUserWithoutPermissionsIsOfferedTheSubscription() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // Subscriptions are emptied before the tab opens, so it shows the no-permission layout
        // instead of news.
        server.userNamed("agri").state.put("subscribed", new ArrayList<Integer>());
        openTab();
        Jobs.settle();
        assertEquals(View.VISIBLE, view(R.id.noNewsPermissionLayout).getVisibility());
        view(R.id.openPermissonTv).performClick();
        assertNotNull(started(main, ProductSubscribeActivity.class));
    }

    @Test
    public void aTokenUsedElsewhereLogsTheUserOut() {
        Jobs.login(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> !PrefsUtil.getString(main, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "").isEmpty());
        // A second login of the same account on the server, made after the app has its
        // permissions, leaves the app holding a token that has been used elsewhere.
        server.login("agri", StandInServer.md5("123456"));
        main.findViewById(R.id.collectTab).performClick();
        await(() -> "未登录".equals(productName()));
        // The stored user id is emptied when the tab learns of the other login.
        assertEquals("", PrefsUtil.getString(main, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        Dialog dialog = shownDialog("您的账号已在其他设备登录,请重新登录");
        assertNotNull(dialog);
        find(dialog.getWindow().getDecorView(), "重新登录").performClick();
        assertNotNull(started(main, LoginActivity.class));
    }
}
