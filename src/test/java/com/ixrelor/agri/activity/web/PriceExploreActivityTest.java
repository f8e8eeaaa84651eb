/*
 * Opens PriceExploreActivity with flag, title and url extras, plus share and new_window in some
 * tests, and checks what the screen loads and shows. A web link loads in place and a tel link
 * starts ACTION_DIAL. With new_window set, a web link is handed to whatever browser the device
 * has. A help page with an empty flag shows the subtitle instead of the menu name and no share
 * icon. A screen opened with the home price flag stops receiving the refresh broadcast once
 * destroyed.
 */
package com.ixrelor.agri.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;

/** A price's detail page (PriceExploreActivity), as a collected price or the price library opens it. */
@RunWith(RobolectricTestRunner.class)
public class PriceExploreActivityTest {
    /**
     * A detail page with its piid and product type in the query; the screen loads it unchanged.
     */
    private static final String DETAIL =
            "https://mapi.pricedata.example/MTD_Common_Static/price_service/price_agri/price_detail.html?piid=88&product_type=8";

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void thePriceDetailLoadsAndItsLinksStayOrDial() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceExploreActivity.class)
                .putExtra("flag", "pricedetail").putExtra("title", "玉米 吉林长春").putExtra("url", DETAIL);
        PriceExploreActivity activity = Robolectric.buildActivity(PriceExploreActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // Loading waits on the server, so the test polls until a URL has been loaded.
        Jobs.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(DETAIL, shadowOf(web).getLastLoadedUrl());
        assertEquals("玉米 吉林长春", ((TextView) activity.findViewById(R.id.menuNameT)).getText().toString());

        // A web link is loaded into the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://mapi.example/agri/5.0/pricebench");
        assertEquals("http://mapi.example/agri/5.0/pricebench", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        // A tel link becomes an ACTION_DIAL intent with the link as its data.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // The back image finishes the screen.
        activity.findViewById(R.id.backImage).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHelpPageOpensUnderItsSubtitle() {
        // An empty flag with share "0" switches the header to the subtitle, hides the menu name
        // and hides the share icon.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceExploreActivity.class)
                .putExtra("flag", "").putExtra("share", "0").putExtra("title", "什么是标杆价格")
                .putExtra("url", "https://mobile.example/agri/5.0/pricebench_help.html");
        PriceExploreActivity activity = Robolectric.buildActivity(PriceExploreActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subtitleText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menuNameT).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shareILV).getVisibility());
        activity.findViewById(R.id.backImage).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewWindowLinkOpensInAnyBrowserWhenTheNamedOneIsMissing() {
        // The link a page asks to open in a new window.
        String link = "http://mapi.example/agri/5.0/pricebench";
        // The device has a browser, but not com.android.browser.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("http");
        links.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, links);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceExploreActivity.class)
                .putExtra("flag", "").putExtra("new_window", "1").putExtra("title", "标杆价格")
                .putExtra("url", "https://mobile.example/agri/5.0/pricebench_help.html");
        PriceExploreActivity activity = Robolectric.buildActivity(PriceExploreActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // With new_window "1", the link is not loaded in place; it is started as an ACTION_VIEW
        // intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        // The started intent resolves to the registered browser, showing that it was not tied to a
        // browser the device lacks.
        assertEquals(browser, view.resolveActivity(activity.getPackageManager()));
    }

    @Test
    public void aClosedHomePriceScreenNoLongerHearsTheLoginsRefresh() {
        // The home price flag is the case that listens for the refresh broadcast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceExploreActivity.class)
                .putExtra("flag", PriceExploreActivity.TYPE_HOME_PRICE).putExtra("title", "价格").putExtra("url", DETAIL);
        ActivityController<PriceExploreActivity> screen = Robolectric.buildActivity(PriceExploreActivity.class, intent).setup();
        Intent refresh = new Intent("com.meltalia.news.REFRESH_EXPLORE_VARS");
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        screen.pause().stop().destroy();
        // sendBroadcast returns false when no registered receiver matches the action, so false
        // shows the destroyed screen unregistered its receiver.
        assertFalse(broadcasts.sendBroadcast(refresh));
    }
}
