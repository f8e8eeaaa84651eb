/*
 * Checks the list of surveys the logged-in user proposed: the single entry is shown and clicking
 * it opens the detail screen with its id, while a session the server refuses brings up the relogin
 * dialog. The server from Jobs.server() is kept so the second test can log the same account in
 * again on its side.
 */
package com.ixrelor.agri.activity.surveystart;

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
public class MySurveyStartActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theSurveysIProposedAreListedAndOneOpens() {
        MySurveyStartActivity a = Robolectric.buildActivity(MySurveyStartActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The adapter count includes footer views, so they are subtracted, leaving one real row;
        // Jobs.later() is part of the awaited condition.
        Jobs.await(() -> Jobs.later() && list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertEquals("新疆棉花加工调研",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.titleTextView)).getText().toString());
        // The click passes position 0 and id 0; the id 6003 in the started intent comes from the
        // item itself, not from the id argument.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MySurveystartDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6003, next.getIntExtra("id", 0));
    }

    @Test
    public void aBadTokenAsksToLogInAgain() {
        server.login("agri", StandInServer.md5("123456"));
        Robolectric.buildActivity(MySurveyStartActivity.class).setup();
        Jobs.await(() -> Jobs.later() && ShadowDialog.getLatestDialog() != null);
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV)).getText().toString());
    }
}
