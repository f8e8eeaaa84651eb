package com.ixrelor.agri.activity.newsurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Nothing starts this screen; it is opened with the extras that it reads. */
@RunWith(RobolectricTestRunner.class)
public class NewSurveyContentActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void thePlanPageIsLoadedItsLoginLinkOpensTheLoginAndAnyOtherLinkClosesIt() {
        // surveyId and state are put as ints and reach the URL as research_id=504 and state=1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSurveyContentActivity.class)
                .putExtra("surveyId", 504).putExtra("state", 1).putExtra("title", "生猪养殖成本精品调研");
        NewSurveyContentActivity a = Robolectric.buildActivity(NewSurveyContentActivity.class, intent).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webView);
        Uri plan = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/MTD_Common_Static/VisitingResearch/plan.html", plan.getPath());
        assertEquals("504", plan.getQueryParameter("research_id"));
        assertEquals("1", plan.getQueryParameter("state"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtd://login");
        // The login is started for a result with request code 2222, and this screen stays open
        // instead of finishing.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2222, login.requestCode);
        assertFalse(a.isFinishing());

        // An enroll link closes the screen; no started activity is checked for it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtd://enroll?research_id=504");
        assertTrue(a.isFinishing());
    }

    @Test
    public void theBackArrowClosesTheSurvey() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSurveyContentActivity.class)
                .putExtra("surveyId", 504).putExtra("state", 1).putExtra("title", "生猪养殖成本精品调研");
        NewSurveyContentActivity a = Robolectric.buildActivity(NewSurveyContentActivity.class, intent).setup().get();
        a.findViewById(R.id.backImage).performClick();
        assertTrue(a.isFinishing());
    }
}
