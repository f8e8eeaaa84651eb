/*
 * Tests MyCollectActivity, the list of a user's collected articles or business items, selected by
 * the "type" extra. open() builds the screen and idles the main looper for 500 ms so delayed work
 * runs before the test reads collectList. The tests cover paging, opening an item, edit-mode
 * cancellation checked against the server's stored collections, and what happens when the login
 * has expired.
 */
package com.ixrelor.agri.activity.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.business.BusinessNewsContentActivity;
import com.ixrelor.agri.activity.news.ChoiceNewsListActivityTest;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {
    /**
     * Used to read the user's stored collections after a cancellation.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    private static MyCollectActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class).putExtra("type", type);
        MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class, intent).setup().get();
        // Advancing the main looper by 500 ms runs posted and delayed tasks that were queued
        // during setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private static String text(MyCollectActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anArticleCollectedOnItsPageIsListedFirst() {
        // Collects article 10002 from its own page; the list title passed here differs from the
        // server's title, so the first list row must take its title from the server.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("title", "列表标题").putExtra("newsKey", "10002").putExtra("type", "2").putExtra("click_source", "1");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, page).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webView);
        Jobs.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        detail.findViewById(R.id.title_bar_fav).performClick();
        // The answer shows as a toast (收藏成功).
        Jobs.await(() -> ShadowToast.getLatestToast() != null);
        MyCollectActivity activity = open(MyCollectActivity.TYPE_INFORMATION);
        // The first page holds 10 entries.
        Jobs.await(() -> activity.collectList.size() == 10);
        assertEquals("生猪出栏均价小幅回落", activity.collectList.get(0).getTitle());
    }

    @Test
    public void theCollectedNewsArePagedAndChosenOnesCancelled() {
        MyCollectActivity activity = open(MyCollectActivity.TYPE_INFORMATION);
        Jobs.await(() -> activity.collectList.size() == 10);
        assertEquals("我的资讯收藏", text(activity, R.id.titleTextView));
        // Scrolling to the end loads the next page; 12 in total means the second page held 2.
        Jobs.scrollToEnd(activity.listView);
        Jobs.await(() -> activity.collectList.size() == 12);

        activity.listView.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Position 0 is the newest collection, key 101112, whose title ends in (12).
        assertEquals("101112", detail.getStringExtra("newsKey"));
        assertEquals("玉米市场行情：港口到货减少价格上扬(12)", Jobs.article(detail));

        // The first click on the label enters edit mode and shows the selection count, 删除(0).
        activity.findViewById(R.id.editTextView).performClick();
        assertEquals("删除(0)", text(activity, R.id.editTextView));
        // In edit mode, clicks select rows instead of opening them; positions 0 and 11 are the
        // first and last of the 12 rows.
        activity.listView.performItemClick(null, 0, 0);
        activity.listView.performItemClick(null, 11, 11);
        assertEquals("删除(2)", text(activity, R.id.editTextView));
        // A second click on the label sends the cancellation for the two selected rows and leaves
        // edit mode.
        activity.findViewById(R.id.editTextView).performClick();
        Jobs.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // 12 rows minus the 2 cancelled leaves 10.
        assertEquals(10, activity.collectList.size());
        assertFalse(activity.editMode);
        String held = server.userNamed("agri").state.get("old.collections").toString();
        // The trailing comma keeps "\"id\":1," from matching ids such as 12, so each check covers
        // one id: 12 and 1 are gone and 2 is kept.
        assertFalse(held.contains("\"id\":12,"));
        assertFalse(held.contains("\"id\":1,"));
        assertTrue(held.contains("\"id\":2,"));
    }

    @Test
    public void theCollectedBusinessNewsOpenTheirDetail() {
        // The business list holds two items.
        MyCollectActivity activity = open(MyCollectActivity.TYPE_BUSINESS);
        Jobs.await(() -> activity.collectList.size() == 2);
        assertEquals("我的商讯收藏", text(activity, R.id.titleTextView));
        activity.listView.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusinessNewsContentActivity.class.getName(), detail.getComponent().getClassName());
        // Position 1 opens item 7001, passing newsType "2" to the detail screen.
        assertEquals("7001", detail.getStringExtra("newsKey"));
        assertEquals("2", detail.getStringExtra("newsType"));
    }

    @Test
    public void aLostLoginIsForgotten() {
        // An expired token makes the server refuse, so the screen shows the re-login toast and
        // clears the stored user id.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "expired");
        MyCollectActivity activity = open(MyCollectActivity.TYPE_INFORMATION);
        Jobs.await(() -> "您的账号已在其他设备登录,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The default "x" shows that USER_ID_KEY was actually overwritten with an empty string.
        assertEquals("", PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", "x"));
        assertEquals(0, activity.collectList.size());
    }
}
