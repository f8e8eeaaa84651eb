/*
 * Tests the points screen against the server from Jobs.server(), after Jobs.login: its score view,
 * its history list and its exchange-record list. open builds the activity from an intent and
 * advances the main looper. It then hands Jobs.await a condition: the score is filled and either
 * the history has rows or the error view is shown. The helpers count rows without header and
 * footer views and read a row's text fields, returning null for hidden ones. Other tests cover
 * paging, tapping load-more during the first load, signing in from MainActivity's account page, a
 * user with no data, and a login made elsewhere.
 */
package com.meltalia.integral.mymodule.app2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeObjectResultActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IntegralNewMainActivityTest {

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        void startScroll(int startX, int startY, int dx, int dy, int duration);

        @Direct
        int getCurrY();
    }

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        // The server is kept so tests can add users or log in again. context is the Robolectric
        // application, which later tests write preferences into and cast to InitApp.
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
    }

    /** The points screen as the account page opens it, with its score and first history page shown. */
    private static IntegralNewMainActivity open(Intent intent) {
        // setup drives the activity through create, start and resume, and the 200 ms idle runs
        // work scheduled within that time. The wait also accepts the error view, so this helper
        // returns for a user with no history too.
        IntegralNewMainActivity points = Robolectric.buildActivity(IntegralNewMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Jobs.await(() -> score(points).length() > 0 && (count(history(points)) > 0
                || points.findViewById(R.id.errorContainer).isShown()));
        return points;
    }

    private static String score(IntegralNewMainActivity points) {
        return ((TextView) points.findViewById(R.id.scoreTextView)).getText().toString();
    }

    private static ListView history(IntegralNewMainActivity points) {
        return (ListView) points.findViewById(R.id.newsListView);
    }

    private static ListView records(IntegralNewMainActivity points) {
        return (ListView) points.findViewById(R.id.pull_to_refresh_listview);
    }

    /** A finger drawn up the list, as a user scrolls to its end. */
    private static void swipeUp(ListView list) {
        // The gesture starts at the bottom edge, moves up 100 pixels every 20 ms for 20 steps, and
        // lifts 500 ms later at the point 2000 pixels above the start. A second of idling then
        // runs the work the gesture posted.
        long now = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, list.getHeight() - 1, 0));
        for (int i = 1; i <= 20; i++) {
            now += 20;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, list.getHeight() - 1 - 100 * i, 0));
        }
        now += 500;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, list.getHeight() - 2001, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The rows of a list, without its load-more footer. */
    private static int count(ListView list) {
        // getCount includes header and footer views, so both are subtracted: ten rows and one
        // footer give a getCount of 11 and a result of 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // The attached child is used when the position is on screen, indexed from the first
        // visible position. getChildAt gives null otherwise, and the adapter then builds a
        // detached row so off-screen positions can still be read.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // A field that is hidden or gone reads as null rather than as its possibly stale text.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void showsTheScoreAndItsHistoryByDate() {
        IntegralNewMainActivity points = open(new Intent());
        assertEquals("1540", score(points));
        assertEquals(10, count(history(points)));
        View first = row(history(points), 0);
        assertEquals("2024-12-30", text(first, R.id.dateTextView));
        assertEquals("每日签到", text(first, R.id.nameTextView));
        assertEquals("+7", text(first, R.id.scoreTextView));
        View second = row(history(points), 1);
        // The second row's date field is not VISIBLE, so text returns null for it.
        assertEquals(null, text(second, R.id.dateTextView));
        assertEquals("每日登录", text(second, R.id.nameTextView));
    }

    @Test
    public void theRestOfTheHistoryLoadsAtItsEnd() {
        IntegralNewMainActivity points = open(new Intent());
        swipeUp(history(points));
        // Scrolling to the end brings two more entries than the first page of 10, and the last of
        // the 12 is at position 11.
        Jobs.await(() -> count(history(points)) == 12);
        assertEquals("老用户回馈", text(row(history(points), 11), R.id.nameTextView));
        assertEquals("+3000", text(row(history(points), 11), R.id.scoreTextView));
    }

    @Test
    public void theExchangeRecordsAreListedAndOpenTheirResult() {
        IntegralNewMainActivity points = open(new Intent());
        // After switching to the records tab, the looper is idled for 200 ms before waiting for
        // the three records.
        points.findViewById(R.id.recordTabTextView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Jobs.await(() -> count(records(points)) == 3);
        View first = row(records(points), 0);
        assertEquals("玉米资讯1个月", text(first, R.id.nameTextView));
        assertEquals("消耗300积分", text(first, R.id.scoreTextView));
        assertEquals("已开通", text(first, R.id.statusTextView));
        // The click is at position 2 with id 2, yet the started intent carries exchange_id "1" and
        // type "sw", so the extras follow the record's data, not the list position.
        records(points).performItemClick(row(records(points), 2), 2, 2);
        Intent next = shadowOf(points).getNextStartedActivity();
        assertEquals(ExchangeObjectResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("exchange_id"));
        assertEquals("sw", next.getStringExtra("type"));
    }

    /** Taps the list's load-more footer while its first page is still on its way, as an impatient user would. */
    private static void tapMoreWhileTheFirstPageLoads(ListView list) {
        // Climbs the parents to the pull-to-refresh frame that wraps the list, whose private
        // mStatus field is polled next.
        View refresh = list;
        while (!(refresh instanceof PtrFrameLayout)) {
            refresh = (View) refresh.getParent();
        }
        // Task by task, so that the tap comes right after the refresh has asked for the first page.
        for (int i = 0; i < 10000 && ReflectionHelpers.<Byte>getField(refresh, "mStatus") != PtrFrameLayout.PTR_STATUS_LOADING; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(0, count(list));
        // With zero rows, adapter position 0 is the footer, so clicking the view built for it taps
        // load-more.
        list.getAdapter().getView(0, null, list).performClick();
    }

    @Test
    public void tappingMoreWhileTheHistoryFirstLoadsStillShowsItsFirstPage() {
        // Built without open, so nothing is idled before the helper steps through the tasks
        // itself.
        IntegralNewMainActivity points = Robolectric.buildActivity(IntegralNewMainActivity.class).setup().get();
        tapMoreWhileTheFirstPageLoads(history(points));
        // The condition needs Jobs.later(), exactly ten history rows and Jobs.quiet() at the same
        // time.
        Jobs.await(() -> Jobs.later() && count(history(points)) == 10 && Jobs.quiet());
        assertEquals("每日签到", text(row(history(points), 0), R.id.nameTextView));
    }

    @Test
    public void tappingMoreWhileTheRecordsFirstLoadStillShowsThem() {
        IntegralNewMainActivity points = Robolectric.buildActivity(IntegralNewMainActivity.class).setup().get();
        // The records tab is selected first, so the helper steps the records list's frame into its
        // loading state.
        points.findViewById(R.id.recordTabTextView).performClick();
        tapMoreWhileTheFirstPageLoads(records(points));
        Jobs.await(() -> Jobs.later() && count(records(points)) == 3 && Jobs.quiet());
        assertEquals("玉米资讯1个月", text(row(records(points), 0), R.id.nameTextView));
    }

    @Test
    public void startingTheAppAndSigningInOnTheAccountPageRaiseTheScore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Jobs.settle between steps lets each screen finish its work before the next view is
        // clicked.
        Jobs.settle();
        main.findViewById(com.ixrelor.agri.R.id.accountTab).performClick();
        Jobs.settle();
        main.findViewById(com.ixrelor.agri.R.id.signIV).performClick();
        Jobs.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The sign-in's started intent is consumed here, so the next peek sees only the intent
        // started by the points entry.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("total_days=42&continuity_days=1"));
        main.findViewById(com.ixrelor.agri.R.id.integralContainer).performClick();
        Jobs.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // MainActivity's own intent opens the points screen. The score is 7 above the 1540 of the
        // first test, matching the +5 and +2 entries checked below.
        IntegralNewMainActivity points = open(shadowOf(main).getNextStartedActivity());
        assertEquals("1547", score(points));
        View sign = row(history(points), 0);
        // The sign entry carries today's date, so the expected value is taken from the clock at
        // run time.
        assertEquals(LocalDate.now().toString(), text(sign, R.id.dateTextView));
        assertEquals("每日签到", text(sign, R.id.nameTextView));
        assertEquals("+5", text(sign, R.id.scoreTextView));
        assertEquals("每日登录", text(row(history(points), 1), R.id.nameTextView));
        assertEquals("+2", text(row(history(points), 1), R.id.scoreTextView));
    }

    @Test
    public void aNewUserHasNoHistoryAndNoRecords() {
        // A second user is added and logged in on the server. Its id, name and token are written
        // under the USER_PRIVATE_DATA preference keys, so the screen opens as that user.
        server.addUser("2002", "nonghu", StandInServer.md5("654321"), "13900000000");
        StandInServer.User user = server.login("nonghu", StandInServer.md5("654321"));
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", user.id);
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_NAME_KEY", user.name);
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", user.token);
        IntegralNewMainActivity points = open(new Intent());
        assertEquals("0", score(points));
        // The pager holds two pages, and each page's own error view is awaited in turn before its
        // text is checked.
        ViewGroup pages = (ViewGroup) points.findViewById(R.id.integralViewPager);
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < pages.getChildCount(); i++) {
            View error = pages.getChildAt(i).findViewById(R.id.errorContainer);
            Jobs.await(error::isShown);
            assertEquals("暂无记录", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
        }
    }

    @Test
    public void aLoginNoLongerValidClosesThePointsScreen() {
        // Logging the same account in again on the server makes the app's existing login invalid.
        // Building the screen then leads it to finish, show that toast and clear the logged-in
        // state.
        server.login("agri", StandInServer.md5("123456"));
        IntegralNewMainActivity points = Robolectric.buildActivity(IntegralNewMainActivity.class).setup().get();
        Jobs.await(points::isFinishing);
        assertEquals("您的账号已在其他设备登录,请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(((InitApp) context).isLoggedIn());
    }
}
