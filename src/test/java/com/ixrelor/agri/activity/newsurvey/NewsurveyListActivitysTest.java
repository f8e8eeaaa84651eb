/*
 * Checks that NewsurveyListActivitys loads four filter columns from the server into columnMap,
 * keyed by column name with the column id as value ("经济作物" gives "3"). It also checks that the add
 * button opens SurveystartListActivity. The test reads columnMap directly, so that field must stay
 * visible to this package.
 */
package com.ixrelor.agri.activity.newsurvey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.surveystart.SurveystartListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsurveyListActivitysTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void theColumnsAreLoadedForTheFilterAndTheAddButtonOpensTheProposedSurveys() {
        NewsurveyListActivitys a = Robolectric.buildActivity(NewsurveyListActivitys.class).setup().get();
        Jobs.await(() -> a.columnMap.size() == 4);
        assertEquals("3", a.columnMap.get("经济作物").getValue());
        a.findViewById(R.id.addSurveyIv).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SurveystartListActivity.class.getName(), next.getComponent().getClassName());
    }
}
