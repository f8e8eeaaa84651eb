package com.ixrelor.agri.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    private static DetailTableActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailTableActivity.class)
                .putExtra("title", "东北玉米收购价格稳中有升").putExtra("id", id);
        return Robolectric.buildActivity(DetailTableActivity.class, intent).setup().get();
    }

    @Test
    public void theChartOfTheArticleShowsUnderItsTitle() {
        DetailTableActivity activity = open("701");
        WebView web = (WebView) activity.findViewById(R.id.webViewContent2);
        Jobs.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<td>吉林长春</td><td>2260</td>"));
        assertEquals("东北玉米收购价格稳中有升",
                ((TextView) activity.findViewById(R.id.top_product_txt)).getText().toString());
        activity.findViewById(R.id.table_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChartTheServerDoesNotHaveLeavesThePageEmpty() {
        DetailTableActivity activity = open("799");
        WebView web = (WebView) activity.findViewById(R.id.webViewContent2);
        Jobs.settle();
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
    }
}
