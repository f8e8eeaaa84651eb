/*
 * Drives HistoryNewActivity under Robolectric against the server from Jobs.server(), with the user
 * logged in before each test. start builds the launch Intent and keeps the activity and its
 * android.R.id.list ListView in fields that rows, title, followIcon and toggleFollow read, so
 * start must run first in each test. The tests page through a topic's news and open an article,
 * switch reminders through the follow icon while checking the server's record for the user, show
 * an empty topic, and react to a session ended on another device.
 */
package com.ixrelor.agri.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.view.PushSettingDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;

/** The history of one reminder topic, as "我的提醒" (PushSettingActivity) opens it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryNewActivityTest {
    /**
     * Kept so tests can read the state the server records for user agri, such as its reminders
     * list.
     */
    private StandInServer server;
    private HistoryNewActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // Runs before each test, so every activity that start builds sees a logged-in user.
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /**
     * infoItemId picks the topic whose news the server returns, title becomes the header text read
     * from tv_history, and isUsing is the starting reminder state; class_id is always 101. setup()
     * takes the activity through create, start and resume before get() returns it.
     */
    private void start(String infoItemId, String title, String isUsing) {
        Intent intent = new Intent().putExtra("class_id", "101").putExtra("info_item_id", infoItemId)
                .putExtra("title", title).putExtra("is_using", isUsing);
        activity = Robolectric.buildActivity(HistoryNewActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    private int rows() {
        // The list carries a footer, so its adapter is a HeaderViewListAdapter; counting the
        // wrapped adapter leaves the load-more footer out, giving 20 after the first page, not 21.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private String title(int row) {
        // Builds a fresh row view for the position through the outer adapter; with no header
        // views, outer position row is data row row, as the footer sits at position rows().
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.titleTextView)).getText().toString();
    }

    private int followIcon() {
        // Robolectric's shadow remembers which drawable resource the image came from, so the
        // follow state reads as btn_history_focus_dpne while following and btn_history_focus once
        // stopped.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_concer)).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    private int isUsing(int infoItemId) throws Exception {
        for (JSONObject r : (List<JSONObject>) server.userNamed("agri").state.get("reminders")) {
            if (r.getInt("info_item_id") == infoItemId) {
                return r.getInt("is_using");
            }
        }
        return 0;
    }

    /** Taps the follow icon and confirms; gives the dialog's message. */
    private String toggleFollow() {
        activity.findViewById(R.id.iv_concer).performClick();
        // The click shows a confirmation dialog whose message tells which way the switch goes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        // Only the positive button sends the change to the server; callers then wait for the icon
        // to follow.
        dialog.findViewById(R.id.positive).performClick();
        return message;
    }

    @Test
    public void showsTheTopicsNewsPageByPageAndOpensOne() {
        start("5001", "玉米收购价", "1");
        assertEquals("玉米收购价", ((TextView) activity.findViewById(R.id.tv_history)).getText().toString());
        // Jobs.later() comes first in the &&, so the row count is read only once it returns true;
        // a first page holds 20 rows.
        Jobs.await(() -> Jobs.later() && rows() == 20);
        // Newest first: the first page starts at issue 22.
        assertEquals("东北玉米收购价（第22期）", title(0));
        // Position rows() is just past the last data row, which is the footer; with 20 rows that
        // is position 20.
        list.getAdapter().getView(rows(), null, list).performClick();   // the footer: load more
        // The second page adds the remaining 2 issues, 20 + 2 = 22, ending with issue 1 at row 21.
        Jobs.await(() -> Jobs.later() && rows() == 22);
        assertEquals("东北玉米收购价（第1期）", title(21));

        // Tapping row 0 must start DetailActivity with that article's newsKey and type.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("700001", detail.getStringExtra("newsKey"));
        assertEquals("7", detail.getStringExtra("type"));
        assertEquals("东北玉米收购价（第22期）", Jobs.article(detail));
    }

    @Test
    public void theFollowIconStopsAndRestartsTheRemindersAtTheServer() throws Exception {
        start("5001", "玉米收购价", "1");
        // is_using 1 at start, so the icon shows the followed drawable.
        assertEquals(R.drawable.btn_history_focus_dpne, followIcon());
        assertEquals("您将停止此类信息更新提醒", toggleFollow());
        // The icon changes only after the server answers; by then the server holds reminder 5001
        // as stopped, is_using 2.
        Jobs.await(() -> followIcon() == R.drawable.btn_history_focus);
        assertEquals(2, isUsing(5001));

        assertEquals("您将开启此类信息更新提醒", toggleFollow());
        // Switching reminders back on leaves a PushSettingDialog as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PushSettingDialog);
        Jobs.await(() -> followIcon() == R.drawable.btn_history_focus_dpne);
        assertEquals(1, isUsing(5001));
    }

    @Test
    public void aTopicWithoutNewsShowsNoContent() {
        // Topic 5999 has no news at the server, so the first load comes back empty.
        start("5999", "已下线的提醒", "1");
        View error = activity.findViewById(R.id.errorContainer);
        Jobs.await(() -> Jobs.later() && error.getVisibility() == View.VISIBLE);
        assertEquals("无相关内容展示", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
        // The wrapped adapter stays empty while the error container shows the no-content text.
        assertEquals(0, rows());
    }

    @Test
    public void aSessionEndedElsewhereOffersToLogInAgainOrLeave() {
        // A fresh login for the same user at the server makes the session the app saved invalid,
        // so the activity's first request gets the other-device answer.
        server.login("agri", StandInServer.md5("123456"));   // logged in on another device
        start("5001", "玉米收购价", "1");
        // Requiring dialogMsgTV tells the session dialog apart from any other dialog shown before
        // it.
        Jobs.await(() -> Jobs.later() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // The left button is the leave choice; it finishes the activity.
        dialog.findViewById(R.id.dialogLeftBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
