/*
 * Opens MarketReferenceActivity under Robolectric with the server from Jobs.server() and checks
 * its ExpandableListView of articles grouped by day. open stores the activity in the field that
 * list and titles read, so open must come first in a test. One test reads, pages and opens
 * articles as a logged-in user; the other plants a stale access token and checks that the
 * other-device dialog's left button clears the saved user id and finishes the screen.
 */
package com.ixrelor.agri.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.NewsItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 行情参考 (MarketReferenceActivity), as the business page opens it: column 12193 by day. */
@RunWith(RobolectricTestRunner.class)
public class MarketReferenceActivityTest {

    private MarketReferenceActivity activity;

    @Before
    public void setUp() {
        // Only the server is set up here; each test logs in itself before open, since one of them
        // then overwrites the token.
        Jobs.server();
    }

    private ExpandableListView list() {
        return (ExpandableListView) activity.findViewById(R.id.readTraceExpandableListView);
    }

    private List<String> titles() {
        // Goes through Jobs.titlesByDay; the tests rely on the size and order of what it returns.
        return Jobs.titlesByDay(list());
    }

    private void open() {
        activity = Robolectric.buildActivity(MarketReferenceActivity.class).setup().get();
        // Advances the main looper by 200 ms of simulated time, so work posted for that window has
        // run before the first check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void theColumnIsListedByDayPageAfterPageAndOpensFreeArticles() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        Jobs.await(() -> titles().size() > 0);
        assertEquals("行情参考", ((TextView) activity.findViewById(R.id.ideaBackTitleBar).findViewById(R.id.titleTextView))
                .getText().toString());
        // The first page holds 20 articles.
        assertEquals(20, titles().size());
        // Group 0 is the newest day, labelled by month and day.
        assertEquals("12月15日", list().getExpandableListAdapter().getGroup(0));

        Jobs.scrollToEnd(list());
        // Scrolling to the end loads the next page, bringing the total to 23; the last title,
        // index 22, is issue 1.
        Jobs.await(() -> titles().size() == 23);
        assertEquals("行情参考第1期：小麦市场日评", titles().get(22));

        // Flat position 1 is the first article under the day header at position 0.
        list().performItemClick(list().getChildAt(1), 1, list().getItemIdAtPosition(1));
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), article.getComponent().getClassName());
        // A free article opens in DetailActivity with type 1 and its newsKey.
        assertEquals("1", article.getStringExtra("type"));
        assertEquals("20001", article.getStringExtra("newsKey"));
    }

    @Test
    public void aStaleTokenForgetsTheUserAndClosesTheList() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // Overwrites the saved access token after login so the server refuses the first request.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "stale");
        open();
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // Nothing is listed when the token is refused.
        assertEquals(0, titles().size());
        dialog.findViewById(R.id.dialogLeftBtn).performClick();
        // The left button clears the saved user id, so the default empty string comes back.
        assertEquals("", PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertTrue(activity.isFinishing());
    }
}
