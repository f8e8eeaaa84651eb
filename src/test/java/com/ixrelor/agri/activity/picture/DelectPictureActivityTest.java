/*
 * Robolectric test of DelectPictureActivity opened with two picture paths in pic1 and pic2. The
 * pager starts on the last picture. Each press of the delete view blanks that picture's extra in
 * the result Intent, sets result code 1001 and updates the position counter, and the activity
 * finishes only when no picture is left.
 */
package com.ixrelor.agri.activity.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.ixrelor.agri.R;

@RunWith(RobolectricTestRunner.class)
public class DelectPictureActivityTest {

    @Test
    public void theShownPictureIsDeletedAndThePublisherTold() {
        Intent intent = new Intent().putExtra("pic1", "/tmp/IMG1.jpg").putExtra("pic2", "/tmp/IMG2.jpg").putExtra("flag", "aa");
        DelectPictureActivity activity = Robolectric.buildActivity(DelectPictureActivity.class, intent).setup().get();
        // 2/2 is one-based, while pager index 1 is zero-based; both point at the second picture.
        assertEquals("2/2", activity.numberTextView.getText().toString());
        assertEquals(1, activity.viewPager.getCurrentItem());

        activity.findViewById(R.id.delectTv).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1001, shadow.getResultCode());
        assertEquals("/tmp/IMG1.jpg", shadow.getResultIntent().getStringExtra("pic1"));
        // The deleted picture's extra is set to an empty string in the result, not removed.
        assertEquals("", shadow.getResultIntent().getStringExtra("pic2"));
        assertEquals("1/1", activity.numberTextView.getText().toString());
        assertFalse(activity.isFinishing());

        // Deleting the only picture left blanks pic1 too and finishes the activity.
        activity.findViewById(R.id.delectTv).performClick();
        assertEquals("", shadow.getResultIntent().getStringExtra("pic1"));
        assertTrue(activity.isFinishing());
    }
}
