/*
 * Checks that IndexListActivity loads two index groups from the server. The first group holds two
 * entries, and the first entry's value field is 1023.5. Expanding the second group collapses the
 * first, so only one group is ever open.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.ixrelor.agri.list.HistoryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexListActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void theIndexGroupsOpenOneAtATime() {
        IndexListActivity activity = Robolectric.buildActivity(IndexListActivity.class).setup().get();
        Jobs.await(() -> activity.adapter.getGroupCount() == 2);
        ExpandableListView list = activity.indexListView;
        assertEquals("玉米价格指数", activity.adapter.getGroup(0));
        assertEquals(2, activity.adapter.getChildrenCount(0));
        assertEquals("1023.5", HistoryAdapter.field(activity.adapter.getChild(0, 0), "value"));

        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        // A group is clicked at its flat position. With group 0 expanded over its two children,
        // group 0 sits at 0, its children at 1 and 2, and group 1 at 3, not 1.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
    }
}
