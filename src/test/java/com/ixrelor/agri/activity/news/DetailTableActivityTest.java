/*
 * Tests DetailTableActivity, opened with a title and a chart id as an article link opens it. The
 * test waits for the WebView to receive data, checks that the data is exactly the table's HTML,
 * and checks that the title shows in top_product_txt. Tapping table_close must finish the screen.
 */
package com.ixrelor.agri.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** An article's chart in a window of its own (DetailTableActivity), as the article's link opens it. */
@RunWith(RobolectricTestRunner.class)
public class DetailTableActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void theChartOfTheArticleShowsUnderItsTitle() {
        // Id "701" and the article's title match what DetailActivity's newsextend link passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailTableActivity.class)
                .putExtra("title", "东北玉米收购价格稳中有升").putExtra("id", "701");
        DetailTableActivity activity = Robolectric.buildActivity(DetailTableActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webViewContent2);
        // The chart arrives from the server, so the test waits until any data has been loaded.
        Jobs.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The exact comparison means the table HTML is loaded as it is, with no page wrapped
        // around it.
        assertEquals("<table><tr><td>地区</td><td>收购价(元/吨)</td></tr><tr><td>吉林长春</td><td>2260</td></tr>"
                + "<tr><td>黑龙江哈尔滨</td><td>2210</td></tr></table>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("东北玉米收购价格稳中有升",
                ((TextView) activity.findViewById(R.id.top_product_txt)).getText().toString());
        activity.findViewById(R.id.table_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
