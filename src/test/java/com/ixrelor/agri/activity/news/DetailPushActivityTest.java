package com.ixrelor.agri.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ixrelor.agri.FirstActivity;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An article opened from a push notification (DetailPushActivity). */
@RunWith(RobolectricTestRunner.class)
public class DetailPushActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * This reads the last data given to the WebView, or "" when there is none, so contains() waits
     * safely.
     */
    private static String page(DetailPushActivity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webView);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aPushedArticleShowsAndBackReturnsIntoTheApp() {
        Jobs.login(RuntimeEnvironment.getApplication());
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DetailPushActivity.class)
                .putExtra("newsKey", "10002").putExtra("title", "生猪出栏均价小幅回落").putExtra("pubTime", "1797230700")
                .putExtra("type", "7");
        DetailPushActivity activity = Robolectric.buildActivity(DetailPushActivity.class, push).setup().get();
        Jobs.await(() -> page(activity).contains("全国生猪出栏均价"));

        // Back does not just return: the screen finishes and starts FirstActivity as a MAIN intent
        // with the LAUNCHER category.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), app.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, app.getAction());
        assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void aHuaweiPushLinkCarriesTheArticleInItsQuery() {
        // The title query value is percent-encoded.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("agri://detail?infoType=1&newsKey=20002&title=%E8%A1%8C%E6%83%85"));
        // setClass makes the intent explicit, so Robolectric builds DetailPushActivity with the
        // URI as its data.
        link.setClass(RuntimeEnvironment.getApplication(), DetailPushActivity.class);
        // There is no Jobs.login in this test, yet article 20002 must load.
        DetailPushActivity activity = Robolectric.buildActivity(DetailPushActivity.class, link).setup().get();
        Jobs.await(() -> page(activity).contains("今日小麦市场整体平稳"));

        activity.findViewById(R.id.closeImage).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(FirstActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
