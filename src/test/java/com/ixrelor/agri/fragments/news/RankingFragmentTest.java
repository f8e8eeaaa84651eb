package com.ixrelor.agri.fragments.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.OrderNewsActivity;
import com.ixrelor.agri.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ranking panel of the home tab: a web page whose items open a product's news. */
@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void theRankingPageLoadsForTheUserAndAnItemOpensThatProductsNews() {
        Jobs.login(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.chart_content).findViewById(R.id.webView);
        // The page loads asynchronously, so the test polls until the shadow records a URL.
        Jobs.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The user_id parameter is the logged-in user's id, 1001.
        assertEquals("http://mapi.ranking.example/MTD_Common_Static/agri_service/ranking.html?user_id=1001",
                shadowOf(web).getLastLoadedUrl());

        // Empties the intents started during startup so the next one read comes from the link.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the screen opened by itself on start
        }
        // Calls the client directly with the link the page would follow. class_id=101,
        // classname=玉米 and class_status=3 must reappear in the Product extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mtd://rankingList?class_id=101&site_id=1&classname=玉米&pname=&pid=1101&class_status=3");
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderNewsActivity.class.getName(), news.getComponent().getClassName());
        Product product = (Product) news.getSerializableExtra("product");
        assertEquals("101", product.getClassId());
        assertEquals("玉米", product.getName());
        assertEquals(3, product.getClassStatus());
    }
}
