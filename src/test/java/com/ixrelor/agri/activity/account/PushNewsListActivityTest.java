/*
 * Checks the list of news pushed for the user's reminders. The first page has 20 rows, newest
 * first, and a tapped row opens DetailActivity. The footer loads 7 older pushes for 27 in all. An
 * empty reminder list shows an error text. A token cleared at the server brings a re-login dialog
 * whose left button closes the screen. rows() counts data rows only, and title() builds a row from
 * the adapter to read its title.
 */
package com.ixrelor.agri.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.StandInServer;

/** "资讯推送": the news pushed for the reminders I have on; opened from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class PushNewsListActivityTest {
    private StandInServer server;
    private Context context;
    private PushNewsListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
    }

    private void start() {
        activity = Robolectric.buildActivity(PushNewsListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.list);
    }

    private int rows() {
        ListAdapter adapter = list.getAdapter();
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, whose
        // count includes them; unwrapping counts only data rows, so 20 items plus a footer give 20
        // and not 21.
        return (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter).getCount();
    }

    private String title(int row) {
        // A null convertView makes the adapter build a new row, so titles can be read even for
        // rows not laid out on screen.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void showsThePushesNewestFirstAndOpensOne() {
        start();
        Jobs.await(() -> Jobs.later() && rows() == 20);
        assertEquals("东北玉米收购价（第22期）", title(0));
        assertEquals("全国生猪出栏均价（第5期）", title(1));

        // Row 1's own view, position and id are passed, so the handler sees the second push.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("type"));
        assertEquals("700026", detail.getStringExtra("newsKey"));
        assertEquals("全国生猪出栏均价（第5期）", detail.getStringExtra("title"));
        // The article that Jobs.article finds for this intent must carry the same title as the
        // row.
        assertEquals("全国生猪出栏均价（第5期）", Jobs.article(detail));
    }

    @Test
    public void theListsEndLoadsTheOlderPushes() {
        start();
        Jobs.await(() -> Jobs.later() && rows() == 20);
        // The footer below the last row: "load more" (scrolling there does the same).
        list.getAdapter().getView(rows(), null, list).performClick();
        Jobs.await(() -> Jobs.later() && rows() == 27);
        // 27 rows means 7 older pushes were appended; the last one, at index 26, is issue 1.
        assertEquals("东北玉米收购价（第1期）", title(26));
    }

    @Test
    public void withNoReminderOnTheListIsEmpty() {
        // With no reminders at the server, there is nothing to push, so the list should come back
        // empty.
        server.userNamed("agri").state.put("reminders", new ArrayList<>());
        start();
        View error = activity.findViewById(R.id.errorContainer);
        Jobs.await(() -> Jobs.later() && error.getVisibility() == View.VISIBLE);
        assertEquals("无相关内容展示", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
        assertEquals(0, rows());
    }

    @Test
    public void aSessionEndedElsewhereOffersToLogInAgainOrLeave() {
        // Clearing the user's token at the server ends the session that setUp's login stored.
        server.userNamed("agri").token = null;   // logged out on another device
        start();
        Jobs.await(() -> Jobs.later() && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // USER_ID_KEY is already cleared while the dialog shows, before any button is pressed.
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        // The left button leaves the screen instead of going to the login.
        dialog.findViewById(R.id.dialogLeftBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
