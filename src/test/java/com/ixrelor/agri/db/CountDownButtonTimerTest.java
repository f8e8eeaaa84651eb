/*
 * Runs the verification-code countdown on the main looper of a plain activity, with the button as
 * its content. Starting the timer has to disable the button and show "60秒". Each second of idled
 * looper time has to take one second off the text. When the time is up, the button's original text
 * comes back and it is enabled again.
 */
package com.ixrelor.agri.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The "get code" button of the phone screens: 60 s of "N秒", disabled, then back as it was. */
@RunWith(RobolectricTestRunner.class)
public class CountDownButtonTimerTest {

    @Test
    public void theButtonCountsDownDisabledAndComesBackAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        button.setText("获取验证码");
        activity.setContentView(button);

        // As ChangePhoneActivity, ChangePhoneDialog and BindPhoneDialog start it on a tap.
        new CountDownButtonTimer(60000L, 1000L, button, activity).start();
        // Idling runs the first tick, which is posted on start, so the text already reads the full
        // 60 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());
        assertEquals("60秒", button.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", button.getText().toString());
        // 58 more seconds after "59秒" leaves 59 − 58 = 1, and the button is still disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals("1秒", button.getText().toString());
        assertFalse(button.isEnabled());

        // The last second finishes the countdown, which restores the text that was there before
        // start() and enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }
}
