/*
 * Opens AgriExploreActivity with the flag, title, url and help extras a caller passes, and checks
 * what the page loads and shows. The benchmark test checks the loaded URL, the title, the help
 * icon and the help page it starts. It also checks where page links go: web links load in place
 * and a tel link starts another activity. The other test uses an empty flag and a page the server
 * lacks, which gives the no-result error view and no help icon.
 */
package com.ixrelor.agri.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** 标杆价格 and other market pages (AgriExploreActivity), as the home tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class AgriExploreActivityTest {
    /**
     * A page the server holds, so it loads once the screen has checked it.
     */
    private static final String BENCH = "https://mapi.example/agri/5.0/pricebench";
    private AgriExploreActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Keeps the screen and its WebView in fields so each test can drive the WebView client after
     * opening.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(AgriExploreActivity.class, intent).setup().get();
        web = (WebView) activity.findViewById(R.id.webView);
    }

    /**
     * Builds the intent with the three string extras the screen reads. Callers add "help"
     * themselves when the help icon is wanted.
     */
    private static Intent page(String flag, String title, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), AgriExploreActivity.class)
                .putExtra("flag", flag).putExtra("title", title).putExtra("url", url);
    }

    @Test
    public void theBenchmarkPageLoadsOnceTheServerHasItAndItsHelpOpens() {
        open(page("bgjg", "标杆价格", BENCH).putExtra("help", "1"));
        // Loading waits on the server, so the test polls until some URL has been loaded before
        // comparing it.
        Jobs.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(BENCH, shadowOf(web).getLastLoadedUrl());
        assertEquals("标杆价格", ((TextView) activity.findViewById(R.id.menuNameT)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.helpILV).getVisibility());

        // The help icon opens another AgriExploreActivity with the help title and help page. Its
        // flag is empty, which, as the second test shows, leaves that page without its own help
        // icon.
        activity.findViewById(R.id.helpILV).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgriExploreActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("什么是标杆价格", help.getStringExtra("title"));
        assertEquals("https://mapi.market-info.example/agri/5.0/pricebench_help.html", help.getStringExtra("url"));
        assertEquals("", help.getStringExtra("flag"));

        // Page links: web pages load in place, anything else goes to the dialler.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mapi.example/agri/5.0/pricebench_help.html");
        // A web link given to the client is loaded in the same WebView instead of opening a new
        // screen.
        assertEquals("https://mapi.example/agri/5.0/pricebench_help.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        // A non-web link starts an activity carrying the link as its data.
        assertEquals("tel:4000000000", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPageTheServerDoesNotHaveShowsNoResultAndAPageWithoutFlagHasNoHelp() {
        // The empty flag hides the help icon even though "help" is "1", and the missing page shows
        // the no-result message. The WebView stays hidden with nothing loaded.
        open(page("", "研究", "https://mapi.example/agri/5.0/research/none.html").putExtra("help", "1"));
        View error = activity.findViewById(R.id.errorContainer);
        Jobs.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("抱歉，没有相关搜索结果", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
        assertEquals(View.GONE, web.getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.helpILV).getVisibility());
    }
}
