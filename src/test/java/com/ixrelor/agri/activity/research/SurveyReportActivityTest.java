/*
 * Tests the report list screen, opened with flag 0 as the hub opens it. It first lists the routine
 * reports; jingpinRB switches to the elite ones, and changguiRB opens a category popup that
 * narrows the routine list. A token the server rejects brings up a re-login dialog. setUp creates
 * the server and logs in, but open builds the activity later, so a test can change the server's
 * login state before the first request.
 */
package com.ixrelor.agri.activity.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyReportActivityTest {
    /**
     * Kept so that a test can log the same account in again on the server side.
     */
    private StandInServer server;
    private SurveyReportActivity a;
    private ListView list;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyReportActivity.class).putExtra("flag", 0);
        a = Robolectric.buildActivity(SurveyReportActivity.class, intent).setup().get();
        list = (ListView) a.findViewById(android.R.id.list);
    }

    private int rows() {
        // Footer views are left out so that only report rows are counted; title reads a row the
        // same way through the adapter.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private String title(int row) {
        // getView builds the row for a position whether or not it is on screen, so any row's title
        // can be read.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.titleTV)).getText().toString();
    }

    @Test
    public void routineReportsAreListedThenTheEliteOnesAndAReportOpensItsDetail() {
        open();
        // Four routine reports are listed before any button is pressed.
        Jobs.await(() -> rows() == 4);
        assertEquals("2026年山东玉米产区调研报告", title(0));
        // jingpinRB switches to the elite reports, and the list reloads with two rows.
        a.findViewById(R.id.jingpinRB).performClick();
        Jobs.await(() -> rows() == 2);
        assertEquals("生猪养殖成本调研报告", title(0));
        // Row 1 of the elite list opens the detail screen with report 9004 and research 505.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SurveyReportDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9004", next.getStringExtra("report_id"));
        assertEquals("505", next.getStringExtra("research_id"));

        // fiveIV leads to the report search screen.
        a.findViewById(R.id.fiveIV).performClick();
        assertEquals(SurverySearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCategoryFromThePopupNarrowsTheRoutineReports() {
        open();
        Jobs.await(() -> rows() == 4);
        // The first load has to be finished before the popup is used, so that its rows can't
        // replace the narrowed list.
        Jobs.settle();
        a.findViewById(R.id.changguiRB).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Each category view is tagged with its name and id joined by a dash; this one is 经济作物
        // (cash crops) with id 3.
        View economic = popup.getContentView().findViewWithTag("经济作物-3");
        assertEquals("经济作物", ((TextView) economic).getText().toString());
        economic.performClick();
        // Only one routine report, the cotton one, is in that category.
        Jobs.await(() -> Jobs.later() && rows() == 1);
        assertEquals("新疆棉花采摘调研报告", title(0));
    }

    @Test
    public void aBadTokenAsksToLogInAgainAndCancellingClosesTheList() {
        // Logging agri in again on the server with md5 of "123456" leaves the app holding the
        // token from Jobs.login, which the first list request then has rejected.
        server.login("agri", StandInServer.md5("123456"));
        open();
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message reads "your account has logged in on another device, please log in again".
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // The left button cancels the dialog, and that finishes the list screen.
        dialog.findViewById(R.id.dialogLeftBtn).performClick();
        assertTrue(a.isFinishing());
    }
}
