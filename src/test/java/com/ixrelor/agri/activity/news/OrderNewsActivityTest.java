/*
 * Tests OrderNewsActivity, which shows a product's column tabs and news; in these tests a row tap
 * asks a guest to log in, opens the article for a subscribed product, or shows a PriceDialog with
 * the product's terms otherwise. open builds the Product as the search screen does; the default
 * opens 玉米 with class status 3, while other tests pass 生猪 or 小麦 with other statuses to reach the
 * price dialog. list reads the fragment of the pager's current item from pagerAdapter, so shown
 * follows the visible tab. Some tests swap a server route or post an EventBus event to drive the
 * screen from outside.
 */
package com.ixrelor.agri.activity.news;

import static com.ixrelor.agri.ProductScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.fragments.news2.OrderNewsListFragment;
import com.ixrelor.agri.model.PowerItem;
import com.ixrelor.agri.view.PriceDialog;
import com.ixrelor.agri.model.Product;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.model.PayOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** A product's news from the search screen's recommended products, with its price dialog (OrderNewsListFragment). */
@RunWith(RobolectricTestRunner.class)
public class OrderNewsActivityTest {
    private StandInServer server;
    private OrderNewsActivity activity;

    @Before
    public void setUp() {
        // Logins are per test, so a test that skips Jobs.login runs as a guest.
        server = Jobs.server();
    }

    private void open() {
        // pid 1101 with class status 3 gives a subscribed 玉米 in site 1 with class id 101.
        open("1101", "3", "玉米", 101, "1");
    }

    /** As SearchAndOrderActivity builds it from a recommended product (class status 3: subscribed, 1: in the cart, 0: neither). */
    private void open(String pid, String classStatus, String name, int classId, String siteId) {
        Product product = new Product();
        product.setPid(pid);
        product.setClassStatus(classStatus);
        product.setProductName(name);
        product.setClassId(classId);
        product.setSiteId(siteId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderNewsActivity.class).putExtra("product", product);
        activity = Robolectric.buildActivity(OrderNewsActivity.class, intent).setup().get();
    }

    private ViewGroup tabStrip() {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
    }

