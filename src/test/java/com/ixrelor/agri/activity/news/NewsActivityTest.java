/*
 * Tests NewsActivity's product menu and column tabs for a logged-in user, opened with isPrice
 * false. Tapping productWindowImage loads the permitted sites into activity.sites and
 * productsBySite; choose then taps a product chip in a site's menu row, which loads that product's
 * columns into pagerAdapter.columns and saves its class id in the preferences. The tests read
 * these package-visible fields directly and wait on their sizes, because the loads finish after
 * the click returns.
 */
package com.ixrelor.agri.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.ProductScreens;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.ColumnInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    private Context context;

    @Before
    public void setUp() {
        Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
    }

    private static NewsActivity open() {
        // Each call builds a new activity through create, start and resume.
        return Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("isPrice", false)).setup().get();
    }

    /** Taps the product named name in the product menu, as the menu shows its site's products. */
    private static void choose(NewsActivity activity, int site, String name) {
        // Builds child 0 of group site straight from menuAdapter, with actualView as parent,
        // instead of finding it on screen; that child holds the grid of product chips for the
        // site.
        ViewGroup row = (ViewGroup) activity.menuAdapter.getChildView(site, 0, true, null, activity.actualView);
        ViewGroup chips = (ViewGroup) row.findViewById(R.id.newsGrid);
        // Each chip is a TextView, and the first whose text equals name is clicked; when none
        // matches the test fails with an AssertionError naming the product.
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (name.equals(((TextView) chips.getChildAt(i)).getText().toString())) {
                chips.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no product " + name);
    }

    @Test
    public void thePermittedProductsFillTheMenuAndAChosenOnesColumnsBecomeTabs() {
        NewsActivity activity = open();
        // Before any product is chosen the no-permission layout shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNewsPermissionLayout).getVisibility());
        activity.productWindowImage.performClick();
        // The seeded user gets two sites, and the layout hides once they arrive.
        Jobs.await(() -> activity.sites.size() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.noNewsPermissionLayout).getVisibility());
        assertEquals("粮油", activity.sites.get(0).getSiteName());
        assertEquals("畜牧", activity.sites.get(1).getSiteName());
        // productsBySite is keyed by site id as a String; site 2's first product is 生猪.
        assertEquals("生猪", activity.productsBySite.get("2").get(0).getClassName());

        choose(activity, 0, "玉米");
        // Four columns: the 全部 tab plus the three columns of 玉米.
        Jobs.await(() -> activity.pagerAdapter.columns.size() == 4);
        assertEquals("玉米", activity.productNameTextView.getText().toString());
        List<String> names = new ArrayList<>();
        for (ColumnInfo column : activity.pagerAdapter.columns) {
            names.add(column.getName());
        }
        assertEquals("[全部, 市场快讯, 产区动态, 期货分析]", names.toString());
        // Index 2 is 产区动态, the column with regions, whose list also starts with 全部.
        assertEquals("10102", activity.pagerAdapter.columns.get(2).getColumnId());
        assertEquals("[全部, 东北, 华北]", activity.pagerAdapter.columns.get(2).getRegions().toString());
        // The chosen product's class id 101 is saved under USER_SELECTED_PRODUCT.
        assertEquals("101", PrefsUtil.getString(activity, "USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID", ""));
    }

    @Test
    public void aColumnTabListsItsNews() throws Exception {
        NewsActivity activity = open();
        activity.productWindowImage.performClick();
        Jobs.await(() -> activity.sites.size() == 2);
        choose(activity, 0, "玉米");
        Jobs.await(() -> activity.pagerAdapter.columns.size() == 4);
        // Tabs count from 0 as 全部, 市场快讯, 产区动态, 期货分析.
        activity.childNewsPager.setCurrentItem(3);   // the tab 期货分析
        // The page's fragment is cached only once the pager has made it, so until then the
        // callable gives an empty list instead of failing.
        Callable<List<String>> titles = () -> activity.pagerAdapter.getCachedFragment(3) == null ? new ArrayList<>()
                : ProductScreens.titles((AbsListView) activity.pagerAdapter.getCachedFragment(3).getView()
                .findViewById(R.id.newsListView));
        // The 期货分析 column of 玉米 holds three articles.
        Jobs.await(() -> Jobs.later() && titles.call().size() == 3);
        assertEquals("[玉米期货主力合约收涨, 玉米期货持仓量增加, 玉米期货周评]", titles.call().toString());
    }

    @Test
    public void aLostLoginOffersANewOne() {
        // An expired token makes the menu request come back with the other-device answer.
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "expired");
        NewsActivity activity = open();
        activity.productWindowImage.performClick();
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV);
        assertEquals("您的账号已在其他设备登录,请重新登录", message.getText().toString());
        assertEquals("重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogLeftBtn)).getText().toString());
        // The default is x, so an empty result shows the stored id was cleared rather than never
        // set.
        assertEquals("", PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", "x"));
        // No sites are loaded when the request is refused.
        assertTrue(activity.sites.isEmpty());
    }
}
