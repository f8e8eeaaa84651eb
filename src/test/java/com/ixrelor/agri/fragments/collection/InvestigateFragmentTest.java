/*
 * Adds InvestigateFragment to a CollectionAcitvity under android.R.id.content and waits for two
 * report rows, not counting footer views. It checks that the newest report is listed first. It
 * then clicks the second row and reads the report and research ids from the detail intent that was
 * started.
 */
package com.ixrelor.agri.fragments.collection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.collect.CollectionAcitvity;
import com.ixrelor.agri.activity.research.SurveyReportDetailActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reports tab. CollectionAcitvity adds only the contacts tab, so nothing shows this fragment;
 * it is shown here in CollectionAcitvity, the host it casts to.
 */
@RunWith(RobolectricTestRunner.class)
public class InvestigateFragmentTest {

    @Before
    public void setUp() {
        Jobs.server();
        // A login is needed before the fragment is added, since the reports listed are the user's
        // own.
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    @Test
    public void myCollectedReportsAreListedNewestFirstAndOneOpens() {
        CollectionAcitvity host = Robolectric.buildActivity(CollectionAcitvity.class).setup().get();
        InvestigateFragment tab = new InvestigateFragment();
        // commitNow makes the fragment's view available to getView on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ListView list = (ListView) tab.getView().findViewById(R.id.lv_invest_contacts);
        Jobs.await(() -> Jobs.later() && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        assertEquals("2026年山东玉米产区调研报告",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_investage_title)).getText().toString());
        // Position 1 is the second row. It must open SurveyReportDetailActivity for report 9003 of
        // research 504.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SurveyReportDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9003", next.getStringExtra("report_id"));
        assertEquals("504", next.getStringExtra("research_id"));
    }
}
