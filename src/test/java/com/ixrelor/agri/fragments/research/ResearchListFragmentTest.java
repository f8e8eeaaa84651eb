/*
 * Tests the visiting-research list inside NewsurveyListActivitys. setUp() builds that activity,
 * takes the first ResearchListFragment among its fragments and keeps that fragment's
 * pull-to-refresh ListView. Tests wait for the five-row first page, then load more from the
 * footer, narrow the list by class type, or click rows and read the plan URL passed to
 * BusinessActivity. rows() and time() read through the adapter, so rows that are not laid out can
 * still be checked.
 */
package com.ixrelor.agri.fragments.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.newsurvey.NewsurveyListActivitys;
import com.ixrelor.agri.fragments.business.BusinessActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResearchListFragmentTest {
    private NewsurveyListActivitys host;
    private ResearchListFragment tab;
    private ListView list;

    @Before
    public void setUp() {
        Jobs.server();
        host = Robolectric.buildActivity(NewsurveyListActivitys.class).setup().get();
        // Keeps the first ResearchListFragment found and ignores any later ones.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (tab == null && f instanceof ResearchListFragment) {
                tab = (ResearchListFragment) f;
            }
        }
        list = (ListView) tab.getView().findViewById(R.id.pull_to_refresh_listview);
    }

    private int rows() {
        // Excludes the footer view from the count.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private String time(int row) {
        // Builds a new row view from the adapter for the position rather than reading an on-screen
        // child.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.timeTv)).getText().toString();
    }

    @Test
    public void theLatestSurveysComeFiveAPageAndOneOpensItsPlanPageWithTheGuideOnlyOnce() {
        Jobs.await(() -> Jobs.later() && rows() == 5 && Jobs.quiet());
        // A row's time shows its start and end dates joined by 至.
        assertEquals("2026-09-10至2026-09-15", time(0));
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("报名中", ((TextView) row.findViewById(R.id.ztTv)).getText().toString());

        // Row 3 is research 504, whose state is 1 (shown as 报名中).
        list.performItemClick(row, 3, 3);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BusinessActivity.class.getName(), next.getComponent().getClassName());
        Uri plan = Uri.parse(next.getStringExtra("url"));
        assertEquals("/MTD_Common_Static/VisitingResearch/plan.html", plan.getPath());
        assertEquals("504", plan.getQueryParameter("research_id"));
        assertEquals("1", plan.getQueryParameter("state"));
        // firstLaunch=1 appears only on the first plan opened; the next tap's URL omits it.
        assertEquals("1", plan.getQueryParameter("firstLaunch"));
        list.performItemClick(row, 0, 0);
        assertNull(Uri.parse(shadowOf(host).getNextStartedActivity().getStringExtra("url")).getQueryParameter("firstLaunch"));
    }

    @Test
    public void theNextPageComesAtTheEndOfTheList() {
        Jobs.await(() -> Jobs.later() && rows() == 5 && Jobs.quiet());
        // The footer sits at adapter index rows(), right after the last real row.
        View footer = list.getAdapter().getView(rows(), null, list);
        footer.performClick();
        // The next page adds 2 rows, bringing the 5 rows to 7.
        Jobs.await(() -> Jobs.later() && rows() == 7);
        assertEquals("2026-09-25至2026-10-01", time(5));
        assertEquals("2026-08-15至2026-08-18", time(6));
    }

    @Test
    public void aColumnTypeNarrowsTheList() {
        Jobs.await(() -> Jobs.later() && rows() == 5 && Jobs.quiet());
        // Class type 2 reloads the list with only its 2 surveys.
        tab.setClassType("2");
        Jobs.await(() -> Jobs.later() && rows() == 2);
        assertEquals("2026-10-12至2026-10-16", time(0));
        assertEquals("2026-08-15至2026-08-18", time(1));
    }
}
