/*
 * Tests ChannelOrder2Activity under Robolectric. In the logged-in test, the grid loads four
 * columns and the user drags one. Leaving by the back key posts one ChannelOrderChangedEvent and
 * writes the new order to NewsDbHelper under class "101" and site "1". Reopening shows that stored
 * order at once, and a cell tap posts a second event. In the logged-out test, the grid stays empty
 * and nothing is stored. The helpers cells() and stored() turn the adapter and the database into
 * name lists, so both can be compared with plain list literals.
 */
package com.ixrelor.agri.activity.news;

import static com.ixrelor.agri.ProductScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.event.ChannelOrderChangedEvent;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

/** The column order screen of ProductNewsFragment and NewsSubscribeActivity (extras product, isDisplayPrice false). */
@RunWith(RobolectricTestRunner.class)
public class ChannelOrder2ActivityTest {
    private StandInServer server;
    private ChannelOrder2Activity activity;

    /** What the product screens hear from it. */
    public static class Listener {
        /**
         * Each event is kept as "type:position", in the order it arrives, so a test can compare
         * the whole sequence with one list; for example, type 1 at position 2 becomes "1:2".
         */
        public final List<String> heard = new ArrayList<>();

        /**
         * The de.greenrobot EventBus finds this subscriber by the method name onEvent and its
         * parameter type, so the name and the public access must stay as they are.
         */
        public void onEvent(ChannelOrderChangedEvent event) {
            heard.add(event.type + ":" + event.position);
        }
    }

    @Before
    public void setUp() {
        server = Jobs.server();
    }

    private void open() {
        Product product = new Product();
        product.setName("玉米");
        product.setClassId("101");
        product.setSiteId("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelOrder2Activity.class)
                .putExtra("product", product).putExtra("isDisplayPrice", false);
        // setup() takes the activity through create, start and resume, so the grid exists when the
        // test reads it.
        activity = Robolectric.buildActivity(ChannelOrder2Activity.class, intent).setup().get();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.channelGridView);
    }

    private List<String> cells() {
        List<String> names = new ArrayList<>();
        // The loop looks up the grid and its adapter again on each pass, so it always reads the
        // activity that open() built last.
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            names.add(((Column) grid().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        // The class id "101" and site id "1" must match the product built in open(); if one is
        // changed, the other must change too.
        for (Column column : new NewsDbHelper(RuntimeEnvironment.getApplication()).getColumns("101", "1")) {
            names.add(column.getName());
        }
        return names;
    }

    @Test
    public void theServersColumnsAreOrderedByHandAndTheOrderIsKept() {
        Jobs.login(RuntimeEnvironment.getApplication());
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        open();
        // The columns come from the server, so the count is awaited before the order is checked.
        await(() -> grid().getCount() == 4);
        assertEquals(Arrays.asList("全部", "市场快讯", "产区动态", "期货分析"), cells());
        // The drag moves the cell at index 3 to index 1, and the cells in between shift right:
        // [全部, 市场快讯, 产区动态, 期货分析] becomes [全部, 期货分析, 市场快讯, 产区动态].
        drag(grid(), 3, 1);
        assertEquals(Arrays.asList("全部", "期货分析", "市场快讯", "产区动态"), cells());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // Leaving after a drag posts exactly one event, type 0 at position 0.
        assertEquals(Arrays.asList("0:0"), listener.heard);
        // The stored list has no "全部" cell, although the grid shows it first.
        assertEquals(Arrays.asList("期货分析", "市场快讯", "产区动态"), stored());

        open();
        // There is no await here: the reordered cells must already be in the grid right after
        // setup.
        assertEquals(Arrays.asList("全部", "期货分析", "市场快讯", "产区动态"), cells());
        // Tapping position 2 (id 2) adds the event "1:2" after the earlier "0:0".
        grid().performItemClick(grid().getChildAt(2), 2, 2);
        assertEquals(Arrays.asList("0:0", "1:2"), listener.heard);
    }

    @Test
    public void loggedOutNothingIsAskedAndTheGridStaysEmpty() {
        // There is no Jobs.login call, so this screen opens for a guest.
        open();
        Jobs.settle();
        assertEquals(0, grid().getCount());
        activity.findViewById(R.id.closeImageView).performClick();
        assertTrue(stored().isEmpty());
    }
}
