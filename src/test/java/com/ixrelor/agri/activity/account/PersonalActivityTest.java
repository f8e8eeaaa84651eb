/*
 * Opens the subscription screen for the user that setUp logs in, then checks what the server's
 * answers produce. Subscribed products fill the news and price grids, and their items start
 * NewsSubscribeActivity or PriceActivity with a Product extra. The manager's name and phone are
 * shown, saved to prefs and dialled on tap. An empty "subscribed" list shows an error text. A
 * login elsewhere brings up a re-login dialog that clears USER_ID_KEY. Server state is changed
 * before start(), because the screen loads on create.
 */
package com.ixrelor.agri.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.ixrelor.agri.activity.news.NewsSubscribeActivity;
import com.ixrelor.agri.activity.news.PriceActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.StandInServer;

/** "我的订阅", opened from the account tab by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
    private StandInServer server;
    private Context context;
    private PersonalActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
    }

    private void start() {
        activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matches grid children by their text. Every child is cast to TextView, so a child of another
     * view type fails with a ClassCastException instead of the AssertionError.
     */
    private static View item(ViewGroup grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void listsMySubscriptionsAndOpensTheirNewsAndPrices() {
        start();
        ViewGroup newsGrid = (ViewGroup) activity.findViewById(R.id.newsGrid);
        ViewGroup priceGrid = (ViewGroup) activity.findViewById(R.id.priceGrid);
        // Only the news grid is awaited; the price grid is expected to be filled by then and is
        // asserted directly.
        Jobs.await(() -> newsGrid.getChildCount() == 2);
        assertEquals(2, priceGrid.getChildCount());

        item(newsGrid, "生猪").performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsSubscribeActivity.class.getName(), news.getComponent().getClassName());
        // The default passed is true, so a missing isPrice extra fails the check just as a wrong
        // value would; the price case below uses false for the same reason.
        assertFalse(news.getBooleanExtra("isPrice", true));
        Product product = (Product) news.getSerializableExtra("product");
        assertEquals("201", product.getClassId());
        assertEquals("2", product.getSiteId());
        assertEquals("生猪", product.getClassName());

        item(priceGrid, "玉米").performClick();
        Intent prices = shadowOf(activity).getNextStartedActivity();
        assertEquals(PriceActivity.class.getName(), prices.getComponent().getClassName());
        assertTrue(prices.getBooleanExtra("isPrice", false));
        assertEquals("101", ((Product) prices.getSerializableExtra("product")).getClassId());

        // sevenTV is the entry for editing subscriptions, and it starts ProductSubscribeActivity.
        activity.findViewById(R.id.sevenTV).performClick();
        assertEquals(ProductSubscribeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsMyManagerFromTheServerAndCallsThem() {
        start();
        // Waiting on the phone text ensures the manager answer has been applied, so the name,
        // label and saved pref are then read without waiting.
        Jobs.await(() -> "13900001234".equals(text(R.id.behalfPhoneTextView)));
        // The name appears in parentheses on screen but is saved bare under PREF_CONTACT_NAME_KEY.
        assertEquals("(王经理)", text(R.id.behalfNameTextView));
        assertEquals(activity.getString(R.string.app_manager_colon_text), text(R.id.managerTextView));
        assertEquals("王经理", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""));
        activity.findViewById(R.id.behalfContainer).performClick();
        // Tapping the manager starts an intent whose data is a tel: URI built from the shown
        // number.
        assertEquals("tel:13900001234", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutSubscriptionsItSaysSo() {
        // The subscribed list is replaced with an empty one before start, so the first load finds
        // no products.
        server.userNamed("agri").state.put("subscribed", new ArrayList<Integer>());
        start();
        View error = activity.findViewById(R.id.errorContainer);
        Jobs.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("您尚未订阅产品", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.newsGrid)).getChildCount());
    }

    @Test
    public void aSessionEndedElsewhereOffersToLogInAgain() {
        // A second server login for "agri" makes the session stored by setUp's Jobs.login count as
        // ended elsewhere.
        server.login("agri", StandInServer.md5("123456"));   // logged in on another device
        start();
        // Requiring dialogMsgTV skips any other dialog that is showing but lacks that view.
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        assertEquals("重新登录", ((TextView) dialog.findViewById(R.id.dialogRightBtn)).getText().toString());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // By the time LoginActivity starts, USER_ID_KEY is cleared to "" and the screen is
        // finishing.
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertTrue(activity.isFinishing());
    }
}
