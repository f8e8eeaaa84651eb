/*
 * Exercises FavChannelActivity for the account "agri". The server's favourite channel list shows
 * as one row. Tapping the row opens FavChannelListActivity with that channel's extras. With the
 * delete box checked, the same tap removes the favourite both from the list and from the server's
 * stored state.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.list.FavChannelListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FavChannelActivityTest {
    private StandInServer server;
    private FavChannelActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        server = Jobs.server();
        // The account is written to USER_INFO before the activity is built, so the screen starts
        // already logged in as "agri".
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0).edit().putString("userAccount", "agri").commit();
        activity = Robolectric.buildActivity(FavChannelActivity.class, new Intent().putExtra("name", "栏目收藏")).setup().get();
        // The rows come from the server's answer. The row views are read only once the list holds
        // exactly one item.
        Jobs.await(() -> activity.items.size() == 1);
        list = (ListView) activity.findViewById(R.id.info_list);
    }

    @Test
    public void aFavouriteChannelOpensItsNews() {
        assertEquals("市场行情", ((TextView) list.getChildAt(0).findViewById(R.id.textRowTitle)).getText().toString());
        assertEquals("玉米", ((TextView) list.getChildAt(0).findViewById(R.id.textRowDetail)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavChannelListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("玉米", next.getStringExtra("product"));
        assertEquals("市场行情", next.getStringExtra("className"));
        // classid travels as a string but productid as an int. Reading classid with getIntExtra,
        // or productid with getStringExtra, would yield the default instead.
        assertEquals("1011", next.getStringExtra("classid"));
        assertEquals(101, next.getIntExtra("productid", 0));
    }

    @Test
    public void aChosenChannelIsRemoved() {
        // Checking deleteCheckBox before the tap turns the tap from opening the channel into
        // removing it.
        activity.deleteCheckBox.setChecked(true);
        list.performItemClick(null, 0, 0);
        activity.deleteCheckBox.setChecked(false);
        Jobs.await(() -> activity.items.isEmpty());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // Removal is proven in the server's stored state for "agri", not just on screen: its
        // old.favChannels entry becomes an empty list.
        assertEquals("[]", server.userNamed("agri").state.get("old.favChannels").toString());
    }
}
