/*
 * Checks the pushed-news list for a logged-in user: it loads three items, and tapping one starts
 * DetailActivity with its key, type and publish time. With a token the server does not accept, a
 * re-login dialog appears, USER_ID_KEY is cleared and the list stays empty. The tests read the
 * activity's newsList and newsListView fields directly.
 */
package com.ixrelor.agri.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.ChoiceNewsListActivityTest;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PublicNewsListActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    private static PublicNewsListActivity open() {
        PublicNewsListActivity activity = Robolectric.buildActivity(PublicNewsListActivity.class).setup().get();
        // Idling the main looper for 500 ms runs main-thread work posted with delays of up to that
        // long before a test starts waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void thePushedNewsShowAndOpen() {
        PublicNewsListActivity activity = open();
        Jobs.await(() -> activity.newsList.size() == 3);
        assertEquals("玉米临储拍卖今日开始", activity.newsList.get(0).getTitle());
        assertEquals("大豆进口量同比增加", activity.newsList.get(2).getTitle());

        // The view passed is null, so the test relies on the item being chosen by its position, 0.
        activity.newsListView.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8101", detail.getStringExtra("newsKey"));
        assertEquals("7", detail.getStringExtra("type"));
        // pubTime travels as a long extra; the default of 0 makes a missing extra fail.
        assertEquals(1716550000L, detail.getLongExtra("pubTime", 0));
    }

    @Test
    public void aLostLoginAsksToLogInAgain() {
        // This replaces the token that Jobs.login stored before the screen opens, so the list
        // request carries a token other than the one the server issued.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "expired");
        PublicNewsListActivity activity = open();
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV);
        assertNotNull(message);
        assertEquals("您的账号已在其他设备登录,请重新登录", message.getText().toString());
        // The default is "x", so reading "" proves the key was actually cleared rather than never
        // set.
        assertEquals("", PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", "x"));
        assertEquals(0, activity.newsList.size());
    }
}
