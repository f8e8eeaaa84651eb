/*
 * Tests NewPermissionActivity, which lists the logged-in user's subscribed products grouped by
 * site and filters them by name. Each test logs in, opens the activity with className and classId
 * extras, then waits through ProductScreens.await until ProductScreens.find locates a product name
 * in the expandable list. search types into the activity's searchE field, taps searchTV and calls
 * Jobs.settle, so results are checked right after it returns. Further tests cover handing a tapped
 * product back as the result, an empty subscription list and a token used on another device.
 */
package com.ixrelor.agri.activity.news;

import static com.ixrelor.agri.ProductScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

/** My subscribed products by site, with a name search (nothing in the app starts it; extras className, classId). */
@RunWith(RobolectricTestRunner.class)
public class NewPermissionActivityTest {
    private StandInServer server;
    private NewPermissionActivity activity;

    @Before
    public void setUp() {
        // Kept so a test can change user agri's server state before the activity loads.
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPermissionActivity.class)
                .putExtra("className", "我的订阅").putExtra("classId", "101");
        activity = Robolectric.buildActivity(NewPermissionActivity.class, intent).setup().get();
    }

    private View list() {
        return activity.findViewById(R.id.productExpandableListView);
    }

    private void search(String keyword) {
        // searchE is read straight from the activity, so the field must stay reachable from this
        // package.
        activity.searchE.setText(keyword);
        activity.findViewById(R.id.searchTV).performClick();
        Jobs.settle();
    }

    @Test
    public void theSubscribedProductsAreListedBySiteAndSearchedByName() {
        open();
        // The list counts as loaded once 生猪 is findable; the other names are then checked without
        // waiting.
        await(() -> find(list(), "生猪") != null);
        assertNotNull(find(list(), "粮油"));
        assertNotNull(find(list(), "玉米"));
        assertNotNull(find(list(), "畜牧"));
        search("猪");
        assertNotNull(find(list(), "生猪"));
        // Searching 猪 keeps only names that contain it, so 玉米 drops out.
        assertNull(find(list(), "玉米"));
        search("棉花");
        // A keyword with no subscribed match puts the no-permission text in the error container.
        assertEquals("您尚未开通权限", errorText(activity.findViewById(R.id.errorContainer)));
        // Clearing the box without tapping search brings the full list back, as 玉米 shows again
        // after settling.
        activity.searchE.setText("");
        Jobs.settle();
        assertNotNull(find(list(), "玉米"));
        search("");
        // An empty keyword with a tap raises only a toast.
        assertEquals("查找的产品名称不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTappedProductIsHandedBack() {
        open();
        await(() -> find(list(), "玉米") != null);
        find(list(), "玉米").performClick();
        assertTrue(activity.isFinishing());
        // The tapped product goes back in the result intent as the serializable extra product, and
        // the screen finishes.
        assertEquals("玉米", ((Product) shadowOf(activity).getResultIntent().getSerializableExtra("product")).getName());
    }

    @Test
    public void aSearchThatMatchesNothingShowsAnEmptyList() {
        open();
        await(() -> find(list(), "生猪") != null);
        search("棉花");
        Jobs.later();
        assertNull(find(list(), "生猪"));
        assertNull(find(list(), "畜牧"));
    }

    @Test
    public void noSubscriptionShowsTheEmptyPage() {
        // An empty subscribed list in the server state makes the first load return nothing.
        server.userNamed("agri").state.put("subscribed", new ArrayList<Integer>());
        open();
        await(() -> "无相关内容展示".equals(errorText(activity.findViewById(R.id.errorContainer))));
    }

    @Test
    public void aTokenUsedElsewhereAsksForTheLogin() {
        // A second login at the server for the same user makes the token the app holds invalid.
        server.login("agri", StandInServer.md5("123456"));
        open();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This screen uses a platform AlertDialog, so its message comes from the shadow instead of
        // from dialogMsgTV.
        assertEquals("您的账号已在其他设备登录,请重新登录", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // The negative button is the leave choice; it clears the saved user id and finishes the
        // screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Jobs.settle();
        assertEquals("", com.ixrelor.agri.db.PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertEquals(true, activity.isFinishing());
    }
}
