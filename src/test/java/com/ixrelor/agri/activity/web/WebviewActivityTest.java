/*
 * Opens WebviewActivity under Robolectric and checks how it loads its URL and handles page links.
 * A banner opened with state "1" for a logged-in user loads a signed URL. Its advert task shows a
 * points notice the first time, and a second open the same day shows none. State "0" loads the
 * link unchanged. The login link starts LoginActivity for a result and reloads the page after an
 * OK result. Other links finish the screen only when it was opened with type "1".
 */
package com.ixrelor.agri.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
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

import java.util.HashMap;


/** A titled web page (WebviewActivity), as a home banner opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    /**
     * Reassigned by openBanner and by the last test, so the helpers always read the most recently
     * opened screen.
     */
    private WebviewActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        Jobs.server();
    }

    /** Opens a banner's page as HomeFragment does (flag 1 and the banner's state). */
    private void openBanner(String url, String state) {
        // Besides title, url and state, the intent carries a share image and flag "1", as the home
        // banner passes them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("share_web", "https://mapi.example/static/banner_spring.png").putExtra("title", "春耕备耕专题")
                .putExtra("flag", "1").putExtra("state", state).putExtra("url", url);
        activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        web = (WebView) activity.findViewById(R.id.webView);
    }

    /**
     * Returns the notice text only while the notice is visible, and null otherwise, so a hidden
     * notice reads as no award.
     */
    private String notification() {
        return activity.findViewById(R.id.addScoreNotificationLiear).getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.notifiContentTextView)).getText().toString() : null;
    }

    @Test
    public void aBannerPageOpensSignedForTheUserAndTheAdvertTaskEarnsPointsOnceADay() {
        Jobs.login(RuntimeEnvironment.getApplication());
        String token = PrefsUtil.getString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
        // The link already carries the user's parameters in its own query, ahead of the signed
        // part the screen adds.
        String link = "https://mapi.example/agri/5.0/topic/report.html?year=2026&user_id=1001&access_token=" + token
                + "&product_type=8&device_type=0&version=5.0";
        openBanner(link, "1");
        assertEquals("春耕备耕专题", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rightImageView).getVisibility());
        // The page gets the user's parameters, signed, after its own query.
        HashMap<String, String> signed = new HashMap<>();
        signed.put("user_id", "1001");
        signed.put("access_token", token);
        signed.put("device_type", "0");
        signed.put("product_type", "8");
        signed.put("version", "5.0");
        // The expected URL is the link with "&" appended, passed to InitApp.buildSignedUrl with
        // these parameters, so the signed part follows the page's own query.
        assertEquals(InitApp.buildSignedUrl(link + "&", signed, true), shadowOf(web).getLastLoadedUrl());

        Jobs.await(() -> notification() != null);
        // The notice must end in a positive whole number without a leading zero: an award of 10
        // matches, an award of 0 does not.
        assertTrue(notification(), notification().matches("今日完成查看广告任务,获得[1-9]\\d*"));

        // The same advert later that day earns nothing more.
        openBanner(link, "1");
        // Lets the award request finish, so a null notice means nothing was awarded rather than
        // that the reply has not yet arrived.
        Jobs.settle();
        assertNull(notification());
    }

    @Test
    public void aPageOfStateZeroLoadsAsLinked() {
        openBanner("https://mapi.example/agri/5.0/topic/spring.html", "0");
        assertEquals("https://mapi.example/agri/5.0/topic/spring.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theLoginLinkReloadsThePageOnceTheUserHasLoggedIn() {
        openBanner("https://mapi.example/agri/5.0/topic/spring.html", "0");
        // The login link starts LoginActivity for a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtd://login");
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Loading a blank page first means the check after the result can only pass if the page
        // was loaded again.
        web.loadUrl("about:blank");
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("https://mapi.example/agri/5.0/topic/spring.html", shadowOf(web).getLastLoadedUrl());

        // Other links stay on the page unless it was opened as a closing page (type 1).
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mapi.example/other.html");
        assertFalse(activity.isFinishing());
        // Opened with type "1" and without the banner's flag or state.
        Intent closing = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("title", "活动").putExtra("url", "https://mapi.example/agri/5.0/topic/spring.html").putExtra("type", "1");
        activity = Robolectric.buildActivity(WebviewActivity.class, closing).setup().get();
        web = (WebView) activity.findViewById(R.id.webView);
        // Opened without the banner's flag, the page reloads after a login too.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtd://login");
        login = shadowOf(activity).getNextStartedActivityForResult().intent;
        web.loadUrl("about:blank");
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("https://mapi.example/agri/5.0/topic/spring.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mapi.example/other.html");
        // On the type "1" screen, an ordinary link finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
