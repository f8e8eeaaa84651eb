/*
 * Checks that InfoImageDetailActivity shows the Bitmap it receives in its "image" extra and closes
 * when that image is tapped.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoImageDetailActivityTest {

    @Test
    public void theArticleImageIsShownAndATapClosesIt() {
        // assertSame below needs this very Bitmap instance to reach the ImageView, so the screen
        // must not re-decode or copy it.
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        InfoImageDetailActivity activity = Robolectric.buildActivity(InfoImageDetailActivity.class,
                new Intent().putExtra("image", image)).setup().get();
        ImageView view = (ImageView) activity.findViewById(R.id.view_image);
        assertSame(image, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // performClick runs the click listener at once, so isFinishing can be checked with no
        // looper idling.
        view.performClick();
        assertTrue(activity.isFinishing());
    }
}
