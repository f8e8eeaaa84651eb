/*
 * Tests the home search screen, which searches subscribed news by keyword and has radio filters
 * for free news (seek_radio_free) and for news without permission (seek_radio_none). The
 * ProductScreens helpers (texts, titles, find, started, await) read grids, list titles and started
 * screens. Searched words are saved in preferences as a comma list with the newest last and at
 * most five, and shown newest first in recentGrid. A tapped row opens the detail, sends a guest to
 * log in, or offers a call when the user lacks permission. Tests set the login and preferences
 * before open, because the screen shows the saved recent words when it is built.
 */
package com.ixrelor.agri.activity.search;

import static com.ixrelor.agri.ProductScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.activity.news.OrderNewsActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** 首页-搜索 (HomeFragment's search box starts it, no extras). */
@RunWith(RobolectricTestRunner.class)
public class SearchAndOrderActivityTest {
    private StandInServer server;
    private SearchAndOrderActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
    }

    private void open() {
        activity = Robolectric.buildActivity(SearchAndOrderActivity.class).setup().get();
        // The screen puts the focus in its search box; Robolectric's Activity.getCurrentFocus is told so.
        org.robolectric.Shadows.shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.filter_edit));
        // Hot words arrive asynchronously; open waits for at least one, so every test starts with
        // the hot grid filled.
        await(() -> ((ViewGroup) activity.findViewById(R.id.hotGrid)).getChildCount() > 0);
    }

    private void search(String keyword) {
        ((TextView) activity.findViewById(R.id.filter_edit)).setText(keyword);
        activity.findViewById(R.id.searchTV).performClick();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.newsListView);
    }

    private List<String> shown() {
        return titles(list());
    }

    private void tapRow(int position) {
        // The list has header views, such as the recent-search header checked below, so a result's
        // position is shifted by the header count: with one header, result 0 is child 1.
        int row = position + list().getHeaderViewsCount();
        list().performItemClick(list().getChildAt(row), row, row);
    }

    @Test
    public void aHotWordSearchesTheSubscribedNewsAndIsKeptAsRecent() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        assertEquals(Arrays.asList("玉米", "生猪", "小麦", "收购价"), texts((ViewGroup) activity.findViewById(R.id.hotGrid)));
        // The hot word 生猪 (live hogs) finds two news items, shows up in hotll2Grid, and becomes
        // the only saved recent word.
        find(activity.findViewById(R.id.hotGrid), "生猪").performClick();
        await(() -> shown().size() == 2);
        assertEquals(Arrays.asList("生猪出栏均价小幅下跌", "生猪屠宰量环比增加"), shown());
        assertEquals(Arrays.asList("生猪"), texts((ViewGroup) activity.findViewById(R.id.hotll2Grid)));
        assertEquals("生猪", PrefsUtil.getString(activity, "RECENT_PRODUCT_DATA", "RECENT_PRODUCT_LIST", ""));
        tapRow(0);
        // The detail screen gets newsKey 5051 and type "2".
        Intent detail = started(activity, DetailActivity.class);
        assertEquals("5051", detail.getStringExtra("newsKey"));
        assertEquals("2", detail.getStringExtra("type"));
    }

    @Test
    public void theResultsHaveTheRecentSearchHeaderAndTheManagersLineThatDials() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // The contact's number and name are saved before open; the line at the end of the results
        // ends with "number(name)".
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "13900001111");
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "王经理");
        open();
        search("生猪");
        await(() -> shown().size() == 2);
        assertNotNull(find(list().getChildAt(0), "最近搜索"));
        // Scrolling by the list's height brings the end line nsTv on screen; it may not exist
        // before that, so the wait checks for null first.
        list().scrollListBy(list().getHeight());
        await(() -> activity.findViewById(R.id.nsTv) != null && activity.findViewById(R.id.nsTv).isShown());
        TextView line = (TextView) activity.findViewById(R.id.nsTv);
        assertTrue(line.getText().toString().endsWith("13900001111(王经理)"));
        line.performClick();
        // Tapping the line starts an intent whose data is tel: followed by the saved number.
        assertEquals("tel:13900001111", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void freeNewsOpenForAGuestAndOtherNewsAsksForTheLogin() {
        // No login in this test, so the user is a guest.
        open();
        search("玉米");
        // As a guest, the unfiltered 玉米 search shows no rows, only the error view.
        await(() -> shown().size() == 0 && activity.findViewById(R.id.pullRefreshError).isShown());
        // The free filter gives two corn news items that a guest may open; row 1 is news 5013,
        // type "1".
        activity.findViewById(R.id.seek_radio_free).performClick();
        await(() -> shown().size() == 2);
        assertEquals(Arrays.asList("玉米拍卖成交率回升", "玉米月度供需报告"), shown());
        tapRow(1);
        Intent detail = started(activity, DetailActivity.class);
        assertEquals("5013", detail.getStringExtra("newsKey"));
        assertEquals("1", detail.getStringExtra("type"));
        // seek_radio_none lists ten items, and tapping the first sends the guest to the login
        // screen.
        activity.findViewById(R.id.seek_radio_none).performClick();
        await(() -> shown().size() == 10);
        tapRow(0);
        assertNotNull(started(activity, LoginActivity.class));
        // The detail opened from free row 1 is 玉米月度供需报告, the second title shown under that filter.
        assertEquals("玉米月度供需报告", Jobs.article(detail));
    }

    @Test
    public void newsWithoutPermissionOffersTheCallAndItsProductIsRecommended() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        search("小麦");
        // The wheat search has to settle before the filter switch, so the two rows counted after
        // it come from the filtered request.
        await(() -> Jobs.later() && Jobs.quiet());
        activity.findViewById(R.id.seek_radio_none).performClick();
        await(() -> Jobs.later() && Jobs.quiet() && shown().size() == 2);
        tapRow(0);
        // The dialog begins with "you have not yet opened the permission", and no detail screen is
        // started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString().startsWith("您尚未开通权限"));
        assertNull(started(activity, DetailActivity.class));
        // 小麦 in hotll2Grid is the recommended product; tapping it opens OrderNewsActivity with
        // product 1102, class 102 and class status 0.
        find(activity.findViewById(R.id.hotll2Grid), "小麦").performClick();
        Product product = (Product) started(activity, OrderNewsActivity.class).getSerializableExtra("product");
        assertEquals("1102", product.getPid());
        assertEquals("102", product.getClassId());
        assertEquals(0, product.getClassStatus());
    }

    @Test
    public void recentWordsAreReusedKeptToFiveAndCleared() {
        // Saved oldest first, so the grid shows these five reversed, 玉米 first.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "RECENT_PRODUCT_DATA", "RECENT_PRODUCT_LIST", "棉花,白糖,大豆,小麦,玉米");
        open();
        ViewGroup recent = (ViewGroup) activity.findViewById(R.id.recentGrid);
        assertEquals(Arrays.asList("玉米", "小麦", "大豆", "白糖", "棉花"), texts(recent));
        search("生猪");
        // Adding 生猪 to a list that already holds five drops the oldest, 棉花, and appends the new
        // word last.
        assertEquals("白糖,大豆,小麦,玉米,生猪", PrefsUtil.getString(activity, "RECENT_PRODUCT_DATA", "RECENT_PRODUCT_LIST", ""));
        assertEquals(Arrays.asList("生猪", "玉米", "小麦", "大豆", "白糖"), texts(recent));
        // The box is clicked before the recent word is tapped, as a user going back to search
        // would.
        activity.findViewById(R.id.filter_edit).performClick();
        find(recent, "小麦").performClick();
        // Reusing 小麦 moves it to the end rather than adding a copy, so the list still holds five
        // words.
        assertEquals("白糖,大豆,玉米,生猪,小麦", PrefsUtil.getString(activity, "RECENT_PRODUCT_DATA", "RECENT_PRODUCT_LIST", ""));
        // iv_clear empties the saved list and hides the recent-words layout.
        activity.findViewById(R.id.iv_clear).performClick();
        assertEquals("", PrefsUtil.getString(activity, "RECENT_PRODUCT_DATA", "RECENT_PRODUCT_LIST", ""));
        assertTrue(!activity.findViewById(R.id.recentReLayout).isShown());
    }

    @Test
    public void aBlankKeywordIsRefusedAndNothingIsSearched() {
        open();
        search("  ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        // The blank keyword is neither searched nor saved.
        assertEquals("", PrefsUtil.getString(activity, "RECENT_PRODUCT_DATA", "RECENT_PRODUCT_LIST", ""));
        // The screen stays on relativeLayout1, the view it shows before any search.
        assertTrue(activity.findViewById(R.id.relativeLayout1).isShown());
    }

    @Test
    public void aStatusTappedWhenNoViewHasTheFocusSearchesAgain() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        search("小麦");
        await(() -> true);
        // No view has the focus, as once the box has given it up (filterEdit.clearFocus()).
        org.robolectric.Shadows.shadowOf(activity).setCurrentFocus(null);
        // With no view focused, tapping the filter still searches again with the kept keyword: 小麦
        // without permission gives two rows, as in the earlier test.
        activity.findViewById(R.id.seek_radio_none).performClick();
        await(() -> shown().size() == 2);
    }
}
