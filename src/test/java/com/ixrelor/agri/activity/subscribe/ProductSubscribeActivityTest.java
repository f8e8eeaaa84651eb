/*
 * Drives the product subscription screen, which lists news products grouped by site in an
 * expandable list and trade products under a second tab, each addable to a cart whose count shows
 * in a badge. open() builds the activity and waits until 小麦 is visible, so each test starts from a
 * loaded list. Tests cover opening a product's news, counting and opening the cart, the search
 * box, a guest sent to log in, an account with no phone, and a login the server no longer accepts.
 * The static shown() finder is also used by ProductSearchActivityTest.
 */
package com.ixrelor.agri.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.OrderNewsActivity;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.view.BindPhoneDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductSubscribeActivityTest {
    /**
     * Kept so tests can change account state on the server, such as a user's phone or a fresh
     * login, before the activity opens.
     */
    private StandInServer server;
    private Context context;
    private ProductSubscribeActivity activity;

    @Before
    public void setUp() {
        // setUp does not log in; tests that need a user call Jobs.login themselves, which lets the
        // guest test run without one.
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** The shown text view whose text is text, or null. */
    static TextView shown(View root, String text) {
        // Pre-order depth-first search: the root is tested before its children and the first match
        // wins, so of two visible views with the same text the earlier one in the tree is
        // returned. contentEquals compares the possibly styled CharSequence by characters, and
        // isShown() is false when the view or any ancestor is not visible.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        // The loop condition doubles as the type test, so a leaf that is not a ViewGroup skips the
        // loop and yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View open() {
        activity = Robolectric.buildActivity(ProductSubscribeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The visible text 小麦 marks a loaded list; reading the list before this could find it
        // empty.
        Jobs.await(() -> shown(root, "小麦") != null);
        return root;
    }

    private String badge() {
        // Unlike ProductSearchActivityTest.badge(), the badge view comes from the activity's
        // getter; a hidden badge gives null.
        View badge = activity.getShoppingCatPopup();
        return badge.isShown() ? ((TextView) badge).getText().toString() : null;
    }

    @Test
    public void newsProductsAreListedBySiteAndOneOpensItsNews() {
        Jobs.login(context);
        View root = open();
        android.widget.ExpandableListAdapter sites = ((android.widget.ExpandableListView) root.findViewById(
                R.id.productExpandableListView)).getExpandableListAdapter();
        // The adapter holds one group per site; three are expected, the third named 经济作物.
        assertEquals(3, sites.getGroupCount());
        assertEquals("经济作物", sites.getGroup(2));
        assertNotNull(shown(root, "已购买"));
        shown(root, "玉米").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderNewsActivity.class.getName(), next.getComponent().getClassName());
        Product product = (Product) next.getSerializableExtra("product");
        assertEquals("玉米", product.getName());
        assertEquals("1101", product.getPid());
        assertEquals("101", product.getClassId());
        assertEquals("1", product.getSiteId());
    }

    @Test
    public void productsAddedToTheCartAreCountedAndTheCartOpens() {
        Jobs.login(context);
        View root = open();
        assertNull(badge());
        // 1102 is the pid of 小麦 in the search test; here it is looked up directly as a view id and
        // clicked to add that product.
        activity.findViewById(1102).performClick();
        Jobs.await(() -> "1".equals(badge()));
        // Switching to the business tab changes the hint text and loads the trade products, which
        // appear later, hence the wait before clicking 畜牧供求.
        activity.findViewById(R.id.businessRB).performClick();
        assertEquals("点击商讯产品,加入购物车", ((TextView) activity.findViewById(R.id.markedWordsTV)).getText().toString());
        Jobs.await(() -> shown(root, "畜牧供求") != null);
        shown(root, "畜牧供求").performClick();
        // The badge counts both tabs together: one news product plus one trade product reads 2.
        Jobs.await(() -> "2".equals(badge()));
        activity.findViewById(R.id.shoppingCatLL).performClick();
        Jobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoppingCatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("产品服务-购物车", next.getStringExtra("baiduFlag"));
    }

    @Test
    public void theSearchBoxOpensProductSearch() {
        Jobs.login(context);
        open();
        activity.findViewById(R.id.searchE).performClick();
        assertEquals(ProductSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestIsSentToLogInToAddOrOpenTheCart() {
        // With no Jobs.login the user is a guest: adding a product and opening the cart each start
        // LoginActivity at once, without any wait, and the badge stays hidden after settling.
        open();
        activity.findViewById(1102).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.shoppingCatLL).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Jobs.settle();
        assertNull(badge());
    }

    @Test
    public void anAccountWithoutPhoneMustBindOneBeforeTheCart() {
        Jobs.login(context);
        // The phone of user "agri" is blanked on the server after login; adding still succeeds,
        // but opening the cart brings up BindPhoneDialog and starts no activity.
        server.userNamed("agri").phone = "";
        open();
        activity.findViewById(1102).performClick();
        Jobs.await(() -> "1".equals(badge()));
        activity.findViewById(R.id.shoppingCatLL).performClick();
        Jobs.await(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLoginNoLongerValidAsksToLogInAgain() {
        Jobs.login(context);
        // A second server-side login for "agri" after Jobs.login is what the test expects to make
        // the app's saved session be refused: adding 1102 brings up the relogin dialog, whose
        // right button starts LoginActivity and leaves InitApp reporting no login.
        server.login("agri", StandInServer.md5("123456"));
        open();
        activity.findViewById(1102).performClick();
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(((com.ixrelor.agri.InitApp) context).isLoggedIn());
    }
}
