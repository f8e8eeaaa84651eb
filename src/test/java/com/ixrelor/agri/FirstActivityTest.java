package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrelor.agri.activity.guide.GuideOneActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's choice: the guide on the first run, the main screen once the guide was seen. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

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
        PrefsUtil.putBoolean(context, "GUIDE_PRIVATE_DATA", "GUIDE_TWO_KEY", true);
        assertEquals(MainActivity.class.getName(), launch());
    }
}
