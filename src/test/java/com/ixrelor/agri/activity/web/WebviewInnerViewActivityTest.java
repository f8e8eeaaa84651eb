/*
 * Opens the titled web screen the way the login screen does, with a "title" and a "url" extra. It
 * first checks that the page is loaded and the title is shown. It then drives the screen's own web
 * client and script bridge the way the page would. A tel: link has to start another activity. An
 * account name reported through the "android" interface has to finish the screen with RESULT_OK
 * and the name in the result's "name" extra.
 */
package com.ixrelor.agri.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 找回密码 (WebviewInnerViewActivity), as the login screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebviewInnerViewActivityTest {
    private static final String FORGOT = "https://mapi.example/agri/5.0/forgotPassword.html";

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void theForgotPasswordPageHandsTheAccountBackAndLinksAreDialled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewInnerViewActivity.class)
                .putExtra("title", "找回密码").putExtra("url", FORGOT);
        // setup() runs create, start and resume, so the URL has already been loaded before the
        // views are looked up.
        WebviewInnerViewActivity activity = Robolectric.buildActivity(WebviewInnerViewActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals(FORGOT, shadowOf(web).getLastLoadedUrl());
        assertEquals("找回密码", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());

        // The client is called directly, as the WebView would call it on a link tap; the started
        // intent must carry the tel: address unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        assertEquals("tel:4000000000", shadowOf(activity).getNextStartedActivity().getDataString());

        ((WebviewInnerViewActivity) shadowOf(web).getJavascriptInterface("android")).loginAct("agri");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("agri", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }
}
