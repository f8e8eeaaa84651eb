/*
 * Robolectric tests of drag reordering in ChannelOrderActivity's DragListView, with the same four
 * saved columns, EventBus recording and synthetic touches as DragGridTest. Rows are lifted by a
 * long press, and a fixed 全部 row stays first. Unlike the grid, the list writes the new order to
 * the database when a row is released, and a release posts no event. A row put back where it was
 * writes nothing.
 */
package com.ixrelor.agri.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.ChannelOrderActivity;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.event.ChannelOrderChangedEvent;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.Product;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The column-order list (ChannelOrderActivity, opened from the old news page): a long press lifts a row, moving carries it. */
@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {
    /**
     * A new helper per test instance; tearDown closes it.
     */
    private final NewsDbHelper db = new NewsDbHelper(RuntimeEnvironment.getApplication());
    private final List<String> events = new ArrayList<String>();
    private ChannelOrderActivity activity;
    private DragListView list;

    /**
     * EventBus of this package finds subscriber methods by the name onEvent, so it must stay
     * public and keep this name.
     */
    public void onEvent(ChannelOrderChangedEvent event) {
        events.add(event.type + "," + event.position);
    }

    private static Column column(String id, String name) {
        Column column = new Column();
        column.setId(id);
        column.setName(name);
        return column;
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        // The class id and site id given here match the product below, so the list loads these
        // four columns.
        db.saveColumns(Arrays.asList(column("101", "价格"), column("12", "政策"), column("11", "市场"),
                column("13", "行情")), "101", "1");
        Product product = new Product();
        product.setClassId("101");
        product.setSiteId("1");
        product.setName("玉米");
        // As NewsActivity opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelOrderActivity.class)
                .putExtra("product", product).putExtra("isDisplayPrice", product.isDisplayPrice());
        activity = Robolectric.buildActivity(ChannelOrderActivity.class, intent).setup().get();
        list = (DragListView) activity.findViewById(R.id.other_drag_list);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        db.close();
    }

    /** The rows as shown: a lifted row's place is "_". */
    private List<String> shown() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.drag_list_item_text);
            // Only the row's text is hidden while it is lifted, so its visibility is what shows
            // the gap.
            rows.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "_");
        }
        return rows;
    }

    private List<String> saved() {
        List<String> names = new ArrayList<String>();
        for (Column column : db.getColumns("101", "1")) {
            names.add(column.getName());
        }
        return names;
    }

    private void touch(int action, int row) {
        View view = list.getChildAt(row);
        // Row coordinates are relative to the list, as dispatchTouchEvent expects, so the event
        // lands at the row's centre.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        // Idling lets the work the list posts in response run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void holdOn(int row) {
        touch(MotionEvent.ACTION_DOWN, row);
        // Idling 100 ms past the long-press timeout makes the posted long-press check fire and
        // lift the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    @Test
    public void aLiftedRowMovesWhereItIsCarriedAndTheNewOrderIsSavedOnRelease() {
        assertEquals(Arrays.asList("全部", "价格", "政策", "市场", "行情"), shown());
        holdOn(3);
        // Lifting 市场 at row 3 hides its text and leaves a gap.
        assertEquals(Arrays.asList("全部", "价格", "政策", "_", "行情"), shown());
        touch(MotionEvent.ACTION_MOVE, 1);
        // Carried over row 1, the gap moves there and the rows between shift down.
        assertEquals(Arrays.asList("全部", "_", "价格", "政策", "行情"), shown());
        // Over "全部" it stays where it is: that row is fixed.
        touch(MotionEvent.ACTION_MOVE, 0);
        assertEquals(Arrays.asList("全部", "_", "价格", "政策", "行情"), shown());
        // Nothing is saved while the row is carried.
        assertEquals(Arrays.asList("价格", "政策", "市场", "行情"), saved());

        // Released at row 1, 市场 becomes the first column after 全部 and the new order is written at
        // once.
        touch(MotionEvent.ACTION_UP, 1);
        // One second lets the delayed work after the release finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("全部", "市场", "价格", "政策", "行情"), shown());
        assertEquals(Arrays.asList("市场", "价格", "政策", "行情"), saved());
        // The release is no tap: the screen stays.
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRowPutBackWhereItWasSavesNothingAndAllStaysFirst() {
        // Clearing the saved columns first makes any write visible; the rows on screen were loaded
        // in setUp and stay.
        db.deleteColumns("101", "1");
        holdOn(2);
        // Moved to row 3 and back to row 2, 政策 is dropped where it started, so nothing is written.
        touch(MotionEvent.ACTION_MOVE, 3);
        touch(MotionEvent.ACTION_MOVE, 2);
        touch(MotionEvent.ACTION_UP, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("全部", "价格", "政策", "市场", "行情"), shown());
        assertTrue(saved().isEmpty());

        // A long press on 全部 lifts nothing, so moving and cancelling over row 2 change neither the
        // screen nor the database.
        holdOn(0);
        touch(MotionEvent.ACTION_MOVE, 2);
        touch(MotionEvent.ACTION_CANCEL, 2);
        assertEquals(Arrays.asList("全部", "价格", "政策", "市场", "行情"), shown());
        assertTrue(saved().isEmpty());
    }
}
