/*
 * Drives LoginActivity, opened with an empty intent, against the StandInServer; logIn types the
 * name and password and clicks login. The tests cover a successful login that stores the session,
 * contact, bound phone, last account name and the permissions fetched with the new token; a login
 * that still completes when the permission route answers 404; blank fields refused with no
 * request; wrong passwords, where the fourth also opens password recovery; and a login after
 * registration that goes on to PersonalActivity.
 */
package com.ixrelor.agri.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.account.PersonalActivity;
import com.ixrelor.agri.activity.web.WebviewInnerViewActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
        // As the account tab opens it for a result.
        activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
    }

    private void logIn(String name, String password) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private static String pref(Context context, String key) {
        return PrefsUtil.getString(context, "USER_PRIVATE_DATA", key, "");
    }

    @Test
    public void aTypedAccountLogsInStoresTheSessionAndItsPermissions() throws Exception {
        // The spaces around the name are trimmed; the stored name below is plain agri.
        logIn(" agri ", "123456");
        Jobs.await(activity::isFinishing);

        StandInServer.User user = server.userNamed("agri");
        // The caller opened the screen for a result and gets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1001", pref(activity, "USER_ID_KEY"));
        assertEquals("agri", pref(activity, "USER_NAME_KEY"));
        assertEquals(user.token, pref(activity, "ACCESS_TOKEN_KEY"));
        assertEquals("王经理", pref(activity, "PREF_CONTACT_NAME_KEY"));
        assertEquals("13900001234", pref(activity, "PREF_CONTACT_TEL_KEY"));
        assertEquals("13812345678", pref(activity, "BIND_TEL"));
        // The last account name is also kept in a separate preferences file, apart from the
        // session.
        assertEquals("agri", PrefsUtil.getString(activity, "USER_PRIVATE_DATA_HISTORY", "USER_NAME_KEY_LINSHI", ""));
        // The permissions asked with the new token: the user's subscriptions.
        JSONObject power = new JSONObject(pref(activity, "USER_PERMISSION_KEY3"));
        assertEquals("玉米", power.getJSONArray("info").getJSONObject(0).getString("class_name"));
        assertEquals("生猪", power.getJSONArray("info").getJSONObject(1).getString("class_name"));
        // With no registration result, nothing is started after the login.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedPermissionQueryStillEndsTheLogin() {
        // Keeps the original route so the finally block can put it back.
        StandInServer.Route power = server.routeOf("/agri/5.0/userpower");
        server.route("/agri/5.0/userpower", null);   // the server answers it with 404
        try {
            logIn("agri", "123456");
            Jobs.await(activity::isFinishing);
            // The session is still stored and RESULT_OK still returned when only the permission
            // query fails.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("1001", pref(activity, "USER_ID_KEY"));
        } finally {
            // Restores the route whether or not the assertions pass.
            server.route("/agri/5.0/userpower", power);
        }
    }

    @Test
    public void blankFieldsAreRefusedAndNothingIsSent() {
        // A name made only of spaces counts as blank.
        logIn("  ", "123456");
        assertEquals("请输入会员账号", ShadowToast.getTextOfLatestToast());
        logIn("agri", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Lets any pending work run before the checks, so a request sent late would still be
        // caught.
        Jobs.settle();
        // No token for agri means no login request reached the server.
        assertNull(server.userNamed("agri").token);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheFourthOpensPasswordRecovery() {
        for (int i = 1; i <= 4; i++) {
            // Clearing the toasts makes the count below track only this attempt's toast.
            ShadowToast.reset();
            logIn("agri", "654321");
            Jobs.await(() -> ShadowToast.shownToastCount() == 1);
            assertEquals("会员账号或密码错误", ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only the fourth attempt starts another activity; attempts 1 to 3 leave next null.
            assertEquals(i == 4, next != null);
            if (next != null) {
                assertEquals(WebviewInnerViewActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("找回密码", next.getStringExtra("title"));
            }
        }
        assertFalse(activity.isFinishing());
        // No attempt stored a user id.
        assertEquals("", pref(activity, "USER_ID_KEY"));
    }

    @Test
    public void afterRegisteringTheLoginGoesOnToMySubscriptions() {
        activity.findViewById(R.id.btn_regist).performClick();
        // The register screen is opened for a result and gets a url extra.
        Intent register = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(register.getStringExtra("url").startsWith("https://mapi.example/register/1.0/agri/goRegister?"));
        // A result carrying from "1" is what makes the later login go on to PersonalActivity.
        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, new Intent().putExtra("from", "1"));

        logIn("agri", "123456");
        Jobs.await(activity::isFinishing);
        // After registering, the successful login starts PersonalActivity instead of starting
        // nothing.
        assertEquals(PersonalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
