package com.ixrelor.agri.fragments.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.newsurvey.OnLineCommitActivity;
import com.ixrelor.agri.activity.research.RechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest {
    /**
     * The research page for research_id 504, the same id the enrol link carries.
     */
    private static final String PLAN = "https://mapi.example/MTD_Common_Static/VisitingResearch/plan.html?research_id=504";

    @Before
    public void setUp() {
        Jobs.server();
    }

    private static BusinessActivity open(String title, String url) {
        // The title and navigation-bar extras are added only when a title is given. PLAN is opened
        // without them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class).putExtra("url", url);
        if (title != null) {
            intent.putExtra("title", title).putExtra("kWebViewShouldHideNavigationBar", "0");
        }
        return Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();
    }

    private static Intent follow(BusinessActivity a, String link) {
        WebView web = (WebView) a.findViewById(R.id.webView);
        // Calls the client as the WebView would for a navigation. The result is null when the link
        // started nothing.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void thePlanPageIsLoadedAndItsEnrolLinkOpensTheSignUpFormForAUser() {
        Jobs.login(RuntimeEnvironment.getApplication());
        BusinessActivity a = open(null, PLAN);
        // Waits for the page's own load so the link is followed on a loaded screen.
        Jobs.await(() -> PLAN.equals(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl()));
        // Trace: research_id=504 becomes surveyId "504" and single_fee=3000 becomes singleFree
        // "3000". The web screen then finishes.
        Intent form = follow(a, "mtd://enroll?research_id=504&single_fee=3000");
        assertEquals(OnLineCommitActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("504", form.getStringExtra("surveyId"));
        assertEquals("3000", form.getStringExtra("singleFree"));
        assertTrue(a.isFinishing());

        // A fresh activity is used because the first one is finishing. recharge=sxgq must start
        // RechargeActivity with source "aa".
        Intent recharge = follow(open(null, PLAN), "mtd://go_recharge?recharge=sxgq");
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("aa", recharge.getStringExtra("source"));
    }

    @Test
    public void aGuestIsSentToLogInToEnrol() {
        Intent login = follow(open(null, PLAN), "mtd://enroll?research_id=504&single_fee=3000");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void theSupplyPageTellsTheUserWhenTheCoinsExpire() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // With a title, the supply page shows a notice dialog for a logged-in user. Its message
        // must open with the coin expiry line.
        open("商讯供求", "https://mapi.example/MTD_Common_Static/VisitingResearch/gongqiu.html");
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.tv_message)).getText().toString()
                .startsWith("1、金币截止日期:2026-12-31\n2、"));
    }

    @Test
    public void aSecureLinkInThePageOpensInIt() {
        BusinessActivity a = open(null, PLAN);
        WebView web = (WebView) a.findViewById(R.id.webView);
        Jobs.await(() -> PLAN.equals(shadowOf(web).getLastLoadedUrl()));
        String next = "https://mapi.example/MTD_Common_Static/VisitingResearch/plan.html?research_id=505";
        // A link of the same https host is loaded into this WebView rather than handed to another
        // screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
    }
}
