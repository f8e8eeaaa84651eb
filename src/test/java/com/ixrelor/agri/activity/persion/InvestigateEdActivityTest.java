/*
 * Robolectric tests of InvestigateEdActivity, the list of collected reports. Each test logs agri
 * in through Jobs, builds the activity and waits for its two report rows. It then checks the first
 * row and presses the toolbar delete count to cancel that report's collection at the server. The
 * second test first logs agri in again at the server, so the first press is refused with the
 * re-login toast. After Jobs.login, a second press on the same selection succeeds.
 */
package com.ixrelor.agri.activity.persion;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ResearchRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InvestigateEdActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    @Test
    public void checkedReportsAreTakenOutOfTheCollection() {
        InvestigateEdActivity a = Robolectric.buildActivity(InvestigateEdActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_investigate_ed);
        // The adapter count includes footer rows, so they are subtracted; the wait ends once both
        // collected reports are in the list.
        Jobs.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2026年山东玉米产区调研报告", ((TextView) first.findViewById(R.id.tv_investage_title)).getText().toString());

        // Tapping the row's item layout checks it, and the toolbar then counts one checked row.
        first.findViewById(R.id.ll_inItem).performClick();
        TextView delete = (TextView) a.findViewById(R.id.tv_toolbar_delete_count);
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        Jobs.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The count drops back to 0 once the server confirms the cancel.
        assertEquals("删除(0)", delete.getText().toString());
        // Only report 9003 is still collected at the server, so the checked first row was the
        // other report.
        assertEquals(Collections.singleton(9003), ResearchRoutes.mine(server.userNamed("agri")).collectedReports.keySet());
    }

    @Test
    public void aCancelRefusedByTheServerIsRetriedWithTheSameReport() {
        InvestigateEdActivity a = Robolectric.buildActivity(InvestigateEdActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_investigate_ed);
        Jobs.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_inItem).performClick();
        TextView delete = (TextView) a.findViewById(R.id.tv_toolbar_delete_count);

        // Logging agri in again at the server ends the session the app holds, so the press below
        // is refused.
        server.login("agri", StandInServer.md5("123456"));
        delete.performClick();
        Jobs.await(() -> "您的账号已在其他设备登录,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh login without touching the list shows that the checked row survived the refusal
        // and is sent again by the next press.
        Jobs.login(RuntimeEnvironment.getApplication());
        delete.performClick();
        Jobs.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singleton(9003), ResearchRoutes.mine(server.userNamed("agri")).collectedReports.keySet());
    }
}
