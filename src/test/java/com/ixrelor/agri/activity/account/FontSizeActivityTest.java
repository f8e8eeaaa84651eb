/*
 * Checks that the font-size seek bar snaps a release to one of three stops, that it writes the
 * matching FONT_SIZE into the USER_PRIVATE_DATA prefs, and that a fresh screen opens on the stored
 * stop. The tests take the bar's listener from its Robolectric shadow and replay a drag on it
 * directly.
 */
package com.ixrelor.agri.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontSizeActivityTest {

    private FontSizeActivity open() {
        return Robolectric.buildActivity(FontSizeActivity.class).setup().get();
    }

    /** Releases the bar at progress, as a finger would after dragging it there. */
    private static void drag(SeekBar bar, int progress) {
        // setProgress alone would not call onStartTrackingTouch or onStopTrackingTouch, so the
        // listener is driven by hand in the order a real touch produces.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void movingTheBarStoresTheSizeThatArticlesRead() {
        FontSizeActivity activity = open();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar);
        // A release at 10 snaps to the lowest stop. The bar then shows progress 1, not 0,
        // FONT_SIZE becomes 0, and the sample text is 16 pixels.
        drag(bar, 10);
        assertEquals(0, PrefsUtil.get(activity, "USER_PRIVATE_DATA", "FONT_SIZE", 4));
        assertEquals(1, bar.getProgress());
        // getTextSize returns pixels, so the comparison uses a small tolerance.
        assertEquals(16f, ((TextView) activity.findViewById(R.id.contentTextView)).getTextSize(), 0.01f);

        // The screen opens again on the stored stop.
        FontSizeActivity again = open();
        assertEquals(1, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void theBarSnapsToTheNearestOfThreeStops() {
        FontSizeActivity activity = open();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar);
        // With nothing stored, the bar opens on the middle stop, 50, which matches FONT_SIZE 4.
        assertEquals(50, bar.getProgress());
        // 80 is nearer 100 than 50, so it snaps to 100 and stores 8; 30 is nearer 50 than the
        // lowest stop, so it snaps back to 50 and stores 4.
        drag(bar, 80);
        assertEquals(100, bar.getProgress());
        assertEquals(8, PrefsUtil.get(activity, "USER_PRIVATE_DATA", "FONT_SIZE", 4));
        drag(bar, 30);
        assertEquals(50, bar.getProgress());
        // The fallback is 0 here, so reading 4 shows the value was rewritten after the earlier 8.
        assertEquals(4, PrefsUtil.get(activity, "USER_PRIVATE_DATA", "FONT_SIZE", 0));
    }

    @Test
    public void releasingTheBarWithoutMovingItKeepsTheSize() {
        FontSizeActivity activity = open();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // No progress change happens between the two calls, so the release must keep the middle
        // stop.
        listener.onStopTrackingTouch(bar);
        assertEquals(50, bar.getProgress());
        // The fallback is 0, so a 4 read here was actually stored rather than supplied as the
        // default.
        assertEquals(4, PrefsUtil.get(activity, "USER_PRIVATE_DATA", "FONT_SIZE", 0));
    }
}
