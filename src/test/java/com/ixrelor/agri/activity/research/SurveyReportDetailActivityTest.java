/*
 * Tests the report detail screen, opened with report_id and research_id extras as the report list
 * sends them. The report body is loaded as HTML with loadDataWithBaseURL, and page reads it back,
 * so tests wait on text in it. An unpaid report shows a summary with a "continue reading" link and
 * a bought one shows its full text. Paying goes through a price dialog to the cashier and leaves
 * an unpaid order on the server; collecting toggles the report in the user's collection; a guest
 * is sent to the login screen for both. Server state is read back through ResearchRoutes.mine for
 * the agri user.
 */
package com.ixrelor.agri.activity.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.model.PayOrder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.ResearchRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyReportDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Kept so the tests can read the agri user's orders and collection after the screen acts.
        server = Jobs.server();
    }

    /** Opened as the report list does. */
    private static SurveyReportDetailActivity open(String reportId, String researchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyReportDetailActivity.class)
                .putExtra("report_id", reportId).putExtra("research_id", researchId);
        return Robolectric.buildActivity(SurveyReportDetailActivity.class, intent).setup().get();
    }

    private static String page(SurveyReportDetailActivity a) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        // The shadow gives null before any HTML has been loaded, and the empty string lets the
        // waits call contains on it without a null check.
        return data == null ? "" : data.data;
    }

    @Test
    public void anUnpaidReportShowsItsSummaryAndPayingForItOpensTheCashier() throws Exception {
        Jobs.login(RuntimeEnvironment.getApplication());
        SurveyReportDetailActivity a = open("9001", "501");
        // 继续阅读 ("continue reading") marks the summary of a report that hasn't been paid for.
        Jobs.await(() -> page(a).contains("继续阅读"));
        assertTrue(page(a).contains("山东产区农户余粮约三成"));
        // 全文 ("full text") is absent while the report is unpaid.
        assertFalse(page(a).contains("全文"));
        // Report 9001 has videos, so the video button is shown; the third test opens them.
        assertEquals(View.VISIBLE, a.findViewById(R.id.videoIV).getVisibility());

        // load() is the pay step; a logged-in user first gets the dialog "reading this report
        // requires paying ¥30".
        a.load();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("阅读此报告需支付¥30元", ((TextView) ask.findViewById(R.id.dialogMsgTV)).getText().toString());
        // The right button confirms. The cashier is started only after a server reply, so the test
        // waits until an intent is queued.
        ask.findViewById(R.id.dialogRightBtn).performClick();
        Jobs.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CashPayActivity.class.getName(), next.getComponent().getClassName());
        // The PayOrder carries the same price, "30", as the dialog.
        assertEquals("30", ((PayOrder) next.getSerializableExtra("order")).getPrice());
        // The agri user's first order is for report 9001 and is marked unpaid ("0") until the
        // cashier completes.
        JSONObject held = ResearchRoutes.mine(server.userNamed("agri")).orders.get(0);
        assertEquals("9001", held.getString("report_id"));
        assertEquals("0", held.getString("paid"));
        assertFalse("the token goes over TLS", server.askedInPlain("/integral/checktoken"));
    }

    @Test
    public void aBoughtReportShowsItsFullTextAndAReportWithoutVideosHidesTheVideoButton() {
        Jobs.login(RuntimeEnvironment.getApplication());
        SurveyReportDetailActivity a = open("9002", "502");
        Jobs.await(() -> page(a).contains("托市收购尚未启动"));
        // Report 9002 has been bought, so there is no continue link, and it has no videos, so
        // videoIV is GONE.
        assertFalse(page(a).contains("继续阅读"));
        assertEquals(View.GONE, a.findViewById(R.id.videoIV).getVisibility());
    }

    @Test
    public void theReportIsCollectedAndUncollectedAndTheVideoButtonOpensItsVideos() {
        Jobs.login(RuntimeEnvironment.getApplication());
        SurveyReportDetailActivity a = open("9006", "503");
        Jobs.await(() -> page(a).contains("继续阅读"));
        // The first tap collects the report ("收藏成功", collected) and the second removes it
        // ("取消收藏成功", collection cancelled).
        a.findViewById(R.id.collectIV).performClick();
        Jobs.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // collectedReports is keyed by the report id as an int, 9006.
        assertTrue(ResearchRoutes.mine(server.userNamed("agri")).collectedReports.containsKey(9006));
        a.findViewById(R.id.collectIV).performClick();
        Jobs.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ResearchRoutes.mine(server.userNamed("agri")).collectedReports.containsKey(9006));

        // The video button is tapped without waiting for the page; the intent still carries flag 0
        // and research id 501.
        SurveyReportDetailActivity b = open("9001", "501");
        b.findViewById(R.id.videoIV).performClick();
        Intent videos = shadowOf(b).getNextStartedActivity();
        assertEquals(ResearchBaseListView.class.getName(), videos.getComponent().getClassName());
        assertEquals(0, videos.getIntExtra("flag", -1));
        assertEquals("501", videos.getStringExtra("research_id"));
    }

    @Test
    public void aGuestIsSentToLogInToCollectOrToPay() {
        // No login in this test, so the user is a guest.
        SurveyReportDetailActivity a = open("9001", "501");
        Jobs.await(() -> page(a).contains("继续阅读"));
        a.findViewById(R.id.collectIV).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.load();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The agri user's collection still has its two reports, so the guest's taps left the
        // server data alone.
        assertTrue(ResearchRoutes.mine(server.userNamed("agri")).collectedReports.size() == 2);
    }
}
