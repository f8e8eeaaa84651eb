/*
 * Launches FirstActivity as the launcher would and reads which screen it starts. The guide flag in
 * GUIDE_PRIVATE_DATA chooses between GuideOneActivity and MainActivity. Three START_SCREEN entries
 * in USER_PRIVATE_DATA, plus a picture in the image loader's disk cache, make FirstActivity show
 * that picture and stay open before it moves on.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.ixrelor.agri.activity.guide.GuideOneActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * The launcher's choice: the guide on the first run, the main screen once the guide was seen; the
 * start screen that MainActivity stored is shown first until its end time.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * Used only for launches that leave at once. It asserts FirstActivity is already finishing and
     * returns the class name of the screen it started.
     */
    private static String launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity first = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();
        assertTrue(first.isFinishing());
        return shadowOf(first).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theFirstRunShowsTheGuideAndLaterRunsTheMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(GuideOneActivity.class.getName(), launch());
        // Setting GUIDE_TWO_KEY to true marks the guide as seen, so the next launch goes straight
        // to MainActivity.
        PrefsUtil.putBoolean(context, "GUIDE_PRIVATE_DATA", "GUIDE_TWO_KEY", true);
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void aStoredStartScreenShowsForAMomentUntilItsEndTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Jobs.server();
        PrefsUtil.putBoolean(context, "GUIDE_PRIVATE_DATA", "GUIDE_TWO_KEY", true);
        // As MainActivity leaves it after its fetch: the three values, the picture in the image cache.
        String picUrl = "https://api.example/pic/start.png";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A black 36x64 PNG is enough to give the image view a drawable; its content is never
        // checked.
        ImageIO.write(new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picture is saved to the disk cache under the same URL stored as START_SCREEN_PICURL,
        // the key it must be found under.
        ImageLoader.getInstance().getDiskCache().save(picUrl, new ByteArrayInputStream(png.toByteArray()), null);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "START_SCREEN_PICURL", picUrl);
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "START_SCREEN_PICHASH", "h1");
        // The end time is 86,400,000 ms, one day, after now, formatted as yyyy-MM-dd HH:mm:ss, so
        // the start screen still counts as current.
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "START_SCREEN_ENDTIME", format.format(new Date(System.currentTimeMillis() + 86400000L)));

        Activity first = Robolectric.buildActivity(FirstActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ImageView picture = (ImageView) first.findViewById(R.id.startScreenImage);
        // While the picture is shown, FirstActivity neither finishes nor starts another screen.
        // Only later does it finish and open MainActivity.
        Jobs.await(() -> picture.getDrawable() != null);
        assertFalse(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        Jobs.await(() -> Jobs.later() && first.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With the end time moved one day into the past, the stored start screen is skipped. The
        // launch then finishes at once and opens MainActivity, as launch() requires.
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "START_SCREEN_ENDTIME", format.format(new Date(System.currentTimeMillis() - 86400000L)));
        assertEquals(MainActivity.class.getName(), launch());
    }
}
