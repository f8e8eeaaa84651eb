/*
 * Checks what AboutChem99Activity shows in two cases. With no extras it shows the bundled about
 * page under a fixed title. Given "url" and "title" extras, it uses both instead, and its return
 * button finishes the screen.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutChem99ActivityTest {

    /**
     * Both cases read their page title from the same header view, top_product_txt.
     */
    private static String title(AboutChem99Activity activity) {
        return ((TextView) activity.findViewById(R.id.top_product_txt)).getText().toString();
    }

    @Test
    public void theAboutPageOrAGivenPageIsShown() {
        AboutChem99Activity about = Robolectric.buildActivity(AboutChem99Activity.class).setup().get();
        assertEquals("关于示例公司", title(about));
        // Robolectric's web view shadow records the last URL given to loadUrl. Here the default is
        // the asset file, not a network page.
        assertEquals("file:///android_asset/about.html", shadowOf(about.webView).getLastLoadedUrl());

        Intent qa = new Intent().putExtra("url", "http://wap.meltalia.com/channel/1.2.3/qa.html").putExtra("title", "常见问题");
        AboutChem99Activity page = Robolectric.buildActivity(AboutChem99Activity.class, qa).setup().get();
        assertEquals("常见问题", title(page));
        assertEquals("http://wap.meltalia.com/channel/1.2.3/qa.html", shadowOf(page.webView).getLastLoadedUrl());
        page.findViewById(R.id.top_return_btn).performClick();
        assertTrue(page.isFinishing());
    }
}
