/*
 * Checks that the back image and the home icon of SurveyStartSucessActivity each finish the page.
 */
package com.ixrelor.agri.activity.surveystart;

import static org.junit.Assert.assertTrue;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyStartSucessActivityTest {

    @Test
    public void backAndHomeBothCloseTheSuccessPage() {
        SurveyStartSucessActivity back = Robolectric.buildActivity(SurveyStartSucessActivity.class).setup().get();
        back.findViewById(R.id.backImage).performClick();
        assertTrue(back.isFinishing());
        SurveyStartSucessActivity home = Robolectric.buildActivity(SurveyStartSucessActivity.class).setup().get();
        home.findViewById(R.id.homeSurveyIv).performClick();
        // The home icon finishes only after queued work has run, so the test settles before
        // checking; the back image finishes at once.
        Jobs.settle();
        assertTrue(home.isFinishing());
    }
}
