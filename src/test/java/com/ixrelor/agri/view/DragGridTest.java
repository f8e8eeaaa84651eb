/*
 * Robolectric tests of drag reordering in ChannelOrder2Activity's DragGrid. setUp saves four
 * columns for class 101, site 1, opens the screen for a product with those ids, and registers the
 * test on EventBus to record each ChannelOrderChangedEvent as "type,position". The grid shows a
 * fixed 全部 cell ahead of the saved columns. touch() sends a synthetic event at a cell's centre and
 * then runs the main looper, and holdOn() waits past the long-press timeout so a cell is lifted.
 * The grid writes the order to the database only when the screen closes or a column is tapped, not
 * on release.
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
import com.ixrelor.agri.activity.news.ChannelOrder2Activity;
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

/** The column-order grid (ChannelOrder2Activity, opened from the news page): a long press lifts a column, moving carries it. */
@RunWith(RobolectricTestRunner.class)
public class DragGridTest {
    /**
     * A new helper per test instance; tearDown closes it.
     */
    private final NewsDbHelper db = new NewsDbHelper(RuntimeEnvironment.getApplication());
    private final List<String> events = new ArrayList<String>();
    private ChannelOrder2Activity activity;
    private DragGrid grid;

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
        // The class id and site id given here match the product below, so the screen loads these
        // four columns.
        db.saveColumns(Arrays.asList(column("101", "价格"), column("12", "政策"), column("11", "市场"),
                column("13", "行情")), "101", "1");
        Product product = new Product();
        product.setClassId("101");
        product.setSiteId("1");
        product.setName("玉米");
        // As ProductNewsFragment opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelOrder2Activity.class)
                .putExtra("product", product).putExtra("isDisplayPrice", false);
        activity = Robolectric.buildActivity(ChannelOrder2Activity.class, intent).setup().get();
        grid = (DragGrid) activity.findViewById(R.id.channelGridView);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        db.close();
    }

    /** The cells as shown: a lifted cell's place is "_". */
    private List<String> shown() {
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            cells.add(cell.getVisibility() == View.VISIBLE
                    ? ((TextView) cell.findViewById(R.id.channelGridText)).getText().toString() : "_");
        }
        return cells;
    }

    private List<String> saved() {
        List<String> names = new ArrayList<String>();
        for (Column column : db.getColumns("101", "1")) {
            names.add(column.getName());
        }
        return names;
    }

    private void touch(int action, int cell) {
        View view = grid.getChildAt(cell);
        // getLeft and getTop are relative to the grid, as dispatchTouchEvent expects, so the event
        // lands at the cell's centre; meta state 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        // Idling lets the work the grid posts in response run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void holdOn(int cell) {
        touch(MotionEvent.ACTION_DOWN, cell);
        // Idling 100 ms past the long-press timeout makes the posted long-press check fire and
        // lift the cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    @Test
    public void aLiftedColumnMovesWhereItIsCarriedAndTheOrderIsSavedOnClosing() {
        assertEquals(Arrays.asList("全部", "价格", "政策", "市场", "行情"), shown());
        // Lifting 市场 at cell 3 hides it and leaves a gap.
        holdOn(3);
        assertEquals(Arrays.asList("全部", "价格", "政策", "_", "行情"), shown());
        touch(MotionEvent.ACTION_MOVE, 1);
        // Carried over cell 1, the gap moves there and the columns between shift one place right.
        assertEquals(Arrays.asList("全部", "_", "价格", "政策", "行情"), shown());
        // Over "全部" it stays where it is: that cell is fixed.
        touch(MotionEvent.ACTION_MOVE, 0);
        assertEquals(Arrays.asList("全部", "_", "价格", "政策", "行情"), shown());
        // Carried over cell 4 and back to cell 2, then released there: 市场 ends up between 价格 and
        // 政策.
        touch(MotionEvent.ACTION_MOVE, 4);
        touch(MotionEvent.ACTION_MOVE, 2);
        touch(MotionEvent.ACTION_UP, 2);
        // One second lets the delayed work after the release finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("全部", "价格", "市场", "政策", "行情"), shown());
        // The release is no tap: the screen stays, nothing is reported yet.
        assertFalse(activity.isFinishing());
        assertTrue(events.isEmpty());

        // Closing saves the shown order without 全部 and reports once, with type 0 and position 0.
        activity.findViewById(R.id.closeImageView).performClick();
        assertEquals(Arrays.asList("价格", "市场", "政策", "行情"), saved());
        assertEquals(Arrays.asList("0,0"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allCannotBeLiftedAndAPlainTapOpensTheTappedColumn() {
        // A long press on 全部 lifts nothing, so moving over it changes nothing.
        holdOn(0);
        touch(MotionEvent.ACTION_MOVE, 0);
        assertEquals(Arrays.asList("全部", "价格", "政策", "市场", "行情"), shown());
        // Cancel ends that gesture before the tap below starts.
        touch(MotionEvent.ACTION_CANCEL, 0);

        // A tap on 政策: the order is saved and the page of 政策 is asked for.
        touch(MotionEvent.ACTION_DOWN, 2);
        touch(MotionEvent.ACTION_UP, 2);
        // The tap is handled once the pressed-state delay has passed, so the looper runs that
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
        // Type 1 carries the tapped position, counted with 全部 as 0, so 政策 is 2.
        assertEquals(Arrays.asList("1,2"), events);
        // The order is unchanged but is written on the tap.
        assertEquals(Arrays.asList("价格", "政策", "市场", "行情"), saved());
        assertTrue(activity.isFinishing());
    }
}
