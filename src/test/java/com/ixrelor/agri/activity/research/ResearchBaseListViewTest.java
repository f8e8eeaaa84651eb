/*
 * Robolectric tests of ResearchBaseListView, whose content depends on the flag extra. Flag 0 lists
 * a research's videos by research_id, 1 my supply posts, 2 my bought reports, 3 surveys with
 * contacts, and 4 a survey's contacts by survey_id. open() builds the activity and waits for the
 * expected row count, and tap() clicks a row and returns the Intent it started. The contact tests
 * collect an address, dial a visible phone, unlock a hidden one for 10 coins through a confirm
 * dialog, or are refused when coins are short. A session ended elsewhere shows the re-login
 * dialog, whose left button finishes the screen.
 */
package com.ixrelor.agri.activity.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.FullScreenActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ResearchRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ResearchBaseListViewTest {
    private StandInServer server;
    /**
     * Set by open(); row(), rows(), tap() and tel() read them, so every test calls open() first.
     */
    private ResearchBaseListView a;
    private ListView list;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /** Opens the list for flag with the extra its caller puts, and waits for its first answer. */
    private void open(int flag, String key, String value, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResearchBaseListView.class).putExtra("flag", flag);
        // A null key means the flag needs no extra, as for flags 1, 2 and 3 here.
        if (key != null) {
            intent.putExtra(key, value);
        }
        a = Robolectric.buildActivity(ResearchBaseListView.class, intent).setup().get();
        list = (ListView) a.findViewById(android.R.id.list);
        // The wait needs the expected row count and Jobs.quiet() together, so a test reads rows
        // only once the first answer has been handled.
        Jobs.await(() -> Jobs.later() && rows() == rows && Jobs.quiet());
    }

    private int rows() {
        // Footer rows are excluded so the count is the data rows only.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private Intent tap(int i) {
        // i is passed as both the position and the id; getNextStartedActivity removes the Intent,
        // so each tap sees only its own.
        list.performItemClick(row(i), i, i);
        return shadowOf(a).getNextStartedActivity();
    }

    private String tel(int i) {
        return ((TextView) row(i).findViewById(R.id.telTV)).getText().toString();
    }

    @Test
    public void aResearchsVideosAreListedAndOnePlays() {
        // Research 501 has 2 video rows; tapping the second starts FullScreenActivity with that
        // video's URL.
        open(0, "research_id", "501", 2);
        assertEquals("地区:山东德州", ((TextView) row(0).findViewById(R.id.areaTV)).getText().toString());
        Intent play = tap(1);
        assertEquals(FullScreenActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://mapi.example/static/video/501-2.mp4", play.getStringExtra("url"));
    }

    @Test
    public void aResearchWithoutVideosShowsTheEmptyLayout() {
        // Research 502 has no videos, so the open waits for 0 rows and then for the error layout.
        open(0, "research_id", "502", 0);
        View error = a.findViewById(R.id.errorContainer);
        Jobs.await(() -> Jobs.later() && error.getVisibility() == View.VISIBLE);
        assertEquals("无相关内容展示", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
    }

    @Test
    public void myBoughtReportsAreListedAndOneOpens() {
        open(2, null, null, 1);
        Intent detail = tap(0);
        assertEquals(SurveyReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A report row passes its report_id and the research_id it belongs to.
        assertEquals("9002", detail.getStringExtra("report_id"));
        assertEquals("502", detail.getStringExtra("research_id"));
    }

    @Test
    public void mySupplyPostsAreListedAndOneOpens() {
        open(1, null, null, 2);
        Intent detail = tap(0);
        assertEquals(MySupplyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3002", detail.getStringExtra("gongqiu_id"));
    }

    @Test
    public void theSurveysWithContactsOpenTheirContacts() {
        open(3, null, null, 2);
        Intent contacts = tap(1);
        // A survey row opens this same screen again with flag 4 and its survey_id, which is the
        // contacts list.
        assertEquals(ResearchBaseListView.class.getName(), contacts.getComponent().getClassName());
        assertEquals(4, contacts.getIntExtra("flag", -1));
        assertEquals("504", contacts.getStringExtra("survey_id"));
    }

    @Test
    public void aContactIsCollectedAVisiblePhoneIsDialledAndAHiddenOneIsUnlockedWithCoins() {
        open(4, "survey_id", "501", 3);
        // A contact with a visible phone shows the number; a hidden one shows the unlock prompt in
        // its place.
        assertEquals("13905340001", tel(0));
        assertEquals("查看联系方式", tel(1));

        row(2).findViewById(R.id.collectIV).performClick();
        Jobs.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The answer also reloads the list: it is used once that reload has come back.
        Jobs.await(() -> Jobs.later() && Jobs.quiet());
        // collectedAddresses is checked by value, so contact 7003 is stored as a value there.
        assertTrue(ResearchRoutes.mine(server.userNamed("agri")).collectedAddresses.containsValue(7003));

        row(0).findViewById(R.id.telTV).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13905340001", dial.getDataString());

        row(1).findViewById(R.id.telTV).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("查看联系方式需要消耗10金币", ((TextView) ask.findViewById(R.id.dialogMsgTV)).getText().toString());
        // The right button confirms spending the coins.
        ask.findViewById(R.id.dialogRightBtn).performClick();
        Jobs.await(() -> "13905340002".equals(tel(1)));
        assertEquals("李红梅", ((TextView) row(1).findViewById(R.id.nameTV)).getText().toString());
        // The unlock costs 10 coins, so the balance falls from 120 to 110.
        assertEquals(110, ResearchRoutes.mine(server.userNamed("agri")).gold);
    }

    @Test
    public void withTooFewCoinsTheContactStaysHiddenAndABadTokenAsksToLogInAgain() {
        // With 5 coins, fewer than the 10 an unlock costs, the confirm is refused with a toast and
        // the phone stays hidden.
        ResearchRoutes.mine(server.userNamed("agri")).gold = 5;
        open(4, "survey_id", "501", 3);
        row(2).findViewById(R.id.telTV).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        Jobs.await(() -> "金币不足,请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("查看联系方式", tel(2));
        // unlocked holds contact ids, and 7003 is absent because the refused unlock stored
        // nothing.
        assertFalse(ResearchRoutes.mine(server.userNamed("agri")).unlocked.contains(7003));

        server.login("agri", StandInServer.md5("123456"));
        // A second activity with flag 2 is built after the second login, so its first load meets
        // the ended session.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResearchBaseListView.class).putExtra("flag", 2);
        ResearchBaseListView b = Robolectric.buildActivity(ResearchBaseListView.class, intent).setup().get();
        // The wait also requires the dialog to be showing, not just found with its message view.
        Jobs.await(() -> Jobs.later() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // The left button of the re-login dialog finishes this screen.
        dialog.findViewById(R.id.dialogLeftBtn).performClick();
        assertTrue(b.isFinishing());
    }
}
