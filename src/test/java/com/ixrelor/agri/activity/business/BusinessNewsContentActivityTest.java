package com.ixrelor.agri.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.CustomTitleBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** A business (商讯) item (BusinessNewsContentActivity), with the extras its list would give. */
@RunWith(RobolectricTestRunner.class)
public class BusinessNewsContentActivityTest {
    /**
     * Handle from Jobs.server(), taken again before every test; only collected() reads it.
     */
    private StandInServer server;
    /**
     * Set by open(); a second open() in the same test replaces it with a new instance.
     */
    private BusinessNewsContentActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
    }

    private void open(String newsKey) {
        // newsType, classId, sccId and homeType are fixed for every test; setup() runs create
        // through resume, so the item starts loading at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessNewsContentActivity.class)
                .putExtra("newsKey", newsKey).putExtra("newsType", "1").putExtra("classId", "101")
                .putExtra("sccId", "0").putExtra("homeType", "1");
        activity = Robolectric.buildActivity(BusinessNewsContentActivity.class, intent).setup().get();
    }

    private String page() {
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // Returns "" until HTML has been loaded, so contains() never runs on null and an empty
        // result means nothing was rendered.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The drawable resource the collect button shows. */
    private int collectIcon() {
        // The collect button is a ViewGroup whose first child is the ImageView;
        // getCreatedFromResId gives the drawable resource id, which is compared with R.drawable
        // constants.
        ViewGroup button = ((CustomTitleBar) activity.findViewById(R.id.titleBar)).getCollectILV();
        return shadowOf(((ImageView) button.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        // The toast uses a custom view, so its text is read from iconMessageText; before any toast
        // this returns null, and "收藏成功".equals(toast()) is then false instead of throwing.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.iconMessageText)).getText().toString();
    }

    /** The newskeys of the 商讯 in the user's collections (the list MyCollectActivity shows). */
    @SuppressWarnings("unchecked")
    private Set<Integer> collected() {
        Set<Integer> keys = new HashSet<>();
        // The user's stored rows sit under "old.collections"; when that key is absent the loop
        // sees an empty list and the result is an empty set.
        Object rows = server.userNamed("agri").state.get("old.collections");
        for (JSONObject row : rows == null ? List.<JSONObject>of() : (List<JSONObject>) rows) {
            // Rows of any type other than 1 are skipped, so only the business items end up in the
            // set.
            if (row.optInt("type") == 1) {
                keys.add(row.optInt("newskey"));
            }
        }
        return keys;
    }

    @Test
    public void theItemShowsWithItsPicturesAndTheManagersLine() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // The saved contact number must reappear in the page's tel: link, which shows the call
        // link is built from this preference.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "13900001111");
        open("7001");
        Jobs.await(() -> page().contains("东北产二等玉米"));
        assertTrue(page().contains("供应东北二等玉米500吨"));
        // Each picture is wrapped in a link named leftIV or rightIV, so the page's two picture
        // slots are checked separately.
        assertTrue(page().contains("<a href=\"leftIV\"><img src=\"https://mapi.example/static/sx_corn_1.jpg\""));
        assertTrue(page().contains("<a href=\"rightIV\"><img src=\"https://mapi.example/static/sx_corn_2.jpg\""));
        assertTrue(page().contains("<a href=\"tel:13900001111\""));
        // The user's collections (MyCollectActivity's list) hold it.
        assertEquals(R.drawable.ic_nav_collection_selected, collectIcon());
    }

    @Test
    public void collectingIsKeptByTheServerAndShownNextTime() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open("7004");
        Jobs.await(() -> page().contains("常年收购玉米"));
        ((CustomTitleBar) activity.findViewById(R.id.titleBar)).getCollectILV().performClick();
        // Collecting is asynchronous; the test waits for the success toast before it reads the
        // server state.
        Jobs.await(() -> "收藏成功".equals(toast()));
        // 7001 and 7002 are already in the user's collections, so one collect adds 7004 and leaves
        // three keys.
        assertEquals(Set.of(7001, 7002, 7004), collected());
        assertEquals(R.drawable.ic_nav_collection_selected, collectIcon());

        // Reopening builds a new activity, so the selected icon here has to come from the
        // collected state the server returns, not from the earlier instance.
        open("7004");
        Jobs.await(() -> page().contains("常年收购玉米"));
        assertEquals(R.drawable.ic_nav_collection_selected, collectIcon());
        ((CustomTitleBar) activity.findViewById(R.id.titleBar)).getCollectILV().performClick();
        // A second click on an already collected item cancels it: the set falls back to 7001 and
        // 7002 and the icon returns to normal.
        Jobs.await(() -> "取消收藏成功".equals(toast()));
        assertEquals(Set.of(7001, 7002), collected());
        assertEquals(R.drawable.ic_nav_collection_normal, collectIcon());
    }

    @Test
    public void anItemOfAnUnsubscribedProductOffersTheServiceLine() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open("7006");
        // Item 7006 belongs to an unsubscribed product, so a permission dialog appears instead of
        // the page.
        Jobs.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未开通权限,开通请致电:\n4000000000", shadowOf(dialog).getMessage().toString());
        // An empty page() confirms that no content was loaded behind the dialog.
        assertEquals("", page());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.await(() -> activity.isFinishing());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFontButtonRedrawsTheItemInTheChosenSize() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open("7001");
        Jobs.await(() -> page().contains("东北产二等玉米"));
        assertTrue(page().contains("font-size:20px;'><p>东北产二等玉米"));
        activity.findViewById(R.id.titleBar).findViewById(R.id.forthBtn).performClick();
        // Picking the first size stores FONT_SIZE 8 (4 is only the default getInt falls back to)
        // and redraws the item, raising the font-size from 20px to 24px.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(8, PrefsUtil.getInt(activity, "USER_PRIVATE_DATA", "FONT_SIZE", 4));
        assertTrue(page().contains("font-size:24px;'><p>东北产二等玉米"));
    }

    @Test
    public void aGuestIsAskedToLogInAndTheItemLoadsAfterwards() {
        // No login here, so the screen opens the re-login dialog before it loads anything.
        open("7001");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你的账号可能已在其他设备登录,为了您的账号安全请重新登录",
                ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        // Login is started for a result; the test logs in and then feeds RESULT_OK back, after
        // which the item has to load without being opened again.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Jobs.login(RuntimeEnvironment.getApplication());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        Jobs.await(() -> page().contains("东北产二等玉米"));
    }

    @Test
    public void aStaleTokenClosesTheItem() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // Overwriting the token makes the server reject it; the screen then clears the stored user
        // id and finishes without rendering.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "stale");
        open("7001");
        Jobs.await(() -> activity.isFinishing());
        assertEquals("", PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertEquals("", page());
    }
}
