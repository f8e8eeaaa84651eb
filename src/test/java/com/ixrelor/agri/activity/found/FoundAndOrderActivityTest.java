/*
 * Drives FoundAndOrderActivity under Robolectric through three helpers: open builds the activity
 * and waits for its three product groups, tap scrolls the expandable list to a named product and
 * clicks its row, and openCart clicks the cart button and draws frames so the drawer can slide.
 * The tests then check the cart badge, the trial request the StandInServer keeps in user agri's
 * state, the login panel a logged-out cart shows, and the cart written to preferences when back
 * leaves the screen. setUp takes the server handle from Jobs before each test.
 */
package com.ixrelor.agri.activity.found;

import static com.ixrelor.agri.ProductScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.ChoiceNewsListActivityTest;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.ProductItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FoundAndOrderActivityTest {
    /**
     * Server handle from Jobs.server; the trial test reads what it stored for user agri.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
    }

    private static FoundAndOrderActivity open() {
        FoundAndOrderActivity activity = Robolectric.buildActivity(FoundAndOrderActivity.class).setup().get();
        // The groups arrive asynchronously, so the test goes on only once productGroups holds
        // three; every later lookup by group index depends on this.
        Jobs.await(() -> activity.productGroups.size() == 3);
        // Runs the work queued on the main looper, so the list rows built from those groups exist
        // before tap reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Scrolls to the product row named name and taps it, as a user would. */
    private static void tap(FoundAndOrderActivity activity, String name) {
        ExpandableListView list = activity.productList;
        // Searches every group and child for the first product with that exact name; the group and
        // child indexes found become the packed position.
        for (int g = 0; g < activity.productGroups.size(); g++) {
            List<?> products = activity.productGroups.get(g).getProducts();
            for (int c = 0; c < products.size(); c++) {
                if (name.equals(((ProductItem) products.get(c)).getName())) {
                    // The flat position counts group headers and expanded children before the row,
                    // so with group 0 expanded over five children, group 1 child 0 would be flat
                    // 7.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // Scrolling first attaches the row; without it getChildAt could return null
                    // for a product below the fold.
                    list.setSelection(flat);
                    shadowOf(Looper.getMainLooper()).idle();
                    // getChildAt indexes only attached views, so the flat position is made
                    // relative to the first visible one.
                    View row = list.getChildAt(flat - list.getFirstVisiblePosition());
                    // Guards against clicking a neighbouring row if the position mapping is off.
                    assertEquals(name, ((TextView) row.findViewById(R.id.foundProductName)).getText().toString());
                    row.performClick();
                    // Lets the work the click posts (such as the badge update) run before the next
                    // tap or assertion.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when no group holds the name, which fails the test rather than passing
        // silently.
        throw new AssertionError("no product " + name);
    }

    /**
     * Taps the cart button and lets the drawer slide open: the display draws frames, which is
     * where a drawer moves (Robolectric does not draw by itself).
     */
    private static void openCart(FoundAndOrderActivity activity) {
        activity.findViewById(R.id.orderLayout).performClick();
        View screen = activity.getWindow().getDecorView();
        // A bitmap the size of the decor view gives draw a target; each draw pass is where the
        // drawer advances.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms move the looper clock about 960 ms, drawing after each step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChosenProductsAreSubscribedForATrial() {
        // Logging in first makes the cart show the product panel instead of the login panel
        // (compare the logged-out test).
        Jobs.login(RuntimeEnvironment.getApplication());
        FoundAndOrderActivity activity = open();
        assertEquals("粮油", activity.productGroups.get(0).getName());
        tap(activity, "玉米");
        tap(activity, "生猪");
        assertTrue(activity.cartBadge.isShown());
        // Two taps on two different products give a badge of 2.
        assertEquals("2", activity.cartBadge.getText().toString());

        openCart(activity);
        assertEquals(View.VISIBLE, activity.productPanel.getVisibility());
        activity.commitButton.performClick();
        Jobs.await(() -> "订阅提交成功，您的专属客服会尽快为您开通试用权限".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the chosen product ids in the order tapped: corn, then pig.
        assertEquals("[1101, 1201]", String.valueOf(server.userNamed("agri").state.get("old.trialRequests")));
        // A successful submission empties the cart: the badge hides and the empty panel shows.
        assertFalse(activity.cartBadge.isShown());
        assertEquals(View.VISIBLE, activity.emptyPanel.getVisibility());
    }

    @Test
    public void theCartNamesTheChosenProducts() {
        Jobs.login(RuntimeEnvironment.getApplication());
        FoundAndOrderActivity activity = open();
        tap(activity, "小麦");
        tap(activity, "鸡蛋");
        openCart(activity);
        // The drawer's own list, separate from productList; find reports the product names shown
        // in it.
        ExpandableListView cart = (ExpandableListView) activity.findViewById(R.id.orderExpandableListView);
        assertNotNull(find(cart, "小麦"));
        assertNotNull(find(cart, "鸡蛋"));
    }

    @Test
    public void loggedOutTheCartAsksToLogIn() {
        // No Jobs.login here, so the cart opens for a logged-out user.
        FoundAndOrderActivity activity = open();
        tap(activity, "小麦");
        openCart(activity);
        assertEquals(View.VISIBLE, activity.loginPanel.getVisibility());
        assertEquals(View.GONE, activity.productPanel.getVisibility());
    }

    @Test
    public void theCartIsKeptWhenTheScreenIsLeft() {
        FoundAndOrderActivity activity = open();
        tap(activity, "大豆");
        // Back finishes the activity and is when the cart reaches preferences.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The stored entry is the group name, two dashes, then the product id, for the single
        // product tapped.
        assertEquals("粮油--1103", PrefsUtil.getString(activity, "PRODUCT_HISTORY_DATA", "PRODUCT_HISTORY_LIST", ""));

        // A new activity reads that entry back, so its badge shows 1 without any tap.
        FoundAndOrderActivity again = open();
        assertNotNull(again.cartBadge);
        assertEquals("1", again.cartBadge.getText().toString());
        assertTrue(again.cartBadge.isShown());
    }
}
