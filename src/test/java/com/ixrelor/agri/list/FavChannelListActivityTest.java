/*
 * Opens FavChannelListActivity for one product channel, 玉米 / 市场行情 (class 1011, product 101). The
 * test loads a first page of 20 items, taps the next-page footer for 5 more, then clicks the 25th
 * item to start InfoDetailActivity. activity.items holds every loaded item in order across pages.
 */
package com.ixrelor.agri.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixrelor.agri.InfoDetailActivity;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavChannelListActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void theChannelsNewsArePagedAndOpen() {
        Intent intent = new Intent().putExtra("product", "玉米").putExtra("className", "市场行情")
                .putExtra("classid", "1011").putExtra("productid", 101);
        FavChannelListActivity activity = Robolectric.buildActivity(FavChannelListActivity.class, intent).setup().get();
        // The title joins the product and class names with a slash.
        assertEquals("玉米/市场行情", ((TextView) activity.findViewById(R.id.title_composite)).getText().toString());
        Jobs.await(() -> activity.items.size() == 20);
        activity.findViewById(R.id.next_page_refresh_text).performClick();
        Jobs.await(() -> activity.items.size() == 25);
        assertEquals("玉米市场行情：主产区行情小幅回落(25)", HistoryAdapter.title(activity.items.get(24)));

        // The click position adds the header count so that it lands on item index 24, the 25th
        // loaded item.
        activity.listView.performItemClick(null, activity.listView.getHeaderViewsCount() + 24, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The id extra belongs to that 25th item.
        assertEquals("101125", detail.getStringExtra("id"));
    }
}
