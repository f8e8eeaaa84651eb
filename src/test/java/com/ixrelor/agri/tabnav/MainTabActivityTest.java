/*
 * Robolectric tests of MainTabActivity, the screen that holds the product tabs and the sliding
 * menu. With no product list stored, it fetches the user's products, writes them to USER_INFO,
 * starts itself again and finishes. The restarted screen then has one radio button per product,
 * with the product id as its view id. Other tests check where each menu item leads, how the hot
 * message box resets its notify flag and stores its click time, the login prompt for favourites
 * when no one is logged in, and the confirmation dialog that Back raises.
 */
package com.ixrelor.agri.tabnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.LoginActivity;
import com.ixrelor.agri.list.NotificationListActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    /** The products of "agri" as the server gives them. */
    private static final String PRODUCTS = "[[\"玉米\",\"101\",\"粮油\",\"yumi\",\"1101\",\"2099-12-31\"],"
            + "[\"生猪\",\"201\",\"畜牧\",\"shengzhu\",\"1201\",\"2099-12-31\"]]";
    private SharedPreferences userInfo;

    @Before
    public void setUp() {
        // Called for its setup of the server; the returned server is not needed here.
        Jobs.server();
        userInfo = RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0);
        userInfo.edit().putString("userAccount", "agri").commit();
    }

    @Test
    public void theUsersProductsAreReloadedAndBecomeTabs() throws Exception {
        MainTabActivity first = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Nothing is stored yet, so there is a single tab child before the products arrive.
        assertEquals(1, first.tabGroup.getChildCount());
        // The screen finishes itself once it has fetched and stored the products.
        Jobs.await(first::isFinishing);
        JSONArray products = new JSONArray(userInfo.getString("product", ""));
        assertEquals("[\"玉米\",\"101\",\"粮油\",\"yumi\",\"1101\",\"2099-12-31\"]", products.getJSONArray(0).toString());
        Intent again = shadowOf(first).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), again.getComponent().getClassName());

        // Building from the intent the first screen started reproduces its restart, now with
        // products stored.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, again).setup().get();
        // Two products give three children in the tab group.
        assertEquals(3, main.tabGroup.getChildCount());
        RadioButton corn = (RadioButton) main.tabGroup.findViewById(101);
        assertEquals("玉米", corn.getText().toString());
        assertEquals("生猪", ((RadioButton) main.tabGroup.findViewById(201)).getText().toString());
        corn.setChecked(true);
        assertEquals("玉米", main.tabHost.getCurrentTabTag());
        // After settle() the screen must still be open: with products stored it does not restart
        // itself again.
        Jobs.settle();
        assertFalse(main.isFinishing());
    }

    /**
     * Taps a menu item and describes the intent it started: the short class name, or the action
     * and data for an intent with no component, such as the dial.
     */
    private static String next(MainTabActivity main, int menuItem) {
        main.slidingMenu.findViewById(menuItem).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getDataString();
    }

    @Test
    public void theMenuOpensItsScreens() {
        userInfo.edit().putString("product", PRODUCTS).commit();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals(".FavNewsActivity", next(main, R.id.your_fav_layout));
        assertEquals(".SettingActivity", next(main, R.id.settings_layout));
        assertEquals(".SearchHotActivity", next(main, R.id.search_layout));
        assertEquals(".ProductCatalogueActivity", next(main, R.id.moreBtn));
        assertEquals(Intent.ACTION_DIAL + " tel:400-000-0000", next(main, R.id.tel_layout));

        // With the hot box flagged (1), opening it passes type 2 to the list, resets the flag to 0
        // and stores the time of the click; ProductListActivityTest depends on that time.
        main.notifyPrefs.edit().putInt("HOT_NOTIFY_TYPE_KEY", 1).commit();
        main.slidingMenu.findViewById(R.id.hot_message_box).performClick();
        Intent box = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), box.getComponent().getClassName());
        assertEquals(2, box.getIntExtra("type", 0));
        assertEquals(0, main.notifyPrefs.getInt("HOT_NOTIFY_TYPE_KEY", 1));
        assertTrue(main.clickMsgPrefs.getLong("CLICK_MSG_BOX_HOT_TIME", 0) > 0);

        // Logged out, the favourites item leads to the login screen with a message instead.
        userInfo.edit().putString("userAccount", "").commit();
        main.slidingMenu.findViewById(R.id.your_fav_layout).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("请先登录", login.getStringExtra("msg"));
    }

    @Test
    public void backAsksBeforeTheAppCloses() {
        userInfo.edit().putString("userAccount", "").commit();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button click posted to the main looper, so the screen has finished
        // by the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
