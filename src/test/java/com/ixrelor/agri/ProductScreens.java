package com.ixrelor.agri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.NewsItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What the product-news screens' tests share, beside Jobs. */
public final class ProductScreens {
    private ProductScreens() {
    }


    /**
     * Jobs.await, with the main looper's clock moved on, so that the screens' posted (delayed) loads
     * run, until the condition holds once the screens are quiet (Jobs.quiet): a list's first load
     * and the refresh that loads it again may cross a filter chosen between them.
     */
    public static void await(Callable<Boolean> condition) {
        Jobs.await(() -> Jobs.later() && Jobs.quiet() && condition.call());
    }

    /**
     * Logs the seeded user in (Jobs.login) and stores the permissions the login screen fetches
     * after a login (userpower's answer under USER_PERMISSION_KEY3).
     */
    public static void loginWithPermissions() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
        String body = "user_id=" + PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "")
                + "&access_token=" + PrefsUtil.getString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "")
                + "&product_type=8&cmd=2";
        java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                new java.net.URL("https://mapi.example/agri/5.0/userpower").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(body.getBytes("UTF-8"));
        String answer = new String(readAll(http.getInputStream()), "UTF-8");
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", answer);
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A returning user whose last chosen product was 玉米 (as the product choosers store it). */
    public static void lastChoseCorn() {
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", "玉米");
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID", "101");
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_SELECTED_PRODUCT", "USER_PRODUCT_SITEID", "1");
    }

    /** The titles of the news rows a list adapter shows (footers left out). */
    public static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list == null ? null : (ListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NewsItem) {
                titles.add(((NewsItem) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** The texts of a row of tabs or cells (the children of group). */
    public static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) group.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    /** The first shown TextView under root whose text is text (not a grey calendar day of another month). */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && ((TextView) root).getCurrentTextColor() != Color.parseColor("#C7C7C7")) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The error layout's text under root (detailTextView of errorContainer), or null while it is hidden. */
    public static String errorText(View errorContainer) {
        return errorContainer.getVisibility() == View.VISIBLE
                ? ((TextView) errorContainer.findViewById(R.id.detailTextView)).getText().toString() : null;
    }

    /** Jumps to the list's last row, then drags it up a little by hand, as a user's last scroll. */
    public static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        Jobs.settle();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y - 100, 0));
        Jobs.settle();
    }

    /** A long press on the grid's cell from, moved onto the cell to, and let go. */
    public static void drag(GridView grid, int from, int to) {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
        float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        long m = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, m, MotionEvent.ACTION_MOVE, bx, by, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, m + 50, MotionEvent.ACTION_UP, bx, by, 0));
        Jobs.settle();
    }

    /** The next activity that activity started of that class, skipping others; null when none. */
    public static Intent started(Activity activity, Class<? extends Activity> type) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The showing dialog (an app dialog of layout_dialog) whose message is msg, or null. */
    public static android.app.Dialog shownDialog(String msg) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            View text = dialog.isShowing() ? dialog.findViewById(R.id.dialogMsgTV) : null;
            if (text instanceof TextView && msg.equals(((TextView) text).getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** The shown popup window's content (the last one shown). */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