    private ListView list() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.childNewsPager);
        // getCachedFragment gives null for a page the pager has not made yet, and list is then
        // null.
        OrderNewsListFragment page = (OrderNewsListFragment) activity.pagerAdapter.getCachedFragment(pager.getCurrentItem());
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.newsListView);
    }

    private List<String> shown() {
        return titles(list());
    }

    @Test
    public void aGuestReadsTheColumnsButATapAsksForTheLogin() {
        open();
        // A guest still gets the 20 articles of 全部.
        await(() -> shown().size() == 20);
        assertEquals(Arrays.asList("全部", "市场快讯", "产区动态", "期货分析"), texts(tabStrip()));
        assertEquals("玉米期货主力合约收涨", shown().get(0));
        tabStrip().getChildAt(2).performClick();
        await(() -> shown().size() == 8);
        // The 8 articles of the 产区动态 tab narrow to the 4 of 华北.
        find(activity.findViewById(R.id.regionsGridLayout), "华北").performClick();
        await(() -> shown().size() == 4);
        // As a guest the tap starts LoginActivity and finishes this screen.
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertNotNull(started(activity, LoginActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreadableColumnListShowsTheErrorLayoutWhoseTapLoadsItAgain() {
        // The working route is saved so the finally block puts it back even when the await fails.
        StandInServer.Route columns = server.routeOf("/agri/5.0/getcolumnlist");
        // The replacement answers a column with only a name, which the screen treats as unreadable
        // and answers with the error layout.
        server.route("/agri/5.0/getcolumnlist", p -> StandInServer.ok("[{\"column_name\": \"市场快讯\"}]"));
        try {
            open();
            await(() -> errorText(activity.findViewById(R.id.errorContainer)) != null);
        } finally {
            // Restored before the retry tap, so the tap reloads from the normal route and gets the
            // four tabs.
            server.route("/agri/5.0/getcolumnlist", columns);
        }
        activity.findViewById(R.id.errorContainer).performClick();
        await(() -> texts(tabStrip()).size() == 4);
        assertEquals(Arrays.asList("全部", "市场快讯", "产区动态", "期货分析"), texts(tabStrip()));
    }

    @Test
    public void aSubscribedProductsRowOpensTheArticle() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        await(() -> shown().size() == 20);
        // Logged in and subscribed, so the tap opens the article directly, passing its title as an
        // extra.
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertEquals("玉米期货主力合约收涨", started(activity, DetailActivity.class).getStringExtra("title"));
    }

    /** Taps the first row and gives the price dialog's list. */
    private ListView prices() {
        // Waits for rows, then taps row 0; for a product not subscribed the tap shows a
        // PriceDialog instead of the article.
        await(() -> shown().size() > 0);
        list().performItemClick(list().getChildAt(0), 0, 0);
        // Both checks are needed, since the latest dialog may already be dismissed.
        await(() -> ShadowDialog.getLatestDialog() instanceof PriceDialog && ShadowDialog.getLatestDialog().isShowing());
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.priceDialogList);
    }

    @Test
    public void aTapShowsTheProductsOwnPricesAndATrialOnceHadIsRefused() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // 生猪 in the cart is not subscribed, so a row tap leads to its prices.
        open("1201", "1", "生猪", 201, "2");
        ListView prices = prices();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < prices.getAdapter().getCount(); i++) {
            PowerItem item = (PowerItem) prices.getAdapter().getItem(i);
            shown.add(item.getName() + " " + item.getPrice());
        }
        // One line per term: 1500 for 1 year, 2700 for 2, 3750 for 3, and the 7-day trial at 0 as
        // the fourth row, index 3.
        assertEquals(Arrays.asList("1年 1500", "2年 2700", "3年 3750", "试用7天 0"), shown);
        // The seeded user has had 生猪's trial.
        prices.performItemClick(prices.getAdapter().getView(3, null, prices), 3, 0);
        assertEquals("您已试用过该产品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstTermOfAProductNotSubscribedIsOrderedAtItsPrice() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // 小麦 with class status 0 is neither subscribed nor in the cart.
        open("1102", "0", "小麦", 102, "1");
        ListView prices = prices();
        prices.performItemClick(prices.getAdapter().getView(0, null, prices), 0, 0);
        // An array of one lets the lambda store the started intent, since a lambda cannot assign a
        // local variable.
        Intent[] pay = new Intent[1];
        await(() -> (pay[0] = started(activity, CashPayActivity.class)) != null);
        // The order's total is 小麦's first-term price, 1200.
        assertEquals("1200", ((PayOrder) pay[0].getSerializableExtra("order")).getTotalPrice());
    }

    @Test
    public void theColumnPickedByNameIsOpened() {
        open();
        await(() -> shown().size() == 20);
        activity.findViewById(R.id.rightArrowImage).performClick();
        // The screen passes its tab names in order as the channels extra.
        Intent pick = started(activity, SimpleChannelOrderActivity.class);
        assertEquals(Arrays.asList("全部", "市场快讯", "产区动态", "期货分析"), pick.getStringArrayListExtra("channels"));
        SimpleChannelOrderActivity picker = Robolectric.buildActivity(SimpleChannelOrderActivity.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.channelGridView);
        // Item 3 is 期货分析; choosing it finishes the picker and switches the news screen to that
        // tab's 3 articles.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertTrue(picker.isFinishing());
        await(() -> shown().size() == 3);
        assertEquals(Arrays.asList("玉米期货主力合约收涨", "玉米期货持仓量增加", "玉米期货周评"), shown());
    }

    @Test
    public void anUnpaidOrderIsRemindedAndThePriceStatusReloaded() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        // Class status is set to 1 by hand, so a later value of 3 can only come from the reload.
        activity.currentProduct.setClassStatus(1);
        // What the pay screen sends when it is left unpaid.
        de.greenrobot.event.EventBus.getDefault().post(new com.meltalia.news.payproject.agri.event.UnpaidOrderEvent());
        // The screen answers the posted event with a dialog pointing to my orders and reloads the
        // product's status, which the server reports as 3.
        assertNotNull(shownDialog("您有一笔尚未支付的订单，前往我的订单支付"));
        await(() -> activity.currentProduct.getClassStatus() == 3);
    }

    @Test
    public void aTokenUsedElsewhereEndsTheScreen() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        await(() -> shown().size() == 20);
        // A second login at the server after the list has loaded makes the app's next request
        // fail.
        server.login("agri", StandInServer.md5("123456"));
        // Tab 1 loads 市场快讯 with the old token, which sets off the other-device handling.
        tabStrip().getChildAt(1).performClick();
        await(() -> activity.isFinishing());
        // The saved user id is cleared, and the other-device dialog is still the latest one after
        // the screen finishes.
        assertEquals("", PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV)).getText().toString());
    }
}
