/*
 * Tests GoodNewsActivity without a login. open() builds the screen, moves the main looper 200 ms
 * forward, and waits until titles() returns any rows; titles() flattens the expandable list
 * through Jobs.titlesByDay. The first test checks 20 rows grouped under day labels and 24 rows
 * after scrolling to the end. The second taps the first child, expects DetailActivity with type
 * "1", and checks that NewsDbHelper stored the item's site id and column id separately.
 */
package com.ixrelor.agri.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.model.NewsItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 精选资讯 (GoodNewsActivity), as the discovery page opens it: the free news grouped by day. */
@RunWith(RobolectricTestRunner.class)
public class GoodNewsActivityTest {

    private GoodNewsActivity activity;

    @Before
    public void setUp() {
        Jobs.server();
    }

    private ExpandableListView list() {
        return (ExpandableListView) activity.findViewById(R.id.readTraceExpandableListView);
    }

    private List<String> titles() {
        return Jobs.titlesByDay(list());
    }

    private void open() {
        activity = Robolectric.buildActivity(GoodNewsActivity.class).setup().get();
        // The list refreshes itself a moment after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The first page comes from the server, so the test waits until at least one title is
        // listed.
        Jobs.await(() -> titles().size() > 0);
    }

    @Test
    public void theFreeNewsAreListedByDayAndMoreLoadAtTheEnd() {
        open();
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        assertEquals(20, titles().size());
        // Group 0 is labelled "12月15日" and holds four children; the label "12月11日" is expected at
        // group index 4.
        assertEquals("12月15日", adapter.getGroup(0));
        assertEquals(4, adapter.getChildrenCount(0));
        assertEquals("行情参考第23期：玉米市场日评", titles().get(0));
        assertEquals("12月11日", adapter.getGroup(4));

        Jobs.scrollToEnd(list());
        // Scrolling to the end loads four more rows, taking the count from 20 to 24.
        Jobs.await(() -> titles().size() == 24);
        assertEquals("小麦最低收购价政策解读", titles().get(7));
        // Index 23 is the last of the 24 rows.
        assertEquals("行情参考第1期：小麦市场日评", titles().get(23));
    }

    @Test
    public void aNewsOpensAsAFreeArticle() {
        open();
        ExpandableListView list = list();
        // In the flat list, position 0 is the "12月15日" group header, so position 1 is that group's
        // first child, the same title as titles().get(0).
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("type"));
        assertEquals("20001", article.getStringExtra("newsKey"));
        assertEquals("行情参考第23期：玉米市场日评", article.getStringExtra("title"));
        // The stored row keeps the site and the column apart.
        NewsItem stored = new NewsDbHelper(activity).queryNews(null, "1", null, null).get(0);
        assertEquals(1, stored.getSiteId());
        assertEquals(12193, stored.getSccid());
    }
}
