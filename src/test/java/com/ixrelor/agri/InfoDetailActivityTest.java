/*
 * Tests InfoDetailActivity against the server. Opened by a string id, an article shows its title,
 * author, time and body, and the stored text size maps to the web view's size. The favourite
 * toggle adds and removes the article both on the server and in the local DataStore. Other cases
 * cover a logged-out user, the from_fav and isfrompush entries, and a large tapped photo that is
 * scaled down before being passed on.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrelor.util.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InfoDetailActivityTest {
    private StandInServer server;
    private SharedPreferences userInfo;

    @Before
    public void setUp() {
        server = Jobs.server();
        userInfo = RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0);
    }

    /**
     * The article arrives from the server after setup, so every case waits until the title text is
     * filled.
     */
    private InfoDetailActivity open(Intent intent) {
        InfoDetailActivity activity = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
        Jobs.await(() -> activity.titleText.getText().length() > 0);
        return activity;
    }

    /**
     * An account that has never favourited has no old.favNews entry. In that case null is read as
     * an empty list instead of failing the cast.
     */
    private List<?> favNews() {
        Object held = server.userNamed("agri").state.get("old.favNews");
        return held == null ? java.util.Collections.emptyList() : (List<?>) held;
    }

    /** Whether the app keeps article 101103 as collected by "agri". */
    private static boolean collected(InfoDetailActivity activity) {
        // A fresh DataStore reads the app's local record. It is closed in finally, so the check
        // leaves nothing open even when isCollected throws.
        DataStore store = new DataStore(activity);
        try {
            return store.isCollected(101103, "5", "agri");
        } finally {
            store.close();
        }
    }

    @Test
    public void theArticleShowsAndIsFavouritedAndUnfavourited() {
        userInfo.edit().putString("userAccount", "agri").putString("textSize", "大").commit();
        InfoDetailActivity activity = open(new Intent().putExtra("id", "101103"));
        assertEquals("玉米市场行情：贸易商惜售情绪渐浓(3)", activity.titleText.getText().toString());
        assertEquals("本站记者", activity.autherText.getText().toString());
        assertEquals("2024-05-26 11:30", activity.editTimeText.getText().toString());
        WebView body = activity.contentWebView;
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("贸易商惜售情绪渐浓"));
        // The stored textSize value "大" is expected to map to WebSettings.TextSize.LARGER.
        assertEquals(WebSettings.TextSize.LARGER, body.getSettings().getTextSize());

        ToggleButton fav = (ToggleButton) activity.findViewById(R.id.fav_img_btn);
        fav.performClick();
        Jobs.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the id as the number 101103, while the intent passed it as the string
        // "101103".
        assertEquals(101103, favNews().get(0));
        assertTrue(collected(activity));

        fav.performClick();
        Jobs.await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(favNews().contains(101103));
        Jobs.await(() -> !fav.isChecked());
        assertFalse(collected(activity));
    }

    @Test
    public void loggedOutTheFavouriteIsRefusedAndNothingSent() {
        InfoDetailActivity activity = open(new Intent().putExtra("id", "101103"));
        ToggleButton fav = (ToggleButton) activity.findViewById(R.id.fav_img_btn);
        fav.performClick();
        // The refusal toast shows at once, with no wait, and the toggle is already unchecked
        // again.
        assertEquals("抱歉，只有登录后才能使用收藏功能，请您登录!", ShadowToast.getTextOfLatestToast());
        assertFalse(fav.isChecked());
        // Settling before reading the server's state gives any unwanted request time to land, so
        // its absence means something.
        Jobs.settle();
        assertFalse(favNews().contains(101103));
    }

    @Test
    public void openedFromTheFavouritesTheButtonIsHiddenAndFromAPushReturnGoesToTheApp() {
        InfoDetailActivity fromFav = open(new Intent().putExtra("id", "101101").putExtra("from_fav", true));
        // INVISIBLE hides the button but keeps its space in the header layout.
        assertEquals(View.INVISIBLE, fromFav.findViewById(R.id.fav_img_btn).getVisibility());

        InfoDetailActivity fromPush = open(new Intent().putExtra("id", "101101").putExtra("isfrompush", true));
        fromPush.findViewById(R.id.return_img_btn).performClick();
        assertTrue(fromPush.isFinishing());
        Intent next = shadowOf(fromPush).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void aTappedPhotoOpensSmallEnoughToTravelInTheIntent() throws Exception {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // At 4 bytes per pixel, a 2048x1536 image needs 12,582,912 bytes, far over the 512 KB
        // bound asserted below. It can only pass if it is scaled down first.
        ImageIO.write(new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB), "png", photo);
        server.upload("/static/news/field.png", photo.toByteArray());
        InfoDetailActivity activity = open(new Intent().putExtra("id", "101102"));
        WebView body = activity.contentWebView;
        // The web view client's URL hook is called directly, as a tap on the picture link would
        // call it.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "http://wap.meltalia.com/static/news/field.png");
        Jobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Bitmap image = shadowOf(activity).getNextStartedActivity().getParcelableExtra("image");
        // An activity's start is one binder transaction, whose buffer holds 1 MB.
        assertTrue(image.getWidth() + "x" + image.getHeight(), image.getByteCount() < 512 * 1024);
        // 4 × height == 3 × width checks that scaling kept the 4:3 shape. For example, 400x300
        // passes both checks, at 480,000 bytes when stored at 4 bytes per pixel.
        assertEquals(4 * image.getHeight(), 3 * image.getWidth());
    }
}
