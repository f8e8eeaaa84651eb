/*
 * Checks InfoTableDetailActivity end to end. It shows the "title" extra as its heading and fetches
 * the table at the "url" extra. It loads that table into contentWebView as HTML data, or loads a
 * failure paragraph when the fetch fails. Its close button finishes it. Each test first resets the
 * server to its seed, and open() waits until the page has data before asserting.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InfoTableDetailActivityTest {

    @Before
    public void setUp() {
        // Jobs.server() starts the server once and puts it back at its seed, so every test sees
        // the same tables.
        Jobs.server();
    }

    private static InfoTableDetailActivity open(String url) {
        Intent intent = new Intent().putExtra("title", "玉米市场行情：产区收购价稳中有升(1)").putExtra("url", url);
        InfoTableDetailActivity activity = Robolectric.buildActivity(InfoTableDetailActivity.class, intent).setup().get();
        // The table comes back from the network after setup. The WebView gets data only once the
        // answer is handled, whether that answer is the table or the failure text.
        Jobs.await(() -> shadowOf(activity.contentWebView).getLastLoadDataWithBaseURL() != null);
        return activity;
    }

    @Test
    public void theArticlesTableIsShownAndAFailedOneSaysSo() {
        InfoTableDetailActivity activity = open("http://wap.meltalia.com/channel/1.2.3/table.ashx?id=1");
        assertEquals("玉米市场行情：产区收购价稳中有升(1)", ((TextView) activity.findViewById(R.id.top_product_txt)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL table = shadowOf(activity.contentWebView).getLastLoadDataWithBaseURL();
        assertTrue(table.data, table.data.startsWith("<table><tr><th>地区</th><th>价格(元/吨)</th></tr><tr><td>大连</td><td>2380</td>"));

        // The server answers this path with no table, so the activity takes its failure branch and
        // loads the fixed error paragraph.
        InfoTableDetailActivity failed = open("http://wap.meltalia.com/channel/1.2.3/tables/missing.ashx");
        assertEquals("<p>表格加载失败，请稍后重试</p>", shadowOf(failed.contentWebView).getLastLoadDataWithBaseURL().data);
        failed.findViewById(R.id.table_close).performClick();
        assertTrue(failed.isFinishing());
    }
}
