package com.ixrelor.agri.activity.research;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.newsurvey.NewsurveyListActivitys;
import com.ixrelor.agri.activity.persion.PersonalCenterActivity;
import com.ixrelor.agri.activity.surveystart.SurveystartListActivity;
import com.ixrelor.agri.fragments.business.BusinessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveryMainActivityTest {

    @Before
    public void setUp() {
        // Runs before each test so every screen talks to the same server; this class has no use
        // for the handle it returns.
        Jobs.server();
    }

    /** Follows a link of the hub page and gives the screen it opens. */
    private static Intent follow(SurveryMainActivity a, String link) {
        // follow calls shouldOverrideUrlLoading on the client the activity set on its WebView, as
        // a tap on a page link would. getNextStartedActivity then takes that intent off the
        // shadow's queue, so each call reads only the screen its own link opened.
        WebView web = (WebView) a.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theHubPageIsLoadedForTheUserAndItsLinksOpenTheResearchScreens() {
        // The login has to come before the activity is built, because the hub url carries the
        // user's id from the first load: 1001 here, as checked below.
        Jobs.login(RuntimeEnvironment.getApplication());
        SurveryMainActivity a = Robolectric.buildActivity(SurveryMainActivity.class).setup().get();
        // The loaded url is parsed so that the path and each query parameter are checked on their
        // own, and the order of the parameters doesn't matter.
        Uri page = Uri.parse(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("/MTD_Common_Static/VisitingResearch/QuotationGuess/index.html", page.getPath());
        assertEquals("1001", page.getQueryParameter("user_id"));
        assertEquals("0", page.getQueryParameter("first_open"));

        Intent reports = follow(a, "mtd://goSurveyReport");
        assertEquals(SurveyReportActivity.class.getName(), reports.getComponent().getClassName());
        // The report list gets flag 0 from this link; SurveyReportActivityTest opens it with the
        // same value.
        assertEquals(0, reports.getIntExtra("flag", -1));
        assertEquals(PersonalCenterActivity.class.getName(), follow(a, "mtd://goMyself").getComponent().getClassName());
        assertEquals(NewsurveyListActivitys.class.getName(), follow(a, "mtd://goNewSurvey").getComponent().getClassName());
        assertEquals(SurveystartListActivity.class.getName(), follow(a, "mtd://goSurveyInitiated").getComponent().getClassName());
        Intent recharge = follow(a, "mtd://go_recharge?recharge=contacts");
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // The link's query says recharge=contacts, yet the intent's source extra is "ab"; the
        // assert pins that value.
        assertEquals("ab", recharge.getStringExtra("source"));
        Intent hot = follow(a, "mtd://goHotSurvey?research_id=504&state=1");
        assertEquals(BusinessActivity.class.getName(), hot.getComponent().getClassName());
        // The research_id 504 from the link is carried into the url extra given to
        // BusinessActivity, and that url also gains hidden=0.
        Uri plan = Uri.parse(hot.getStringExtra("url"));
        assertEquals("504", plan.getQueryParameter("research_id"));
        assertEquals("0", plan.getQueryParameter("hidden"));
    }

    @Test
    public void myCentreNeedsALogin() {
        // No Jobs.login in this test, so the user is a guest.
        SurveryMainActivity a = Robolectric.buildActivity(SurveryMainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), follow(a, "mtd://goMyself").getComponent().getClassName());
    }
}
