/*
 * Drives LoginActivity's form against the seeded server. A good login stores the account, company
 * and products in "USER_INFO" and moves on to MainTabActivity, or to InfoDetailActivity when it
 * was started from a push. A wrong password or a blank field leaves the screen open with a toast
 * and stores nothing. Each test types into the two fields and taps the shown login button. It then
 * idles the main looper until the answer is handled.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ixrelor.agri.tabnav.MainTabActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private SharedPreferences userInfo;
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        // Mode 0 is MODE_PRIVATE; this is the store the activity writes the logged-in account
        // into.
        userInfo = RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0);
    }

    private LoginActivity start(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void logIn(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.editTextUserAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.editTextUserPwd)).setText(password);
        // The form is the screen's own, shown: a user can only tap what is shown.
        assertTrue(activity.findViewById(R.id.imgBtnLogin).isShown());
        activity.findViewById(R.id.imgBtnLogin).performClick();
    }

    @Test
    public void theAccountLogsInKeepsItsProductsAndGoesToTheMainTabs() throws Exception {
        LoginActivity activity = start(new Intent());
        logIn(activity, "agri", "123456");
        // The activity finishes only after the server's answer is handled, so the test polls
        // isFinishing instead of asserting straight after the tap.
        Jobs.await(activity::isFinishing);
        assertEquals("agri", userInfo.getString("userAccount", ""));
        assertEquals("示例农业有限公司", userInfo.getString("custom", ""));
        // Products are kept as a JSON array of [name, id] pairs in server order: corn with id
        // "101" first, then pigs.
        JSONArray products = new JSONArray(userInfo.getString("product", "[]"));
        assertEquals(2, products.length());
        assertEquals("玉米", products.getJSONArray(0).getString(0));
        assertEquals("101", products.getJSONArray(0).getString(1));
        assertEquals("生猪", products.getJSONArray(1).getString(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // askedInPlain must be false for the login path, meaning the request carrying the password
        // went out over TLS.
        assertFalse("the password goes over TLS", server.askedInPlain("/channel/1.2.3/login.ashx"));
    }

    @Test
    public void aLoginFromAPushGoesOnToThePushedArticle() {
        // These two extras must be passed on unchanged to the article screen once the login
        // succeeds.
        Intent intent = new Intent().putExtra("id", "101103").putExtra("isfrompush", true);
        LoginActivity activity = start(intent);
        logIn(activity, "agri", "123456");
        Jobs.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101103", next.getStringExtra("id"));
        assertTrue(next.getBooleanExtra("isfrompush", false));
    }

    @Test
    public void aWrongPasswordOrBlankFieldsLogNobodyIn() {
        // The "account" extra prefills the account field, which the next line checks.
        LoginActivity activity = start(new Intent().putExtra("msg", "请先登录").putExtra("account", "agri"));
        assertEquals("agri", ((EditText) activity.findViewById(R.id.editTextUserAccount)).getText().toString());
        logIn(activity, "agri", "654321");
        // A wrong password is known only once the server answers, so the test waits for the error
        // toast.
        Jobs.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // An account of one space counts as blank and is rejected before any request, so the toast
        // is checked without waiting.
        logIn(activity, " ", "123456");
        assertEquals("请输入登录账号", ShadowToast.getTextOfLatestToast());
        logIn(activity, "agri", "");
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
        // settle idles the looper for about half a second, so a late login answer would still show
        // up in the checks below.
        Jobs.settle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An empty userAccount shows that none of the three attempts stored a login.
        assertEquals("", userInfo.getString("userAccount", ""));
    }
}
