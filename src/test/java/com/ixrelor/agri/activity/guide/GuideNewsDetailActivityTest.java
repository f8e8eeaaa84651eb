package com.ixrelor.agri.activity.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reminder guide over an article, as DetailActivity shows it with the article's title. */
@RunWith(RobolectricTestRunner.class)
public class GuideNewsDetailActivityTest {

    private static Activity start() {
        return Robolectric.buildActivity(GuideNewsDetailActivity.class,
                new Intent().putExtra("title", "东北玉米收购价（第22期）")).setup().get();
    }

    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean seen() {
        Context context = RuntimeEnvironment.getApplication();
        return PrefsUtil.getBoolean(context, "GUIDE_PRIVATE_DATA", "GUIDE_NEWSDETAIL_KEY", false);
    }

    @Test
    public void backClosesItToShowAgainAndItsButtonClosesItForGood() {
        Activity activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertFalse(seen());

        activity = start();
        button(activity.getWindow().getDecorView()).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(seen());
    }
}
