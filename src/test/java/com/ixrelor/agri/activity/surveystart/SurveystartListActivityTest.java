/*
 * Checks SurveystartListActivity under Robolectric against the server from Jobs.server(). The
 * first test waits for the loaded list, checks its ordering and checks the id that a row passes on
 * to SurveyStartDetailActivity. The second shows that the propose icon sends a guest to
 * LoginActivity and a logged-in user to SurveyStartActivity.
 */
package com.ixrelor.agri.activity.surveystart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveystartListActivityTest {

    @Before
    public void setUp() {
        // Called only to start the server for this test; its return value is not needed here.
        Jobs.server();
    }

    @Test
    public void theProposedSurveysAreListedNewestFirstAndOneOpens() {
        SurveystartListActivity a = Robolectric.buildActivity(SurveystartListActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The adapter's count includes footer rows, so those are subtracted. The wait ends only
        // when Jobs.later() holds and exactly three surveys remain.
        Jobs.await(() -> Jobs.later() && list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        assertEquals("新疆棉花加工调研",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.titleTextView)).getText().toString());
        // Position 0 holds the newest survey and position 2 the oldest of the three, which shows
        // the newest-first order.
        assertEquals("吉林玉米新季上市调研",
                ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.titleTextView)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SurveyStartDetailActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so reading 6003 under the empty key proves the first row's
        // id was put under that key.
        assertEquals(6003, next.getIntExtra("", 0));
    }

    @Test
    public void proposingASurveyNeedsALogin() {
        SurveystartListActivity guest = Robolectric.buildActivity(SurveystartListActivity.class).setup().get();
        guest.findViewById(R.id.surveyStartIv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // The same click on a fresh screen, after login, goes to the proposal form instead of the
        // login screen.
        Jobs.login(RuntimeEnvironment.getApplication());
        SurveystartListActivity user = Robolectric.buildActivity(SurveystartListActivity.class).setup().get();
        user.findViewById(R.id.surveyStartIv).performClick();
        assertEquals(SurveyStartActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
    }
}
