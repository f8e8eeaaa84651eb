/*
 * Tests ChannelOrderActivity, the list form of the column screen. The logged-in test uses a
 * product with class "201" and site "2" and isDisplayPrice true. It waits for four columns, taps
 * the fourth, and expects the event "1:3" and the screen to finish. The second test builds the
 * product only through setClassName and checks that the title bar is made from that class name.
 */
package com.ixrelor.agri.activity.news;

import static com.ixrelor.agri.ProductScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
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

/** The older list form of the column order screen (the old NewsActivity starts it with product, isDisplayPrice). */
@RunWith(RobolectricTestRunner.class)
public class ChannelOrderActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
    }

    @Test
    public void theServersColumnsAreListedAndATapPicksOne() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // Reusing the Listener from ChannelOrder2ActivityTest keeps the "type:position" format the
        // same, so both screens' events are compared the same way.
        ChannelOrder2ActivityTest.Listener listener = new ChannelOrder2ActivityTest.Listener();
        EventBus.getDefault().register(listener);
        Product product = new Product();
        product.setName("生猪");
        product.setClassId("201");
        product.setSiteId("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelOrderActivity.class)
                .putExtra("product", product).putExtra("isDisplayPrice", true);
        ChannelOrderActivity activity = Robolectric.buildActivity(ChannelOrderActivity.class, intent).setup().get();
        // This screen lists its columns in the ListView other_drag_list instead of a grid.
        ListView list = (ListView) activity.findViewById(R.id.other_drag_list);
        await(() -> list.getCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Column) list.getAdapter().getItem(i)).getName());
        }
        // With isDisplayPrice true, the expected list holds "价格" at index 1, between "全部" and the
        // server's columns.
        assertEquals(Arrays.asList("全部", "价格", "市场快讯", "养殖动态"), names);
        // Tapping index 3 posts type 1 with position 3, and the tap alone closes the screen.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(Arrays.asList("1:3"), listener.heard);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHeaderNamesTheProduct() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // As the old NewsActivity builds it from its product list.
        Product product = new Product();
        product.setSiteId("2");
        product.setClassId("201");
        // Only the class name is set, not the name, yet the title must still read "生猪" followed by
        // "栏目排序".
        product.setClassName("生猪");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelOrderActivity.class)
                .putExtra("product", product).putExtra("isDisplayPrice", true);
        ChannelOrderActivity activity = Robolectric.buildActivity(ChannelOrderActivity.class, intent).setup().get();
        assertEquals("生猪栏目排序", ((TextView) activity.findViewById(R.id.titleLabelTextView)).getText().toString());
    }
}
