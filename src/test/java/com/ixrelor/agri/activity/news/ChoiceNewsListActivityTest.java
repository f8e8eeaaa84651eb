/*
 * Opens ChoiceNewsListActivity for a logged-in user and moves the main looper forward so the
 * screen's first refresh runs. With a network, three items load and tapping one starts
 * DetailActivity with that item's newsKey, type and title. With no active network, the error
 * container shows its message and no items load.
 */
package com.ixrelor.agri.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChoiceNewsListActivityTest {

    @Before
    public void setUp() {
        // The server object is not kept; only the call is needed.
        Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /** The screen, once its delayed first refresh has started. */
    private static ChoiceNewsListActivity open() {
        ChoiceNewsListActivity activity = Robolectric.buildActivity(ChoiceNewsListActivity.class).setup().get();
        // Robolectric's main looper runs posted tasks only when told to. idleFor moves its clock
        // forward 500 ms, so tasks due within that time run, and a longer delay in the screen
        // would not run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void theLatestActivitiesShowAndOpen() {
        ChoiceNewsListActivity activity = open();
        // newsItems, newsAdapter and newsListView are read as fields of the activity, so they must
        // stay visible to this package.
        Jobs.await(() -> activity.newsItems.size() == 3);
        assertEquals("2024玉米产业大会报名开启", activity.newsItems.get(0).getTitle());
        assertEquals("白糖期货知识有奖问答", activity.newsItems.get(2).getTitle());
        assertEquals(3, activity.newsAdapter.getCount());

        // A null view with position 1 picks the second item; it must open with newsKey "8002" and
        // type "1".
        activity.newsListView.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8002", detail.getStringExtra("newsKey"));
        assertEquals("1", detail.getStringExtra("type"));
        assertEquals("生猪养殖技术线上讲座", detail.getStringExtra("title"));
    }

    @Test
    public void offlineTheNoNetworkLayoutShows() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network info is what puts the screen into its offline state before it
        // opens.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ChoiceNewsListActivity activity = open();
        View error = activity.findViewById(R.id.errorContainer);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("没有连接网络", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
        assertEquals(0, activity.newsItems.size());
    }
}
