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

/** The one-time guides over the news list, an article and the search: back shows them again, their button never. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

    /** The first button under view, the guide's close button. */
    static Button button(View view) {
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

    /** Back closes the guide and leaves it unseen (key false); its button closes it and marks it seen. */
    private static void backClosesItToShowAgainAndItsButtonClosesItForGood(Class<? extends Activity> guide,
            Intent intent, String key) {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(guide, intent).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertFalse(PrefsUtil.getBoolean(context, "GUIDE_PRIVATE_DATA", key, false));

        activity = Robolectric.buildActivity(guide, intent).setup().get();
        button(activity.getWindow().getDecorView()).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(PrefsUtil.getBoolean(context, "GUIDE_PRIVATE_DATA", key, false));
    }

    /** The news list's push guide, as the news tab shows it the first time. */
    @Test
    public void theNewsListGuide() {
        backClosesItToShowAgainAndItsButtonClosesItForGood(GuideNewsActivity.class, new Intent(), "GUIDE_NEWSLIST_KEY");
    }

    /** The reminder guide over an article, as DetailActivity shows it with the article's title. */
    @Test
    public void theArticleGuide() {
        backClosesItToShowAgainAndItsButtonClosesItForGood(GuideNewsDetailActivity.class,
                new Intent().putExtra("title", "东北玉米收购价（第22期）"), "GUIDE_NEWSDETAIL_KEY");
    }

    /** The search guide (nothing in the app shows it yet). */
    @Test
    public void theSearchGuide() {
        backClosesItToShowAgainAndItsButtonClosesItForGood(GuideSearchActivity.class, new Intent(), "GUIDE_SEARCH_KEY");
    }
}
