/*
 * Tests DeadlinesNoteActivity for a logged-in user: start builds it from an intent, text reads a
 * TextView, and page returns the WebView's shadow so the loaded HTML and the web client can be
 * inspected. The cases cover an announcement, a deadline whose tel: link opens the dialer, a deep
 * link whose back arrow returns to FirstActivity, a new intent replacing the note on screen, and
 * server messages for an unknown note and for a session ended on another login.
 */
package com.ixrelor.agri.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrelor.agri.FirstActivity;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandInServer;

/** One announcement or deadline, as the message lists (extras id, type) or a link (?id=) open it. */
@RunWith(RobolectricTestRunner.class)
public class DeadlinesNoteActivityTest {
    private StandInServer server;
    private DeadlinesNoteActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
        // Every test starts logged in as the default user.
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    private void start(Intent intent) {
        // Each call replaces activity, so the error test can open two notes in turn.
        activity = Robolectric.buildActivity(DeadlinesNoteActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShadowWebView page() {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void showsAnAnnouncement() {
        start(new Intent().putExtra("id", "9023").putExtra("type", "announcements"));
        // The title arrives asynchronously; the checks follow once it matches.
        Jobs.await(() -> "平台公告第23号".equals(text(R.id.title1TextView)));
        // The server time is in seconds, so it is multiplied by 1000 and formatted in the default
        // time zone, the same way the screen's expected text is built, which keeps the check
        // independent of the machine's zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1796097600L * 1000)),
                text(R.id.timeTextView));
        // The body is loaded through loadDataWithBaseURL; only the data of the last such call is
        // checked.
        assertTrue(page().getLastLoadDataWithBaseURL().data.contains("平台公告第23号：服务调整说明"));
    }

    @Test
    public void showsMyDeadlineWhoseNumberCanBeCalled() {
        start(new Intent().putExtra("id", "d301").putExtra("type", "deadlines"));
        Jobs.await(() -> "您订阅的玉米资讯服务将于2026-12-31到期".equals(text(R.id.title1TextView)));
        assertTrue(page().getLastLoadDataWithBaseURL().data.contains("请及时续费"));

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // true means the client handled the tel: link itself, by starting the dialer checked next.
        assertTrue(page().getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4000000000"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void aLinkOpensTheAnnouncementAndBackReturnsToTheApp() {
        // Only the query id is given: no id or type extras.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("agri://msgbox?id=9001")));
        Jobs.await(() -> "平台公告第1号".equals(text(R.id.title1TextView)));
        // The back arrow in the title bar.
        activity.findViewById(R.id.leftImageView).performClick();
        assertTrue(activity.isFinishing());
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), app.getComponent().getClassName());
        // The reorder flag brings an existing FirstActivity forward rather than stacking another
        // one.
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void aLinkOpenedOverADeadlineShowsTheAnnouncement() {
        ActivityController<DeadlinesNoteActivity> controller = Robolectric.buildActivity(DeadlinesNoteActivity.class,
                new Intent().putExtra("id", "d301").putExtra("type", "deadlines")).setup();
        activity = controller.get();
        Jobs.await(() -> "您订阅的玉米资讯服务将于2026-12-31到期".equals(text(R.id.title1TextView)));
        // Delivers the link to the same instance; the title must switch from the deadline to the
        // announcement.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("agri://msgbox?id=9001")));
        Jobs.await(() -> "平台公告第1号".equals(text(R.id.title1TextView)));
    }

    @Test
    public void anUnknownOrAnotherUsersNoteShowsTheServersMessage() {
        start(new Intent().putExtra("id", "9999").putExtra("type", "announcements"));
        Jobs.await(() -> "公告不存在".equals(ShadowToast.getTextOfLatestToast()));
        // On an error the title stays empty.
        assertEquals("", text(R.id.title1TextView));

        // A second server login for agri makes the token the app holds count as ended elsewhere,
        // as the awaited toast shows.
        server.login("agri", StandInServer.md5("123456"));   // logged in on another device
        start(new Intent().putExtra("id", "d301").putExtra("type", "deadlines"));
        Jobs.await(() -> "您的账号已在其他设备登录,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(R.id.title1TextView));
    }
}
