/*
 * Checks that NotificationDetailsActivity turns a push notification's extras into an
 * InfoDetailActivity start marked as from a push, and finishes at once.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationDetailsActivityTest {

    @Test
    public void aPushOpensItsArticleAsFromAPush() {
        Intent push = new Intent().putExtra("NOTIFICATION_TITLE", "玉米临储拍卖今日开始").putExtra("NOTIFICATION_MESSAGE", "点击查看")
                .putExtra("NOTIFICATION_ID", 101104).putExtra("NOTIFICATION_TIMESTAMP", 0L);
        NotificationDetailsActivity activity = Robolectric.buildActivity(NotificationDetailsActivity.class, push).setup().get();
        // The screen finishes during setup itself, so there is nothing to wait for.
        assertTrue(activity.isFinishing());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101104", detail.getStringExtra("id"));
        assertEquals("玉米临储拍卖今日开始", detail.getStringExtra("title"));
        assertTrue(detail.getBooleanExtra("isfrompush", false));
        // The expected text formats epoch 0 with the same pattern in the default time zone, so the
        // check holds in whatever zone the tests run.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(0)),
                detail.getStringExtra("dt"));
    }
}
