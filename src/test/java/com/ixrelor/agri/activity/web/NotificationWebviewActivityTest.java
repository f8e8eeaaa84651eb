/*
 * Opens NotificationWebviewActivity with the push extras (redirect URL, title and a title flag of
 * "0") and checks how the page is loaded. A logged-in user gets the page at once, with user
 * parameters added to the query. A guest is first sent to LoginActivity for a result, and the page
 * loads only after that result comes back as OK. The back key finishes the screen and starts
 * FirstActivity.
 */
package com.ixrelor.agri.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ixrelor.agri.FirstActivity;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page opened from a push (NotificationWebviewActivity), with the push's extras. */
@RunWith(RobolectricTestRunner.class)
public class NotificationWebviewActivityTest {
    /**
     * The pushed page; the loaded URL must start with it followed by a query.
     */
    private static final String PAGE = "https://mapi.example/agri/5.0/topic/spring.html";

    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Builds the push intent in one place so both tests open the screen the same way.
     */
    private static NotificationWebviewActivity open() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationWebviewActivity.class)
                .putExtra("mtd_action_redirect_url", PAGE).putExtra("mtd_action_title", "春耕备耕专题")
                .putExtra("is_show_action_title", "0");
        return Robolectric.buildActivity(NotificationWebviewActivity.class, push).setup().get();
    }

    @Test
    public void thePushedPageOpensForTheUserAndBackReturnsIntoTheApp() {
        Jobs.login(RuntimeEnvironment.getApplication());
        NotificationWebviewActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The access token is read from the stored user data, so the URL check follows whatever
        // token the login stored.
        String token = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
        assertTrue(url, url.startsWith(PAGE + "?"));
        assertTrue(url, url.contains("user_id=1001") && url.contains("access_token=" + token) && url.contains("product_type=8"));
        // The title flag "0" in the push hides the title bar.
        assertEquals(View.GONE, activity.findViewById(R.id.titleBar).getVisibility());

        // Back finishes this screen and starts FirstActivity, so leaving a pushed page lands in
        // the app rather than outside it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(FirstActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestLogsInFirstAndThenSeesThePage() {
        NotificationWebviewActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // For a guest, the screen asks LoginActivity for a result and loads nothing until it
        // returns.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
        // Login must happen before the OK result is delivered, so the page built on that result
        // carries user_id=1001.
        Jobs.login(RuntimeEnvironment.getApplication());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("user_id=1001"));
    }
}
