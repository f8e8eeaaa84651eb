package com.ixrelor.agri;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.NewsItem;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** What the job tests share: the stand-in server, a logged-in user, waiting for the network. */
public final class Jobs {
    private Jobs() {
    }

    /** The stand-in server, started once, back at its seed. */
    public static StandInServer server() {
        StandInServer server = StandInServer.start();
        server.reset();
        return server;
    }

    /** Logs the seeded user "agri" in at the server and stores it as the login screen does. */
    public static void login(Context context) {
        StandInServer.User user = StandInServer.start().login("agri", StandInServer.md5("123456"));
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", user.id);
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_NAME_KEY", user.name);
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", user.token);
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", "8");
    }

    /** Idles the main looper until the condition holds (requests answered), at most 10 s. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for the screen");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** For Jobs.await(() -> later() && ...): moves the clock on 100 ms and runs what is due then. */
    public static boolean later() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * True when the app has no request in flight and every pull-to-refresh on the screen is at rest:
     * a screen whose first load and its refresh both came back, before a test changes what it shows.
     */
    public static boolean quiet() {
        java.util.Set<?> inFlight = ReflectionHelpers.getField(
                ReflectionHelpers.getField(InitApp.instance, "requestQueue"), "mCurrentRequests");
        synchronized (inFlight) {
            if (!inFlight.isEmpty()) {
                return false;
            }
        }
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : new ArrayList<>(windows)) {
            if (!atRest(window)) {
                return false;
            }
        }
        return true;
    }

    private static boolean atRest(View view) {
        if (view instanceof PtrFrameLayout
                && ReflectionHelpers.<Byte>getField(view, "mStatus") != PtrFrameLayout.PTR_STATUS_INIT) {
            return false;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!atRest(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Lets the requests in flight finish: idles the main looper for a while. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the article that a list's tap asked for (DetailActivity); gives the title it shows once its page is in. */
    public static String article(Intent detail) {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.webView);
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && !shadowOf(page).getLastLoadDataWithBaseURL().data.isEmpty());
        return ((TextView) activity.findViewById(R.id.titleTv)).getText().toString();
    }

    /** Scrolls the list to its end, as a finger would: the last row shows, then the scroll comes to rest. */
    public static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The titles of the news that a list by day shows, day after day. */
    public static List<String> titlesByDay(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                titles.add(((NewsItem) adapter.getChild(g, c)).getTitle());
            }
        }
        return titles;
    }
}
