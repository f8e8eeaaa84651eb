/*
 * Robolectric tests of ReadTraceActivity, the reading history grouped by day in an
 * ExpandableListView. Each test logs agri in, may seed the server's news.viewed state or open
 * articles, then calls start() and waits for the day groups. day() and title() render a group
 * header or a child row and read its text. The tests cover: newly opened articles listed
 * last-first, the load-more footer adding a page that extends the last day and adds an older one,
 * an empty history showing the error layout, and a session ended elsewhere logging out and
 * closing.
 */
package com.ixrelor.agri.activity.readtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** "浏览记录": the news I read, by the day I read them (nothing in the app opens it yet). */
@RunWith(RobolectricTestRunner.class)
public class ReadTraceActivityTest {
    private StandInServer server;
    private Context context;
    /**
     * Set by start(), so the helpers below may only be called after it.
     */
    private ReadTraceActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
    }

    private void start() {
        activity = Robolectric.buildActivity(ReadTraceActivity.class).setup().get();
        list = (ExpandableListView) activity.findViewById(R.id.readTraceExpandableListView);
    }

    private ExpandableListAdapter days() {
        return list.getExpandableListAdapter();
    }

    private String day(int group) {
        // Renders the group header fresh, as expanded, and reads the day text from R.id.textView.
        View header = days().getGroupView(group, true, null, list);
        return ((TextView) header.findViewById(R.id.textView)).getText().toString();
    }

    private String title(int group, int child) {
        // Renders the child row fresh and reads its title from R.id.textView1.
        View row = days().getChildView(group, child, false, null, list);
        return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
    }

    /** The user read 25 reminder news (700001 on) before, on four days: 8, 7, 7 and 3 of them. */
    private void readBefore() throws Exception {
        List<JSONObject> reads = new ArrayList<>();
        // 8 + 7 + 7 + 3 gives 25 reads, numbered 700001 to 700025 in loop order.
        int[] perDay = {8, 7, 7, 3};
        // Each day's latest view time is 86400 seconds, one day, after the next one's. Within a
        // day each further read goes back 600 seconds, so day 0's eight reads run from
        // lastOfDay[0] down to lastOfDay[0] - 4200.
        long[] lastOfDay = {1796097600L, 1796011200L, 1795924800L, 1795838400L};
        int newsKey = 700001;
        for (int d = 0; d < perDay.length; d++) {
            for (int i = 0; i < perDay[d]; i++) {
                // Inserting at index 0 reverses the order, so the list ends oldest first: 700025
                // at lastOfDay[3] - 1200 at the front, 700001 at the back.
                reads.add(0, new JSONObject().put("newskey", newsKey++).put("view_time", lastOfDay[d] - 600 * i));
            }
        }
        // The reads are placed in agri's server state under news.viewed before the activity is
        // built.
        server.userNamed("agri").state.put("news.viewed", reads);
    }

    @Test
    public void theArticlesIOpenAreListedTheLastFirst() {
        // Two articles are opened before the history screen starts; the one opened second must
        // come first in the single day group.
        Jobs.article(new Intent(context, DetailActivity.class).putExtra("title", "玉米期货主力合约收涨")
                .putExtra("newsKey", "5031").putExtra("type", "2").putExtra("click_source", "1"));
        Jobs.article(new Intent(context, DetailActivity.class).putExtra("title", "玉米期货持仓量增加")
                .putExtra("newsKey", "5032").putExtra("type", "2").putExtra("click_source", "1"));
        start();
        Jobs.await(() -> Jobs.later() && days().getGroupCount() == 1);
        assertEquals(2, days().getChildrenCount(0));
        assertEquals("玉米期货持仓量增加", title(0, 0));
    }

    @Test
    public void showsWhatIReadByDayAndTheNextPageJoinsTheLastDay() throws Exception {
        readBefore();
        start();
        // The first page fills 3 day groups with 8, 7 and 5 reads, 20 rows in all, so the third
        // day is cut short and the fourth is not yet shown.
        Jobs.await(() -> Jobs.later() && days().getGroupCount() == 3);
        assertEquals("12月01日", day(0));
        // The first child of the first day is the newest read, key 700001.
        assertEquals("东北玉米收购价（第22期）", title(0, 0));
        assertEquals(8, days().getChildrenCount(0));
        assertEquals("11月29日", day(2));
        assertEquals(5, days().getChildrenCount(2));

        ListAdapter rows = list.getAdapter();
        rows.getView(rows.getCount() - 1, null, list).performClick();   // the footer: load more
        Jobs.await(() -> Jobs.later() && days().getGroupCount() == 4);
        // The next page's first 2 rows join the third day, bringing it to 7, and its remaining 3
        // rows form a fourth group.
        assertEquals(7, days().getChildrenCount(2));
        assertEquals("11月28日", day(3));
        // Child 2 of the fourth day is the oldest read, key 700025, since 700023 to 700025 run
        // newest first.
        assertEquals("玉米深加工企业开机率（第1期）", title(3, 2));

        // The second of the first day: group header at 0, its rows from 1.
        list.performItemClick(null, 2, 0);
        // Flat position 2 is child 1 of group 0, the second-newest read, key 700002.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("700002", detail.getStringExtra("newsKey"));
        // The type and newsKey extras are passed as strings, not ints.
        assertEquals("2", detail.getStringExtra("type"));
        assertEquals("东北玉米收购价（第21期）", detail.getStringExtra("title"));
    }

    @Test
    public void withNothingReadItSaysSo() throws Exception {
        // A user with no reading history.
        StandInServer.User user = server.addUser("1002", "nong", StandInServer.md5("654321"), "13900002222");
        // Logs nong in at the server so a token exists for that user.
        server.login("nong", StandInServer.md5("654321"));
        // The new user's id and token overwrite agri's in preferences, so the activity asks for
        // nong's empty history.
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", user.id);
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", user.token);
        start();
        View error = activity.findViewById(R.id.errorContainer);
        Jobs.await(() -> Jobs.later() && error.getVisibility() == View.VISIBLE);
        assertEquals("您尚未浏览过资讯", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
        // With no reads the main layout is gone and only the error container shows.
        assertEquals(View.GONE, activity.findViewById(R.id.mainLL).getVisibility());
    }

    @Test
    public void aSessionEndedElsewhereLogsOutAndCloses() {
        server.login("agri", StandInServer.md5("123456"));   // logged in on another device
        start();
        Jobs.await(() -> Jobs.later() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // After the right button, the stored id is blank and the screen is finishing.
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertTrue(activity.isFinishing());
    }
}
