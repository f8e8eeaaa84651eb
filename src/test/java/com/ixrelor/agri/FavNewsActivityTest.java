/*
 * Tests FavNewsActivity. Logged in as "agri", it lists three favourite articles from the server
 * and opens one in InfoDetailActivity, flagged as coming from the favourites. It also removes the
 * rows picked between two clicks of the delete box. With no account stored, it reports through a
 * toast that there are no favourites.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.ixrelor.agri.list.HistoryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FavNewsActivityTest {
    private StandInServer server;
    private SharedPreferences userInfo;

    @Before
    public void setUp() {
        server = Jobs.server();
        userInfo = RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0);
    }

    /**
     * USER_INFO has to be written before this call for the screen to start logged in; the
     * empty-list case writes nothing.
     */
    private FavNewsActivity open() {
        Intent intent = new Intent().putExtra("name", "信息收藏");
        return Robolectric.buildActivity(FavNewsActivity.class, intent).setup().get();
    }

    @Test
    public void theFavouriteNewsShowOpenAndAreRemoved() {
        userInfo.edit().putString("userAccount", "agri").commit();
        FavNewsActivity activity = open();
        Jobs.await(() -> activity.items.size() == 3);
        ListView list = (ListView) activity.findViewById(R.id.info_list);
        assertEquals("玉米市场行情：产区收购价稳中有升(1)", HistoryAdapter.title(list.getItemAtPosition(0)));
        assertEquals("生猪市场行情：产区收购价稳中有升(1)", HistoryAdapter.title(list.getItemAtPosition(2)));

        // Outside delete mode, a tap opens the article. Position 1 is article 101102, passed as a
        // string id with from_fav set to true.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101102", detail.getStringExtra("id"));
        assertTrue(detail.getBooleanExtra("from_fav", false));

        // The first click on the box turns on delete mode, so the next taps mark rows 0 and 2
        // instead of opening them. The second click removes both rows, leaving only 101102 on
        // screen and in the server's old.favNews.
        activity.deleteCheckBox.performClick();
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        activity.deleteCheckBox.performClick();
        Jobs.await(() -> activity.items.size() == 1);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("[101102]", server.userNamed("agri").state.get("old.favNews").toString());
    }

    @Test
    public void withoutFavouritesTheScreenSaysSo() {
        // No userAccount is stored in this test. The toast is the only sign of the empty result,
        // so the test waits for that exact text before checking that the list stayed empty.
        FavNewsActivity activity = open();
        Jobs.await(() -> "您还没有收藏的资讯".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, activity.items.size());
    }
}
