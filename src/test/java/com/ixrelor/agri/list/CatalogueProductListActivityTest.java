/*
 * Starts CatalogueProductListActivity for 小麦 (class 102) and checks its channel tabs and
 * per-channel news pages. pageListsA holds one list per channel. Only channels that have been
 * selected get filled, so the unselected middle channel stays empty.
 */
package com.ixrelor.agri.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueProductListActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void aCatalogueProductsChannelsShowTheirNews() {
        Intent intent = new Intent().putExtra("siteId", "5").putExtra("name", "小麦").putExtra("classid", "102");
        CatalogueProductListActivity activity = Robolectric.buildActivity(CatalogueProductListActivity.class, intent).setup().get();
        assertEquals("小麦", ((TextView) activity.findViewById(R.id.top_product_txt)).getText().toString());
        // tabList is non-null once the channels have arrived; the first channel's page then holds
        // 2 news items.
        Jobs.await(() -> activity.tabList != null && ((List) activity.pageListsA.get(0)).size() == 2);
        assertEquals(3, activity.tabGroup.getChildCount());
        assertEquals("小麦市场行情：产区收购价稳中有升(1)", HistoryAdapter.title(((List) activity.pageListsA.get(0)).get(0)));

        ((RadioButton) activity.tabGroup.getChildAt(2)).setChecked(true);
        Jobs.await(() -> ((List) activity.pageListsA.get(2)).size() == 2);
        assertEquals("小麦分析预测：后市价格仍有支撑(1)", HistoryAdapter.title(((List) activity.pageListsA.get(2)).get(0)));
        // The second channel was never selected, so its list stays empty.
        assertTrue(((List) activity.pageListsA.get(1)).isEmpty());
    }
}
