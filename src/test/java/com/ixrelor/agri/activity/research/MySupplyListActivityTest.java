/*
 * Robolectric tests of MySupplyListActivity. The list first shows the two posts agri published,
 * each title prefixed with its bracketed type. The convertRB radio button switches it to the one
 * exchanged post, and tapping that row starts MySupplyDetailActivity with gongqiu_id 3005. When
 * the session has ended elsewhere, loading brings up the re-login dialog.
 */
package com.ixrelor.agri.activity.research;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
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
public class MySupplyListActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Renders the row fresh and reads its title view; row indexes start at 0 because the rows come
     * before any footer.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.titleTV)).getText().toString();
    }

    @Test
    public void myPublishedAndMyExchangedPostsAreListedAndOneOpens() {
        MySupplyListActivity a = Robolectric.buildActivity(MySupplyListActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // Footer rows are subtracted; the wait ends once both published posts are listed.
        Jobs.await(() -> Jobs.later() && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        assertEquals("【求购】求购饲料级小麦200吨", title(list, 0));
        assertEquals("【供应】山东优质玉米500吨", title(list, 1));

        a.findViewById(R.id.convertRB).performClick();
        // Switching to the exchanged tab replaces the rows, so the count goes from 2 to 1.
        Jobs.await(() -> Jobs.later() && list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertEquals("【供应】东北大豆300吨", title(list, 0));
        // The rendered row is passed as the clicked view with position 0 and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MySupplyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3005", next.getStringExtra("gongqiu_id"));
    }

    @Test
    public void aBadTokenAsksToLogInAgain() {
        server.login("agri", StandInServer.md5("123456"));
        // Only the dialog is checked, so the built controller is not kept.
        Robolectric.buildActivity(MySupplyListActivity.class).setup();
        Jobs.await(() -> Jobs.later() && ShadowDialog.getLatestDialog() != null);
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV)).getText().toString());
    }
}
