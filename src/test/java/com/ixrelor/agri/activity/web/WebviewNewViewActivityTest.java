package com.ixrelor.agri.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.FullScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A podcast / "today" page (WebviewNewViewActivity), as the discovery page opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebviewNewViewActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Runs the full create-start-resume cycle, so callers can read views and the loaded URL at
     * once; it is also used to open the intents that the first screen starts.
     */
    private static WebviewNewViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebviewNewViewActivity.class, intent).setup().get();
    }

    @Test
    public void thePageOpensItsLinksInNewViewsVideosOrInPlace() {
        WebviewNewViewActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), WebviewNewViewActivity.class)
                .putExtra("title", "今日卓创").putExtra("url", "https://mapi.example/agri/5.0/topic/today.html"));
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals("https://mapi.example/agri/5.0/topic/today.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("今日卓创", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        // No "share" extra was given, so the right-hand share icon starts hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rightImageView).getVisibility());

        // The query values are percent-encoded; the screen decodes them once before putting them
        // into the "title", "url" and "share" extras of the new intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mtd://open_new_view?title=%E6%92%AD%E5%AE%A2&link=https%3A%2F%2Fmapi.example%2Fpodcast.html&share=1");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewNewViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("播客", next.getStringExtra("title"));
        assertEquals("https://mapi.example/podcast.html", next.getStringExtra("url"));
        assertEquals("1", next.getStringExtra("share"));
        // Opening the started intent shows that share=1 is enough to make the share icon visible
        // on the new screen.
        assertEquals(View.VISIBLE, open(next).findViewById(R.id.rightImageView).getVisibility());

        // The "video" value is decoded and handed to FullScreenActivity as its "url" extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtd://play_video?video=https%3A%2F%2Fmapi.example%2Fv.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://mapi.example/v.mp4", video.getStringExtra("url"));

        // An ordinary https link starts nothing; the same WebView loads it, so it becomes the last
        // loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mapi.example/next.html");
        assertEquals("https://mapi.example/next.html", shadowOf(web).getLastLoadedUrl());

        // go_back ends this screen rather than stepping back in the WebView's history.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtd://go_back");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewViewWithoutShareKeepsItsLinksOwnEscapes() {
        WebviewNewViewActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), WebviewNewViewActivity.class)
                .putExtra("title", "今日卓创").putExtra("url", "https://mapi.example/agri/5.0/topic/today.html"));
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // The link is escaped twice, so one round of decoding turns %25E7 into %E7 and leaves the
        // target URL's own escapes in place; in the title %25 becomes a plain "%".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mtd://open_new_view?title=%E6%B6%A8%E5%B9%855%25&link=https%3A%2F%2Fmapi.example%2Fs.html%3Fq%3D%25E7%258E%2589");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("涨幅5%", next.getStringExtra("title"));
        assertEquals("https://mapi.example/s.html?q=%E7%8E%89", next.getStringExtra("url"));
        // Without a share value in the link, the new screen keeps its share icon hidden.
        assertEquals(View.GONE, open(next).findViewById(R.id.rightImageView).getVisibility());
    }

    @Test
    public void aPodcastDetailIsAskedForInTheAppsForm() {
        WebviewNewViewActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), WebviewNewViewActivity.class)
                .putExtra("title", "卓创播客").putExtra("url", "https://mapi.example/podcastDetail.html?id=7"));
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // For a podcastDetail page, "&device_from=0" is appended to the given URL before loading,
        // after its existing "?id=7" query.
        assertEquals("https://mapi.example/podcastDetail.html?id=7&device_from=0", shadowOf(web).getLastLoadedUrl());
    }
}
