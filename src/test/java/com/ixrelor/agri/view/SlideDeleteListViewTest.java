/*
 * Loads the cart layout's two SlideDeleteListView lists, tells each about the other and fills them
 * with three and two rows. It then sends synthetic touch sequences to check which rows show their
 * delete button. touch sends one event at a row's centre shifted by dx and drains the main looper;
 * swipe and tap build gestures from it. open reports the rows whose delete view is shown and fully
 * on screen. The test expects at most one open row across both lists, a tap elsewhere that closes
 * it without counting as a click, and a right swipe that closes it.
 */
package com.ixrelor.agri.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.ShoppingCatFormalAdapter;
import com.ixrelor.agri.adapter.ShoppingCatTrialAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cart's two lists (activity_shoppingcat, its row layouts and adapters, joined as
 * ShoppingCatActivity joins them): a swipe to the left shows a row's delete button.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideDeleteListViewTest {
    private SlideDeleteListView trial;
    private SlideDeleteListView formal;
    /**
     * Item clicks from both lists, recorded as "trial n" or "formal n" with the adapter position.
     */
    private final List<String> clicks = new ArrayList<String>();

    /**
     * Each item gets a distinct pid starting at 1 and identical price strings, so rows differ only
     * by id and name.
     */
    private static List<CartItem> items(String... names) {
        List<CartItem> items = new ArrayList<CartItem>();
        for (int i = 0; i < names.length; i++) {
            CartItem item = new CartItem();
            item.setPid(i + 1);
            item.setProductName(names[i]);
            item.setPrice("100");
            item.setAvePrice("100");
            items.add(item);
        }
        return items;
    }

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The lists come from the cart's layout, so the delete view and the row sizes are those
        // the adapters' row layouts define.
        activity.setContentView(R.layout.activity_shoppingcat);
        trial = (SlideDeleteListView) activity.findViewById(R.id.trialListView);
        formal = (SlideDeleteListView) activity.findViewById(R.id.formalListView);
        // Each list is handed the other. The second swipe shows the effect: opening a row in one
        // list closes the open row in the other.
        trial.setOtherListView(formal);
        formal.setOtherListView(trial);
        trial.setAdapter(new ShoppingCatTrialAdapter(activity, items("玉米", "小麦", "大豆")));
        formal.setAdapter(new ShoppingCatFormalAdapter(activity, items("生猪", "鸡蛋")));
        trial.setOnItemClickListener((parent, view, position, id) -> clicks.add("trial " + position));
        formal.setOnItemClickListener((parent, view, position, id) -> clicks.add("formal " + position));
        // The cart's answer shows both parts.
        activity.findViewById(R.id.trialLL).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.formalLL).setVisibility(View.VISIBLE);
        // Drains the pending layout so that getChildCount and the child positions are valid for
        // the helpers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Which rows show their whole delete button on the screen, as "list row". */
    private List<String> open() {
        List<String> open = new ArrayList<String>();
        for (SlideDeleteListView list : Arrays.asList(trial, formal)) {
            for (int row = 0; row < list.getChildCount(); row++) {
                View delete = list.getChildAt(row).findViewById(R.id.deleteTV);
                Rect seen = new Rect();
                // A button counts as open only when it is shown, has a visible rectangle, and that
                // rectangle is as wide as the view, so a button partly slid into view is not
                // counted. A zero-width view is excluded outright.
                if (delete.isShown() && delete.getGlobalVisibleRect(seen) && seen.width() == delete.getWidth()
                        && delete.getWidth() > 0) {
                    open.add((list == trial ? "trial " : "formal ") + row);
                }
            }
        }
        return open;
    }

    /**
     * getLeft and getTop are relative to the list, so the event lands at the row's centre in the
     * list's own coordinates, shifted horizontally by dx. The event is recycled after dispatch,
     * and the looper is drained so posted work runs before the next event.
     */
    private static void touch(SlideDeleteListView list, int action, int row, float dx) {
        View view = list.getChildAt(row);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                view.getLeft() + view.getWidth() / 2f + dx, view.getTop() + view.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(SlideDeleteListView list, int row, float dx) {
        // With dx -150, the finger goes down at the centre, moves 75 then 150 pixels left and
        // lifts at the final point.
        touch(list, MotionEvent.ACTION_DOWN, row, 0);
        touch(list, MotionEvent.ACTION_MOVE, row, dx / 2);
        touch(list, MotionEvent.ACTION_MOVE, row, dx);
        touch(list, MotionEvent.ACTION_UP, row, dx);
    }

    private static void tap(SlideDeleteListView list, int row) {
        touch(list, MotionEvent.ACTION_DOWN, row, 0);
        touch(list, MotionEvent.ACTION_UP, row, 0);
        // ListView delivers the item click only after the pressed-state duration has passed, so
        // the clock is advanced past it plus 50 ms. Without this the click would not yet be in
        // clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
    }

    @Test
    public void aSwipeLeftShowsOneRowsDeleteButtonAtATimeAcrossBothLists() {
        // Every row of the cart is shown, none with its button.
        assertEquals(3, trial.getChildCount());
        // All five rows created in setUp are laid out, three in trial and two in formal.
        assertEquals(2, formal.getChildCount());
        assertEquals(Arrays.asList(), open());

        swipe(trial, 1, -150);
        assertEquals(Arrays.asList("trial 1"), open());
        swipe(formal, 0, -150);
        // Opening a formal row closes the trial one, so only the newest shows in open.
        assertEquals(Arrays.asList("formal 0"), open());
        // The swipes were no taps.
        assertEquals(Arrays.asList(), clicks);

        // A tap on another row only closes the open one; the next tap is a tap.
        tap(formal, 1);
        assertEquals(Arrays.asList(), open());
        assertEquals(Arrays.asList(), clicks);
        tap(formal, 1);
        // The second tap on the same row reaches the item click listener with position 1.
        assertEquals(Arrays.asList("formal 1"), clicks);

        // A swipe to the right puts the button away again.
        swipe(trial, 2, -150);
        assertEquals(Arrays.asList("trial 2"), open());
        // A swipe of +150 on the same row hides its button again.
        swipe(trial, 2, 150);
        assertEquals(Arrays.asList(), open());
    }
}
