/*
 * Opens WebviewBaseActivity with the sign-in page, a message and a navigation-bar flag of "0", and
 * checks what it shows. The page loads as given, the title bar stays visible with the title, and
 * the message appears in a dialog. A web link loads in the same WebView, a tel link is dialled,
 * and a ShareEvent on the default EventBus finishes the screen.
 */
package com.ixrelor.agri.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.event.ShareEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

/** The sign-in page (WebviewBaseActivity), as the account tab opens it after signing in. */
@RunWith(RobolectricTestRunner.class)
public class WebviewBaseActivityTest {
    /**
     * The sign-in page URL, with day counts in its query, loaded exactly as given.
     */
    private static final String SIGN_PAGE =
            "http://api.example/MTD_Common_Static/agri_service/agri_sign.html?total_days=3&continuity_days=2";

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void theSignPageShowsTheMessageAndKeepsItsLinksInTheApp() {
        // The navigation-bar flag "0" keeps the title bar visible, so the title can be read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewBaseActivity.class)
                .putExtra("url", SIGN_PAGE).putExtra("message", "连续签到2天,获得10积分").putExtra("kWebViewShouldHideNavigationBar", "0")
                .putExtra("title", "每日签到");
        WebviewBaseActivity activity = Robolectric.buildActivity(WebviewBaseActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals(SIGN_PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titleBarLayout).getVisibility());
        assertEquals("每日签到", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        // The message extra is shown in a dialog opened during setup, the latest dialog at that
        // point.
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("连续签到2天,获得10积分",
                ((TextView) message.findViewById(R.id.dialogMsgTV)).getText().toString());

        // A web link opens in the page; another link is dialled.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mapi.example/elsewhere.html");
        assertEquals("https://mapi.example/elsewhere.html", shadowOf(web).getLastLoadedUrl());
        // A tel link is turned into an ACTION_DIAL intent with the link as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Sharing elsewhere closes it.
        EventBus.getDefault().post(new ShareEvent());
        assertTrue(activity.isFinishing());
    }
}
