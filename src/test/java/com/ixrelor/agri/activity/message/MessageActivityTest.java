/*
 * Opens MessageActivity and inspects its two fragment lists, announcements and deadlines. start
 * builds the activity and gives it window focus; page finds a fragment's view by class, list takes
 * its ListView, rows counts only data rows, and title renders a row's title. The tests cover
 * leaving the EventBus on destroy, paging announcements from 20 to 23 with the new-deadline count,
 * the deadlines tab chosen by a push, the login asked when logged out, an empty deadline list, the
 * dialog for a session ended elsewhere, and a retry after a failed next page.
 */
package com.ixrelor.agri.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.fragments.message.AnnouncementListFragment;
import com.ixrelor.agri.fragments.message.DeadlineListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

/** The message box with its two lists (AnnouncementListFragment, DeadlineListFragment). */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private StandInServer server;
    private Context context;
    private MessageActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** Opened as the account tab (no extras) or a push (type 1) opens it; the tab is picked on focus. */
    private void start(Intent intent) {
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
    }

    private View page(Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the class; fragments of other types are
        // skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails when the activity holds no such fragment.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private ListView list(Class<? extends Fragment> type) {
        return (ListView) page(type).findViewById(android.R.id.list);
    }

    private static int rows(ListView list) {
        // The wrapped adapter's count leaves out the header and footer views the ListView adds, so
        // the footer is never counted.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String title(ListView list, int row) {
        // Builds a fresh row view instead of reading an attached child, so rows off screen can be
        // checked too.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.titleTextView)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aClosedScreenNoLongerHearsTheBus() {
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup();
        // Runs the lifecycle through to destroy; the activity must then no longer be registered on
        // the default bus.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
    }

    @Test
    public void theAnnouncementsComeFirstPageByPageWithTheNewDeadlinesCounted() {
        Jobs.login(context);
        start(new Intent());
        ListView announcements = list(AnnouncementListFragment.class);
        // The first page holds 20 announcements.
        Jobs.await(() -> Jobs.later() && rows(announcements) == 20);
        assertTrue(((RadioButton) activity.findViewById(R.id.announceMentsRadioButton)).isChecked());
        assertEquals("平台公告第23号", title(announcements, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deadlinesPonit).getVisibility());
        // While the announcements tab is shown, a badge counts the 2 deadlines.
        assertEquals("2", text(R.id.deadlinesPonit));

        // Index 20 is the footer, right after data rows 0 to 19; clicking it asks for the next
        // page.
        announcements.getAdapter().getView(20, null, announcements).performClick();   // the footer: load more
        // The second page adds 3 rows, for 23 in all, with the first one last.
        Jobs.await(() -> Jobs.later() && rows(announcements) == 23);
        assertEquals("平台公告第1号", title(announcements, 22));

        // Position 0 is the newest announcement, whose id 9023 goes into the started intent with
        // type announcements.
        announcements.performItemClick(announcements.getAdapter().getView(0, null, announcements), 0, 0);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeadlinesNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("9023", note.getStringExtra("id"));
        assertEquals("announcements", note.getStringExtra("type"));
    }

    @Test
    public void myDeadlinesOpenFromTheirTabAndAPush() {
        Jobs.login(context);
        // A type extra of 1, as a push gives, makes the deadlines tab the one checked.
        start(new Intent().putExtra("type", 1));
        assertTrue(((RadioButton) activity.findViewById(R.id.deadlinesRadioButton)).isChecked());
        ListView deadlines = list(DeadlineListFragment.class);
        Jobs.await(() -> Jobs.later() && rows(deadlines) == 2);
        assertEquals("您订阅的生猪资讯服务将于2027-01-15到期", title(deadlines, 0));
        // The deadline badge is hidden while the deadlines tab is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.deadlinesPonit).getVisibility());

        // Row 1 is the second deadline, id d301.
        deadlines.performItemClick(deadlines.getAdapter().getView(1, null, deadlines), 1, 1);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeadlinesNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("d301", note.getStringExtra("id"));
        assertEquals("deadlines", note.getStringExtra("type"));
    }

    @Test
    public void loggedOutTheDeadlinesAskALoginAndShowOnceLoggedIn() {
        // Logged out, type 1 leaves the announcements tab checked and starts LoginActivity
        // instead.
        start(new Intent().putExtra("type", 1));
        assertTrue(((RadioButton) activity.findViewById(R.id.announceMentsRadioButton)).isChecked());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // LoginActivity is built from the very intent the message box started.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.et_name)).setText("agri");
        ((EditText) loginActivity.findViewById(R.id.et_pwd)).setText("123456");
        loginActivity.findViewById(R.id.btn_login).performClick();
        Jobs.await(loginActivity::isFinishing);
        // Once the login finishes, the message box switches to the deadlines tab and loads them.
        assertTrue(((RadioButton) activity.findViewById(R.id.deadlinesRadioButton)).isChecked());
        ListView deadlines = list(DeadlineListFragment.class);
        Jobs.await(() -> Jobs.later() && rows(deadlines) == 2);
    }

    @Test
    public void aUserWithoutDeadlinesIsToldSo() {
        // A second user with no deadlines, logged in on the server and written into the session
        // preferences by hand.
        StandInServer.User user = server.addUser("1002", "nong", StandInServer.md5("654321"), "13900002222");
        server.login("nong", StandInServer.md5("654321"));
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", user.id);
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_NAME_KEY", user.name);
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", user.token);
        start(new Intent().putExtra("type", 1));
        // The deadline fragment's empty view, whose text is checked once it becomes visible.
        View empty = page(DeadlineListFragment.class).findViewById(R.id.errorContainerNew);
        Jobs.await(() -> Jobs.later() && empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无到期订单", ((TextView) empty.findViewById(R.id.detailTextView)).getText().toString());
    }

    @Test
    public void aSessionEndedElsewhereOffersToLogInAgainOrLeave() {
        Jobs.login(context);
        // A second server login for agri ends the session the app holds.
        server.login("agri", StandInServer.md5("123456"));   // logged in on another device
        start(new Intent().putExtra("type", 1));
        Jobs.await(() -> Jobs.later() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // The ended session's user id is cleared from preferences before the user chooses.
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertFalse(activity.isFinishing());
        // The dialog's left button leaves the message box.
        dialog.findViewById(R.id.dialogLeftBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRetryAfterAFailedNextPageShowsTheNewestAnnouncementsAgain() {
        Jobs.login(context);
        start(new Intent());
        ListView announcements = list(AnnouncementListFragment.class);
        Jobs.await(() -> Jobs.later() && rows(announcements) == 20);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the failed request.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // No active network makes the next page request fail.
        network.setActiveNetworkInfo(null);
        announcements.getAdapter().getView(20, null, announcements).performClick();   // the footer: load more
        network.setActiveNetworkInfo(online);
        // Tapping the error container retries with the network back.
        page(AnnouncementListFragment.class).findViewById(R.id.errorContainer).performClick();   // retry
        Jobs.await(() -> Jobs.later() && Jobs.quiet());
        // The retry reloads the first page, 20 rows with the newest on top, instead of appending
        // to the list.
        assertEquals(20, rows(announcements));
        assertEquals("平台公告第23号", title(announcements, 0));
    }
}
