/*
 * Tests SimpleChannelOrderActivity, which shows the product name as its title and the channel
 * names it is given in a grid, and reports the picked cell over the default EventBus before
 * finishing. The test registers ChannelOrder2ActivityTest.Listener, which keeps each heard event
 * as a string. It then opens the screen twice: once to pick a cell, and once to close it without
 * picking.
 */
package com.ixrelor.agri.activity.news;

import static com.ixrelor.agri.ProductScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

/** The column picker of OrderNewsActivity (extras product and the tab names as channels). */
@RunWith(RobolectricTestRunner.class)
public class SimpleChannelOrderActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Builds product 201 and three channel names, in the order the grid must show them.
     */
    private SimpleChannelOrderActivity open() {
        Product product = new Product();
        product.setName("生猪");
        product.setClassId("201");
        product.setSiteId("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleChannelOrderActivity.class)
                .putExtra("product", product)
                .putStringArrayListExtra("channels", new ArrayList<>(Arrays.asList("全部", "市场快讯", "养殖动态")));
        return Robolectric.buildActivity(SimpleChannelOrderActivity.class, intent).setup().get();
    }

    @Test
    public void theTabsAreOfferedAndTheOnePickedIsReported() {
        ChannelOrder2ActivityTest.Listener listener = new ChannelOrder2ActivityTest.Listener();
        // The listener is registered before the activity is built, so no event posted during setup
        // is missed.
        EventBus.getDefault().register(listener);
        SimpleChannelOrderActivity activity = open();
        assertEquals("生猪", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        GridView grid = (GridView) activity.findViewById(R.id.channelGridView);
        // Runs pending work so the grid has laid out its children before cells reads them;
        // getChildCount counts only cells the grid has created.
        Jobs.settle();
        assertEquals(Arrays.asList("全部", "市场快讯", "养殖动态"), cells(grid));
        // Clicking position 2 (养殖动态) is heard as "1:2", whose second number is the clicked
        // position.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(Arrays.asList("1:2"), listener.heard);
        assertTrue(activity.isFinishing());

        // A second instance closed with the close icon finishes without posting, so heard still
        // holds only the earlier event.
        activity = open();
        activity.findViewById(R.id.closeImageView).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("1:2"), listener.heard);
    }

    /** The names the grid's cells show. */
    private static java.util.List<String> cells(GridView grid) {
        // Reads the channelGridText of each child, so only cells that are laid out are listed.
        java.util.List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.channelGridText)).getText().toString());
        }
        return names;
    }
}
