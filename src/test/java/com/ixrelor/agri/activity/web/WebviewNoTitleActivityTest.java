/*
 * Opens the registration page with only a "url" extra and expects that exact URL to be loaded,
 * with mixed content refused. A tel: link from the page has to start a dial intent. The account
 * name that the page's script reports through the "android" interface has to finish the screen and
 * go back to the caller as the "name" extra with RESULT_OK.
 */
package com.ixrelor.agri.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import android.webkit.WebSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The registration page (WebviewNoTitleActivity), as the login screen opens it for a result. */
@RunWith(RobolectricTestRunner.class)
public class WebviewNoTitleActivityTest {
    private static final String REGISTER =
            "https://mapi.example/register/1.0/agri/goRegister?device_type=0&product_type=8&version=5.0&device_token=&sign=x";

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void registeringHandsTheNewAccountBackAndLinksAreDialled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewNoTitleActivity.class).putExtra("url", REGISTER);
        WebviewNoTitleActivity activity = Robolectric.buildActivity(WebviewNoTitleActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals(REGISTER, shadowOf(web).getLastLoadedUrl());
        // Mixed content is set to never allowed, so http resources inside this https page are not
        // loaded.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The number is handed to the dialer with ACTION_DIAL, which only fills in the number and
        // does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // The page's script reports the registered account.
        ((WebviewNoTitleActivity) shadowOf(web).getJavascriptInterface("android")).loginAct("newfarmer");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("newfarmer", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }
}
