/*
 * Drives the product search screen under Robolectric against the server from Jobs.server(), with a
 * user logged in before each test. Each test builds the activity through open(), types a keyword
 * and clicks search through search(), then reads the two result grids through names() and the cart
 * badge through badge(), or checks the intent the screen starts. The shown() finder comes from
 * ProductSubscribeActivityTest, so these tests rely on its depth-first match on visible text.
 */
package com.ixrelor.agri.activity.subscribe;

import static com.ixrelor.agri.activity.subscribe.ProductSubscribeActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.OrderNewsActivity;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.view.MyNewGridLayout;
import com.ixrelor.agri.view.ShoppingCatPopupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchActivityTest {
    private Context context;
    private ProductSearchActivity activity;
    private View root;

    @Before
    public void setUp() {
        Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the layout exists before
        // the decor view is taken as the root for shown().
        activity = Robolectric.buildActivity(ProductSearchActivity.class, intent).setup().get();
        root = activity.getWindow().getDecorView();
        Jobs.settle();
    }

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.searchE)).setText(keyword);
        activity.findViewById(R.id.searchB).performClick();
    }

    /** The product names a result grid shows, in order. */
    private String names(int gridId) {
        // Each grid child must be a ViewGroup whose child at index 1 is the name TextView, or the
        // casts throw ClassCastException. For cells named 玉米, 小麦 and 大豆 the loop yields
        // "玉米,小麦,大豆"; an empty grid yields "".
        MyNewGridLayout grid = (MyNewGridLayout) activity.findViewById(gridId);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A comma is written only when something is already in the builder, so the result has
            // no leading comma.
            names.append(names.length() == 0 ? "" : ",").append(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText());
        }
        return names.toString();
    }

    private String badge() {
        // Returns the text of the first ShoppingCatPopupView among orderRL's direct children, but
        // only while it is shown; a hidden or absent badge gives null, which lets callers poll
        // with "1".equals(badge()).
        ViewGroup order = (ViewGroup) activity.findViewById(R.id.orderRL);
        for (int i = 0; i < order.getChildCount(); i++) {
            if (order.getChildAt(i) instanceof ShoppingCatPopupView) {
                return order.getChildAt(i).isShown() ? ((TextView) order.getChildAt(i)).getText().toString() : null;
            }
        }
        return null;
    }

    @Test
    public void aKeywordFindsTheNewsAndTradeProductsOfASite() {
        open(new Intent());
        search("粮油");
        // Results are awaited rather than read at once: the grids are only checked after the
        // results scroll view becomes visible.
        Jobs.await(() -> activity.findViewById(R.id.dataSV).isShown());
        assertEquals("玉米,小麦,大豆", names(R.id.newsGrid));
        assertEquals("粮油供求,粮油物流", names(R.id.businessGrid));
        assertNotNull(shown(root, "已购买"));
        // Clicking a news product starts OrderNewsActivity; the Product extra it carries is
        // checked for pid and site id.
        shown(root, "小麦").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderNewsActivity.class.getName(), next.getComponent().getClassName());
        Product product = (Product) next.getSerializableExtra("product");
        assertEquals("1102", product.getPid());
        assertEquals("1", product.getSiteId());
    }

    @Test
    public void aTradeProductFoundGoesIntoTheCartWhichOpens() {
        open(new Intent());
        search("供求");
        Jobs.await(() -> activity.findViewById(R.id.dataSV).isShown());
        // The keyword 供求 finds only trade products, so the news section is hidden while the
        // business grid lists two.
        assertFalse(activity.findViewById(R.id.newsLL).isShown());
        assertEquals("粮油供求,畜牧供求", names(R.id.businessGrid));
        shown(root, "畜牧供求").performClick();
        // Adding to the cart does not update the badge at once, so the test waits until it reads
        // 1.
        Jobs.await(() -> "1".equals(badge()));
        activity.findViewById(R.id.bottomRL).performClick();
        Jobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoppingCatActivity.class.getName(), next.getComponent().getClassName());
        // The baiduFlag extra differs by entry point: from search it names the search path, while
        // ShoppingCatActivityTest.openCart uses the product list's "产品服务-购物车".
        assertEquals("产品服务-搜索-购物车", next.getStringExtra("baiduFlag"));
    }

    @Test
    public void openedForOneProductItSearchesThatProduct() {
        // Opened with classId and className, the screen fills the search box with className and
        // searches without any click; only news results appear.
        open(new Intent().putExtra("classId", "102").putExtra("className", "小麦"));
        Jobs.await(() -> activity.findViewById(R.id.dataSV).isShown());
        assertEquals("小麦", ((EditText) activity.findViewById(R.id.searchE)).getText().toString());
        assertEquals("小麦", names(R.id.newsGrid));
        assertFalse(activity.findViewById(R.id.businessLL).isShown());
    }

    @Test
    public void aBlankKeywordIsRefusedAndNoMatchShowsTheEmptyView() {
        open(new Intent());
        search("  ");
        // The blank keyword is refused with a toast checked right away, and after settling neither
        // the results nor the empty view is visible.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        Jobs.settle();
        assertFalse(activity.findViewById(R.id.dataSV).isShown());
        assertFalse(activity.findViewById(R.id.noDataRL).isShown());
        search("咖啡");
        // A keyword with no match shows noDataRL instead of the results.
        Jobs.await(() -> activity.findViewById(R.id.noDataRL).isShown());
        assertFalse(activity.findViewById(R.id.dataSV).isShown());
    }
}
