/*
 * Checks the reminder screen for a logged-in user. Three reminders load from the server, each
 * row's icon shows whether is_using is 1, and a tap opens that item's HistoryNewActivity. The row
 * switch asks for confirmation, then sets is_using to 2 or 1 at the server and updates the icon.
 * With no network nothing changes. An empty list shows a text that closes the screen on tap, and
 * an ended session offers a new login. toggle() drives the switch and its dialog, and isUsing()
 * reads the result back from the server's reminder list.
 */
package com.ixrelor.agri.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.HistoryNewActivity;
import com.ixrelor.agri.view.PushSettingDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** "我的提醒": the info items I follow; opened from the settings by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {
    private StandInServer server;
    private Context context;
    private PushSettingActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
    }

    private void start() {
        activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        // The list uses the platform id android.R.id.list, not an app id.
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    private int rows() {
        ListAdapter adapter = list.getAdapter();
        // HeaderViewListAdapter is unwrapped here for the same reason as elsewhere: so the count
        // excludes header and footer views.
        return (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter).getCount();
    }

    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the resource the drawable was inflated from, so the icon can
        // be compared with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.pushSettingBtn)).getDrawable()).getCreatedFromResId();
    }

    /** The server's is_using of the user's reminder for the info item. */
    @SuppressWarnings("unchecked")
    private int isUsing(int infoItemId) throws Exception {
        // The server keeps reminders as a List of JSONObject in the user's state, hence the
        // unchecked cast; getInt can throw JSONException, hence the throws clause.
        for (JSONObject r : (List<JSONObject>) server.userNamed("agri").state.get("reminders")) {
            if (r.getInt("info_item_id") == infoItemId) {
                return r.getInt("is_using");
            }
        }
        // A missing info_item_id fails the test instead of yielding a default state.
        throw new AssertionError("no reminder " + infoItemId);
    }

    /** Taps the row's switch and confirms the dialog that tells what it will do. */
    private String toggle(int i) {
        row(i).findViewById(R.id.pushSettingBtn).performClick();
        // The confirmation dialog is taken right after the click with no wait, so it must show
        // synchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before confirming, because turning a reminder on shows a
        // PushSettingDialog that then becomes the latest dialog.
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.findViewById(R.id.positive).performClick();
        return message;
    }

    @Test
    public void listsMyRemindersAndOpensTheHistoryOfOne() {
        start();
        Jobs.await(() -> Jobs.later() && rows() == 3);
        assertEquals("玉米收购价", ((TextView) row(0).findViewById(R.id.pushNameTextView)).getText().toString());
        // Row 0 starts on, with btn_remind_done, and row 2 starts off, with btn_remind.
        assertEquals(R.drawable.btn_remind_done, icon(row(0)));
        assertEquals("玉米深加工开机率", ((TextView) row(2).findViewById(R.id.pushNameTextView)).getText().toString());
        assertEquals(R.drawable.btn_remind, icon(row(2)));

        list.performItemClick(row(0), 0, 0);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryNewActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("101", history.getStringExtra("class_id"));
        assertEquals("5001", history.getStringExtra("info_item_id"));
        assertEquals("玉米收购价", history.getStringExtra("title"));
        // is_using is passed as the string "1", not as an int.
        assertEquals("1", history.getStringExtra("is_using"));
    }

    @Test
    public void theSwitchTurnsAReminderOffAndOnAtTheServer() throws Exception {
        start();
        Jobs.await(() -> Jobs.later() && rows() == 3);
        assertEquals("您将停止此类信息更新提醒", toggle(0));
        // Turning a reminder off sets is_using to 2, not 0.
        Jobs.await(() -> isUsing(5001) == 2);
        Jobs.await(() -> icon(row(0)) == R.drawable.btn_remind);

        assertEquals("您将开启此类信息更新提醒", toggle(2));
        // Turning one on also offers the phone's push settings.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PushSettingDialog);
        Jobs.await(() -> isUsing(5002) == 1);
        Jobs.await(() -> icon(row(2)) == R.drawable.btn_remind_done);
    }

    @Test
    public void offlineTheSwitchStaysAsItWas() throws Exception {
        start();
        Jobs.await(() -> Jobs.later() && rows() == 3);
        // A null active network makes the app see no connection, so the confirmed toggle leaves
        // both the icon and the server's is_using at 1, checked without waiting.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toggle(0);
        assertEquals(R.drawable.btn_remind_done, icon(row(0)));
        assertEquals(1, isUsing(5001));
    }

    @Test
    public void withoutRemindersItSaysSoAndATapCloses() {
        server.userNamed("agri").state.put("reminders", new ArrayList<>());
        start();
        View error = activity.findViewById(R.id.errorContainer);
        Jobs.await(() -> Jobs.later() && error.getVisibility() == View.VISIBLE);
        assertEquals("您还没有设置提醒", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
        // Tapping the error text finishes the screen.
        error.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSessionEndedElsewhereOffersToLogInAgain() {
        server.login("agri", StandInServer.md5("123456"));   // logged in on another device
        start();
        // Unlike the other screens' waits, this one does not require the dialog to be showing,
        // only that it has a dialogMsgTV.
        Jobs.await(() -> Jobs.later() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
