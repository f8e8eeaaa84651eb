/*
 * Robolectric tests of the product tab, run as a child of MainTabActivity against the server that
 * Jobs.server() supplies. setUp logs in as "agri" and stores two products before it builds the
 * main screen. tab() then starts ProductListActivity under that main screen and blocks until page
 * 0 has rows. The tests cover paging and switching channels, opening a news detail, adding a
 * channel to the favourites with and without a login, and the new-message hints that the tab
 * writes into the main screen's sliding menu.
 */
package com.ixrelor.agri.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrelor.agri.InfoDetailActivity;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.tabnav.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {
    private StandInServer server;
    private SharedPreferences userInfo;
    private MainTabActivity main;

    @Before
    public void setUp() {
        server = Jobs.server();
        // Mode 0 is Context.MODE_PRIVATE; the activities read the logged-in account and the
        // product list from this same file.
        userInfo = RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0);
        // commit() writes at once, so MainTabActivity sees the products when it is built next;
        // with them stored it makes its tabs directly instead of fetching and restarting itself,
        // as MainTabActivityTest shows. Each product is a six-string array.
        userInfo.edit().putString("userAccount", "agri")
                .putString("product", "[[\"玉米\",\"101\",\"粮油\",\"yumi\",\"1101\",\"2099-12-31\"],"
                        + "[\"生猪\",\"201\",\"畜牧\",\"shengzhu\",\"1201\",\"2099-12-31\"]]").commit();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /** The product tab as the main screen makes it (lbid1, name, from), inside the main screen. */
    private ProductListActivity tab(String lbid, String name) {
        Intent intent = new Intent(main, ProductListActivity.class).putExtra("lbid1", lbid).putExtra("name", name)
                .putExtra("from", 0);
        ActivityController<ProductListActivity> controller = Robolectric.buildActivity(ProductListActivity.class, intent);
        // The parent is set before setup() runs the lifecycle, so the tab has main as its parent
        // from creation; the menu hints checked in the third test live in main's sliding menu.
        shadowOf(controller.get()).setParent(main);
        ProductListActivity tab = controller.setup().get();
        // listsA holds one raw list of rows per channel page, and the wait ends only once the tab
        // list is built and page 0 is filled.
        Jobs.await(() -> tab.tabList != null && !((List) tab.listsA.get(0)).isEmpty());
        return tab;
    }

    private static List rows(ProductListActivity tab, int page) {
        return (List) tab.listsA.get(page);
    }

    @Test
    public void theProductsChannelsAndTheirNewsArePagedAndOpen() {
        ProductListActivity tab = tab("101", "玉米");
        assertEquals("玉米", ((TextView) tab.findViewById(R.id.top_product_txt)).getText().toString());
        assertEquals(3, tab.tabGroup.getChildCount());
        assertEquals("市场行情", ((RadioButton) tab.tabGroup.getChildAt(0)).getText().toString());
        assertEquals("分析预测", ((RadioButton) tab.tabGroup.getChildAt(2)).getText().toString());
        // The first fetch of channel 0 gives 20 rows.
        assertEquals(20, rows(tab, 0).size());
        assertEquals("玉米市场行情：产区收购价稳中有升(1)", HistoryAdapter.title(rows(tab, 0).get(0)));

        PullToRefreshListView first = (PullToRefreshListView) tab.pageViews.get(0);
        // The next-page text fetches again and appends, so page 0 grows from 20 to 25 rows.
        first.findViewById(R.id.next_page_refresh_text).performClick();
        Jobs.await(() -> rows(tab, 0).size() == 25);

        ((RadioButton) tab.tabGroup.getChildAt(1)).setChecked(true);
        // Checking the second radio button moves the pager to page 1, and that channel's rows load
        // there.
        assertEquals(1, tab.slidePager.getCurrentItem());
        Jobs.await(() -> rows(tab, 1).size() == 2);
        assertEquals("玉米政策动态：临储拍卖政策发布(1)", HistoryAdapter.title(rows(tab, 1).get(0)));

        // List positions count header views first, so this clicks the second data row of page 0;
        // its id is passed on to InfoDetailActivity.
        first.performItemClick(null, first.getHeaderViewsCount() + 1, 0);
        Intent detail = shadowOf(tab).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101102", detail.getStringExtra("id"));
    }

    @Test
    public void theShownChannelBecomesAFavouriteOnce() {
        ProductListActivity tab = tab("101", "玉米");
        // Channel 0 is already held as a favourite, so the first tap only reports that.
        tab.favButton.performClick();
        Jobs.await(() -> "该频道已收藏".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioButton) tab.tabGroup.getChildAt(2)).setChecked(true);
        tab.favButton.performClick();
        Jobs.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        String held = server.userNamed("agri").state.get("old.favChannels").toString();
        // The newly added channel 分析预测 (classid 1013) is at the head of the list the server keeps
        // for agri.
        assertTrue(held, held.startsWith("[{\"classid\":1013,\"className\":\"分析预测\",\"product\":\"玉米\",\"productid\":101}"));

        // A blank account counts as logged out, so the tap is refused with a toast and nothing is
        // sent.
        userInfo.edit().putString("userAccount", "").commit();
        ((RadioButton) tab.tabGroup.getChildAt(1)).setChecked(true);
        tab.favButton.performClick();
        assertEquals("抱歉，只有登录后才能使用收藏功能，请您登录!", ShadowToast.getTextOfLatestToast());
        // settle() lets any outstanding job finish, so the check below would see a favourite if
        // one had been sent.
        Jobs.settle();
        assertFalse(server.userNamed("agri").state.get("old.favChannels").toString().contains("1012"));
    }

    @Test
    public void theMenuTellsOfMessagesNewerThanTheBoxesWereLookedAt() {
        ProductListActivity tab = tab("201", "生猪");
        TextView hot = (TextView) main.slidingMenu.findViewById(R.id.message_box_hot_count);
        TextView pub = (TextView) main.slidingMenu.findViewById(R.id.message_box_public_count);
        // Neither box has a stored look time here, so both counts show the new-message hint.
        Jobs.await(() -> " 有新消息!".equals(hot.getText().toString()));
        assertEquals(" 有新消息!", pub.getText().toString());

        // Marking the hot box as looked at now makes its messages old; a fresh tab then clears the
        // hot hint while the public one stays.
        main.clickMsgPrefs.edit().putLong("CLICK_MSG_BOX_HOT_TIME", System.currentTimeMillis()).commit();
        ProductListActivity later = tab("201", "生猪");
        Jobs.await(() -> "".equals(hot.getText().toString()));
        assertEquals(" 有新消息!", pub.getText().toString());
        // The public box still has news, so the tab records notify type 1 for it.
        assertEquals(1, later.getSharedPreferences("NOTIFY_TYPE_PREF", 0).getInt("PUBLIC_NOTIFY_TYPE_KEY", 0));
    }
}
