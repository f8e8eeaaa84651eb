/*
 * Checks NotificationSettingsActivity's switches. Unchecking sound, then turning all notifications
 * off, writes both settings to its preferences, changes the labels, and disables the sound and
 * vibrate checkboxes. A new instance must read the same state back.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    @Test
    public void pushSoundAndVibrationAreSwitchedAndKept() {
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        // The activity's own preferences, read after each click to see what it wrote.
        SharedPreferences prefs = activity.preferences;
        assertEquals("已启用", activity.isSoundEnabled.getText().toString());
        assertTrue(activity.soundCheckbox.isEnabled());

        activity.soundCheckbox.performClick();
        // getBoolean defaults to true here, so false proves the click wrote the key rather than
        // leaving it unset.
        assertFalse(prefs.getBoolean("SETTINGS_SOUND_ENABLED", true));
        assertEquals("已禁用", activity.soundDesc.getText().toString());

        // The master switch off writes SETTINGS_NOTIFICATION_ENABLED false and disables both the
        // sound and vibrate checkboxes.
        activity.findViewById(R.id.enable_notify_checkbox).performClick();
        assertFalse(prefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true));
        assertEquals("已禁用", activity.isSoundEnabled.getText().toString());
        assertFalse(activity.soundCheckbox.isEnabled());
        assertFalse(activity.vibrateCheckbox.isEnabled());

        // A new instance reads only the stored preferences. Vibrate was never clicked, so it stays
        // checked but disabled while notifications are off.
        NotificationSettingsActivity again = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        assertFalse(again.soundCheckbox.isChecked());
        assertFalse(again.vibrateCheckbox.isEnabled());
        assertTrue(again.vibrateCheckbox.isChecked());
    }
}
