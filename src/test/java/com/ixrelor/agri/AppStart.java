/*
 * Starts the server first, so the opened screen's requests get answers. It then builds
 * FirstActivity from a launcher intent and rebuilds the first activity it started. It lets the
 * main looper run for about two seconds and writes the screen's visible text to standard output.
 */
package com.ixrelor.agri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The app's start command (README), not a test: launches FirstActivity as the launcher does, with
 * the stand-in server up, follows it to the screen it opens and prints the texts that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        // Robolectric only records this start. The screen is built here from the recorded class
        // name with that same intent, so its extras are kept.
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // 40 rounds of a 50 ms sleep plus a main-looper idle give background answers about two
        // seconds to post their results and run them on the main thread. Anything slower is
        // printed as the screen stood at that moment.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first. An invisible or gone view is skipped along with its whole
     * subtree, and empty TextViews print nothing. Buttons are TextViews, so their labels print
     * too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
