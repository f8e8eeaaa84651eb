/*
 * Tests MyNewSurveyListActivity, the list of the signed-in user's survey sign-ups. Each test seeds
 * agri's sign-ups on the server, builds the activity and polls until the list or the empty layout
 * appears. It inspects rows through the adapter rather than through laid-out children. Clicking a
 * row opens BusinessActivity with the plan page URL of that research.
 */
package com.ixrelor.agri.activity.newsurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.fragments.business.BusinessActivity;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ResearchRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyNewSurveyListActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /** Moves the clock 100 ms on and runs what is then due, so that delayed posts and animations run. */
    private static int rows(ListView list) {
        // Counts data rows only: footer views are subtracted, and a list with no adapter yet
        // counts as 0, so polling can start before the first reply.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void mySignUpsAreListedNewestFirstAndOneOpensItsPlanPage() throws Exception {
        // Sign-ups are added as 501 and then 504; row 0 showing 504 proves the newest is listed
        // first.
        for (String id : new String[] {"501", "504"}) {
            ResearchRoutes.mine(server.userNamed("agri")).signUps.add(new JSONObject().put("research_id", id)
                    .put("sign_up_code", "SU" + id).put("cnt", 1));
        }
        MyNewSurveyListActivity a = Robolectric.buildActivity(MyNewSurveyListActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.pull_to_refresh_listview);
        Jobs.await(() -> Jobs.later() && rows(list) == 2);
        View first = list.getAdapter().getView(0, null, list);
        // The dates and state text come from the server's data for research 504, because the
        // seeded sign-up holds only ids and a count.
        assertEquals("2026-10-12至2026-10-16", ((TextView) first.findViewById(R.id.timeTv)).getText().toString());
        assertEquals("报名中", ((TextView) first.findViewById(R.id.ztTv)).getText().toString());

        // Position 0 gives firstLaunch=1 and hidden=1. Position 1 below gives firstLaunch=0 even
        // though the same row view is passed, so the flag follows the clicked position.
        list.performItemClick(first, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BusinessActivity.class.getName(), next.getComponent().getClassName());
        Uri plan = Uri.parse(next.getStringExtra("url"));
        assertEquals("/MTD_Common_Static/VisitingResearch/plan.html", plan.getPath());
        assertEquals("504", plan.getQueryParameter("research_id"));
        assertEquals("1", plan.getQueryParameter("hidden"));
        assertEquals("1", plan.getQueryParameter("firstLaunch"));
        assertFalse("the token goes over TLS", server.askedInPlain("/research/1.0/signuplist"));
        list.performItemClick(first, 1, 1);
        assertEquals("0", Uri.parse(shadowOf(a).getNextStartedActivity().getStringExtra("url")).getQueryParameter("firstLaunch"));
    }

    @Test
    public void noSignUpShowsTheEmptyLayout() {
        MyNewSurveyListActivity a = Robolectric.buildActivity(MyNewSurveyListActivity.class).setup().get();
        View error = a.findViewById(R.id.errorContainer);
        // With no sign-ups seeded, the errorContainer becomes visible with its empty-state text,
        // and the list has no data rows.
        Jobs.await(() -> Jobs.later() && error.getVisibility() == View.VISIBLE);
        assertEquals("无相关内容展示", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
        assertTrue(rows((ListView) a.findViewById(R.id.pull_to_refresh_listview)) == 0);
    }
}
