/*
 * Tests NotificationListActivity's two message boxes, held as pager page 0 (hot) and page 1
 * (public). The intent's type extra chooses the page shown first. dataLists keeps one row list per
 * page, and only the shown page loads. Opening the public box clears its unread flag in
 * NOTIFY_TYPE_PREF and records a click time in clickPrefs.
 */
package com.ixrelor.agri.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.ixrelor.agri.InfoDetailActivity;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationListActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    private static NotificationListActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationListActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(NotificationListActivity.class, intent).setup().get();
    }

    private static List rows(NotificationListActivity activity, int page) {
        // dataLists is indexed by pager page, so 0 is the hot box and 1 the public box.
        return (List) activity.dataLists.get(page);
    }

    @Test
    public void theHotBoxIsPagedAndItsMessagesOpenTheirArticles() {
        // Type 2 opens on page 0, the hot box.
        NotificationListActivity activity = open(2);
        assertEquals(0, activity.slidePager.getCurrentItem());
        Jobs.await(() -> rows(activity, 0).size() == 20);
        PullToRefreshListView hot = (PullToRefreshListView) activity.pageViews.get(0);
        hot.findViewById(R.id.next_page_refresh_text).performClick();
        // The footer loads a second page of 2 more rows, bringing 20 to 22.
        Jobs.await(() -> rows(activity, 0).size() == 22);
        assertTrue(rows(activity, 1).isEmpty());

        // The header count is added so that the click lands on the second message.
        hot.performItemClick(null, hot.getHeaderViewsCount() + 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101102", detail.getStringExtra("id"));
        assertEquals("热点：玉米市场行情：港口到货减少价格上扬(2)", detail.getStringExtra("title"));
    }

    @Test
    public void thePublicBoxLoadsWhenShownAndIsMarkedRead() {
        SharedPreferences flags = RuntimeEnvironment.getApplication().getSharedPreferences("NOTIFY_TYPE_PREF", 0);
        // The public box is marked unread before the screen opens, so the test can see the flag
        // cleared.
        flags.edit().putInt("PUBLIC_NOTIFY_TYPE_KEY", 1).commit();
        NotificationListActivity activity = open(1);
        // Type 1 opens on page 1, the public box.
        assertEquals(1, activity.slidePager.getCurrentItem());
        Jobs.await(() -> rows(activity, 1).size() == 3);
        assertEquals("公告：生猪市场行情：产区收购价稳中有升(1)", HistoryAdapter.title(rows(activity, 1).get(0)));
        assertEquals(0, flags.getInt("PUBLIC_NOTIFY_TYPE_KEY", 1));
        // A click time above 0 shows that the box was recorded as read.
        assertTrue(activity.clickPrefs.getLong("CLICK_MSG_BOX_PUBLIC_TIME", 0) > 0);
        assertTrue(rows(activity, 0).isEmpty());
    }
}
