/*
 * Checks GuideOneActivity's pager: tapping the button on its last page stores GUIDE_TWO_KEY in
 * GUIDE_PRIVATE_DATA, starts MainActivity and finishes, while back finishes with the flag unset
 * and nothing started. setUp builds a fresh activity for each test, and seen reads the flag.
 */
package com.ixrelor.agri.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three-page intro that the launcher shows on the first run. */
@RunWith(RobolectricTestRunner.class)
public class GuideOneActivityTest {
    private Context context;
    private GuideOneActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Built anew for each test, so one test's flag write or finish does not leak into the
        // other's activity.
        activity = Robolectric.buildActivity(GuideOneActivity.class).setup().get();
    }

    private boolean seen() {
        // Defaults to false, so a key that was never written counts as not seen.
        return PrefsUtil.getBoolean(context, "GUIDE_PRIVATE_DATA", "GUIDE_TWO_KEY", false);
    }

    @Test
    public void theLastPagesButtonRemembersTheGuideAndOpensTheApp() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guidePagers);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages the adapter count asserts.
        pager.setCurrentItem(2);
        // GuideScreensTest.button returns the first Button found depth-first under the pager.
        GuideScreensTest.button(pager).performClick();
        assertTrue(seen());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesWithoutRememberingIt() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertFalse(seen());
        // Null means back started no activity, MainActivity included.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
