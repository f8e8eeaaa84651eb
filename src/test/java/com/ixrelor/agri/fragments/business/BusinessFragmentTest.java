package com.ixrelor.agri.fragments.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.persion.PersonalCenterActivity;
import com.ixrelor.agri.activity.research.RechargeActivity;
import com.ixrelor.agri.activity.research.SurveyReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old research tab: nothing creates it now; it is shown here in MainActivity, the host it casts to. */
@RunWith(RobolectricTestRunner.class)
public class BusinessFragmentTest {

    @Before
    public void setUp() {
        Jobs.server();
        // The login is in place before the fragment loads, which is what puts user_id 1001 into
        // the portal URL.
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    private static Intent follow(MainActivity host, WebView web, String link) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void theResearchPortalLoadsForTheUserAndItsLinksOpenTheResearchScreens() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        BusinessFragment tab = new BusinessFragment();
        // commitNow makes the fragment's view exist before the next line reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        WebView web = (WebView) tab.getView().findViewById(R.id.webView);
        Jobs.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/MTD_Common_Static/VisitingResearch/QuotationGuess/index.html", page.getPath());
        assertEquals("1001", page.getQueryParameter("user_id"));
        assertEquals("1", page.getQueryParameter("first_open"));
        // Clears what MainActivity started on its own, so each follow() sees only its link's
        // screen.
        shadowOf(host).clearNextStartedActivities();

        Intent reports = follow(host, web, "mtd://goSurveyReport");
        assertEquals(SurveyReportActivity.class.getName(), reports.getComponent().getClassName());
        assertEquals(PersonalCenterActivity.class.getName(), follow(host, web, "mtd://goMyself").getComponent().getClassName());
        // recharge=guess must start RechargeActivity with source "ac".
        Intent recharge = follow(host, web, "mtd://go_recharge?recharge=guess");
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("ac", recharge.getStringExtra("source"));
    }
}
