/*
 * Tests FoundActivity, a screen that loads a web page and turns the page's mtd: and tel: links
 * into app screens through its WebViewClient. open() waits until a URL has been loaded. follow()
 * calls shouldOverrideUrlLoading directly and returns whatever activity that call started, so no
 * real page or tap is needed.
 */
package com.ixrelor.agri.activity.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.GoodNewsActivity;
import com.ixrelor.agri.activity.web.AgriExploreActivity;
import com.ixrelor.agri.activity.web.WebviewNewViewActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 发现 (FoundActivity), as the home shortcut opens it: a web page whose links open app screens. */
@RunWith(RobolectricTestRunner.class)
public class FoundActivityTest {
    private FoundActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        Jobs.server();
    }

    private void open() {
        activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        web = (WebView) activity.findViewById(R.id.webView);
        Jobs.await(() -> shadowOf(web).getLastLoadedUrl() != null);
    }

    private Intent follow(String link) {
        // Asks the screen's WebViewClient to handle the link as if it had been tapped in the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theDiscoveryPageLoadsWithTheUsersParameters() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        String url = shadowOf(web).getLastLoadedUrl();
        // The token is read back from preferences because Jobs.login stored it there, and the URL
        // has to carry it.
        String token = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
        assertTrue(url, url.startsWith("http://mapi.portal.example/agri/5.0/godiscover?"));
        // Each parameter is matched with a following or leading & so that it does not also match a
        // longer value, and sign must not be the first parameter.
        assertTrue(url, url.contains("user_id=1001&") && url.contains("access_token=" + token + "&")
                && url.contains("product_type=8&") && url.contains("&sign="));
    }

    @Test
    public void pageLinksOpenPickedNewsNewViewsTheDialerAndLogin() {
        // The page opens without a login here; the login link at the end is expected to start
        // LoginActivity.
        open();
        assertEquals(GoodNewsActivity.class.getName(), follow("mtd://selected_info").getComponent().getClassName());

        // The link keeps the escapes of its own query.
        Intent today = follow("mtd://open_new_view?title=今日卓创&link=https%3A%2F%2Fmapi.example%2Fagri%2F5.0%2Ftopic%2Ftoday.html%3Fq%3D%25E7%258E%2589");
        assertEquals(WebviewNewViewActivity.class.getName(), today.getComponent().getClassName());
        assertEquals("今日卓创", today.getStringExtra("title"));
        // The link parameter is decoded once: %3A becomes a colon and %2F a slash, while %25E7
        // only becomes %E7, so the target's own escapes survive.
        assertEquals("https://mapi.example/agri/5.0/topic/today.html?q=%E7%8E%89", today.getStringExtra("url"));

        // A link that also carries share and help parameters opens AgriExploreActivity instead of
        // WebviewNewViewActivity, with flag set to an empty string.
        Intent explore = follow("mtd://open_new_view?title=标杆价格&link=https://mapi.example/agri/5.0/pricebench"
                + "&share=1&share_title=标杆&share_link=https://mapi.example/s&help=1&help_link=https://mapi.example/h");
        assertEquals(AgriExploreActivity.class.getName(), explore.getComponent().getClassName());
        assertEquals("", explore.getStringExtra("flag"));
        assertEquals("标杆价格", explore.getStringExtra("title"));
        assertEquals("https://mapi.example/agri/5.0/pricebench", explore.getStringExtra("url"));
        assertEquals("1", explore.getStringExtra("share"));
        assertEquals("https://mapi.example/s", explore.getStringExtra("share_link"));
        assertEquals("https://mapi.example/h", explore.getStringExtra("help_link"));

        // A tel: link opens the dialer with the same number.
        Intent dial = follow("tel:4000000000");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // The login link starts LoginActivity and finishes the discovery screen.
        assertEquals(LoginActivity.class.getName(), follow("mtd://login").getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
