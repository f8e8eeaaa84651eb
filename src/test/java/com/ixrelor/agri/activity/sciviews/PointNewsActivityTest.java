/*
 * Checks that the latest-activities screen shows its title bar titled 最新活动 ("latest activities"),
 * and that the bar's left arrow closes the activity.
 */
package com.ixrelor.agri.activity.sciviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrelor.agri.R;
import com.ixrelor.agri.view.CustomTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointNewsActivityTest {
    @Test
    public void theScreenShowsItsTitleAndItsBackArrowClosesIt() {
        PointNewsActivity activity = Robolectric.buildActivity(PointNewsActivity.class).setup().get();
        CustomTitleBar titleBar = (CustomTitleBar) activity.findViewById(R.id.titleBar);
        assertTrue(titleBar.isShown());
        assertEquals("最新活动", titleBar.getTitleTextView());
        // leftImageView is the back arrow in the title bar; tapping it finishes the activity, so
        // isFinishing becomes true.
        titleBar.findViewById(R.id.leftImageView).performClick();
        assertTrue(activity.isFinishing());
    }
}
