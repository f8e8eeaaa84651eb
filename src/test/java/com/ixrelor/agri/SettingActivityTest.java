/*
 * Robolectric tests of the settings screen, with the account agri and one favourite (101101 for
 * site 5) stored before it opens. Each row is pressed through open(), which returns the latest
 * AlertDialog. The tests check the font size kept in USER_INFO, logout clearing the account and
 * the favourite, the cache clear emptying the site cache and the favourites, and the rows that
 * start other screens.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.ixrelor.util.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SharedPreferences userInfo;
    private SettingActivity activity;

    @Before
    public void setUp() {
        // USER_INFO is the preferences file whose userAccount the screen shows at start, as the
        // logout test reads back in accountContent.
        userInfo = RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0);
        userInfo.edit().putString("userAccount", "agri").commit();
        // The favourite is written through a separate DataStore, which is closed before the
        // activity opens.
        DataStore collected = new DataStore(RuntimeEnvironment.getApplication());
        collected.setCollected(101101, "5", "agri", true);
        collected.close();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Meant for rows whose click shows an AlertDialog; for any other row it returns whatever
     * dialog was shown last, or null.
     */
    private AlertDialog open(int row) {
        activity.findViewById(row).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Opens a fresh DataStore on each call and closes it in finally, even when the lookup throws.
     */
    private static boolean collected() {
        DataStore store = new DataStore(RuntimeEnvironment.getApplication());
        try {
            return store.isCollected(101101, "5", "agri");
        } finally {
            store.close();
        }
    }

    @Test
    public void theChosenTextSizeIsKeptAndShown() {
        assertEquals("普通", text(R.id.fontInfo));
        // Item 1 of the size list is 大; the choice is stored under textSize and shown in fontInfo
        // at once.
        shadowOf(open(R.id.fontLayout)).clickOnItem(1);
        assertEquals("大", userInfo.getString("textSize", ""));
        assertEquals("大", text(R.id.fontInfo));
    }

    @Test
    public void loggingOutForgetsTheAccountAndItsFavourites() {
        assertEquals("agri", text(R.id.accountContent));
        AlertDialog dialog = open(R.id.accountLayout);
        assertEquals("您确定要退出当前账号并清除收藏信息?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the positive button run before the
        // preferences and labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(userInfo.getString("userAccount", null));
        assertFalse(userInfo.getBoolean("isLogin", true));
        assertEquals("立即登录", text(R.id.account));
        assertEquals("", text(R.id.accountContent));
        assertFalse(collected());

        // After logout the same row no longer asks to log out but opens the login screen.
        activity.findViewById(R.id.accountLayout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearingTheCacheWithFavouritesEmptiesBoth() {
        // A site cache entry is saved first so the clear has something to remove.
        activity.dataStore.saveSiteJson(5, "{\"Info\":[]}");
        AlertDialog dialog = open(R.id.cacheLayout);
        // Item 0 is ticked before confirming, the choice under which the clear must take the
        // favourites too.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clear is awaited by its toast; by then the progress dialog must be closed.
        Jobs.await(() -> "缓存数据已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.dataStore.getSiteJson(5));
        assertFalse(collected());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void theRowsOpenTheirScreens() {
        // Item 1 of the favourites row's list opens FavChannelActivity.
        shadowOf(open(R.id.collectLayout)).clickOnItem(1);
        assertEquals(FavChannelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.searchLayout).performClick();
        assertEquals(SearchHotActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.pushMsgLayout).performClick();
        assertEquals(NotificationSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.aboutLayout).performClick();
        assertEquals(AboutChem99Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
