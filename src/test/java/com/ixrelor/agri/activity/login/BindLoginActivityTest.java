/*
 * Exercises BindLoginActivity with the userType and phone extras it gets after a binding is
 * verified. With userType "0" the phone number fills both the account and the password fields, and
 * logging in stores the new account's session, bound phone, contact name and permissions in
 * USER_PRIVATE_DATA. With "1" the password starts empty, the login button is not clickable, and a
 * wrong password shows the server's message, issues no token and keeps the screen open. setUp adds
 * phone account 2001 to the server and logs in the default user first.
 */
package com.ixrelor.agri.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BindLoginActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        // The phone account that a verified binding left on the server.
        server.addUser("2001", "13700001111", StandInServer.md5("13700001111"), "13700001111");
        // Binding is asked of a logged-in user.
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /** Started as BindPhoneDialog starts it after the code was verified. */
    private BindLoginActivity start(String userType) {
        Intent intent = new Intent().putExtra("userType", userType).putExtra("phone", "13700001111");
        // Each call builds a new activity from these extras; userType is the only one the two
        // tests vary.
        return Robolectric.buildActivity(BindLoginActivity.class, intent).setup().get();
    }

    /** A tap: ButterKnife's listener takes no other tap until the main looper has run. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pref(Context context, String key) {
        // The empty default makes a missing key compare equal to "".
        return PrefsUtil.getString(context, "USER_PRIVATE_DATA", key, "");
    }

    @Test
    public void aNewPhoneAccountLogsInWithTheNumberAsItsPassword() throws Exception {
        BindLoginActivity activity = start("0");
        assertEquals("13700001111", ((EditText) activity.findViewById(R.id.cet_account)).getText().toString());
        assertEquals("13700001111", ((EditText) activity.findViewById(R.id.cet_password)).getText().toString());
        // The test moves on once the activity finishes, which is what a successful login does
        // here.
        tap(activity.findViewById(R.id.b_login));
        Jobs.await(activity::isFinishing);

        assertEquals("2001", pref(activity, "USER_ID_KEY"));
        assertEquals("13700001111", pref(activity, "USER_NAME_KEY"));
        // The stored token must be the one the server issued to the phone account, not the earlier
        // login's token.
        assertEquals(server.userNamed("13700001111").token, pref(activity, "ACCESS_TOKEN_KEY"));
        assertEquals("13700001111", pref(activity, "BIND_TEL"));
        assertEquals("服务热线", pref(activity, "PREF_CONTACT_NAME_KEY"));
        // Only the presence of the info array is checked; the phone account's permission contents
        // are not.
        assertTrue(new JSONObject(pref(activity, "USER_PERMISSION_KEY3")).has("info"));
    }

    @Test
    public void anExistingPhoneAccountNeedsItsPasswordAndAWrongOneShowsTheServersMessage() {
        BindLoginActivity activity = start("1");
        EditText password = (EditText) activity.findViewById(R.id.cet_password);
        assertEquals("", password.getText().toString());
        // With the password empty the button is not clickable.
        assertFalse(activity.findViewById(R.id.b_login).isClickable());

        // performClick calls the listener whatever the clickable flag says, so the empty-password
        // check is what produces this toast.
        tap(activity.findViewById(R.id.b_login));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        password.setText("000000");
        // Typing a password makes the button clickable again.
        assertTrue(activity.findViewById(R.id.b_login).isClickable());
        tap(activity.findViewById(R.id.b_login));
        Jobs.await(() -> "会员账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // No token on the server user shows that the failed attempt created no session.
        assertNull(server.userNamed("13700001111").token);

        // The note offers the service line.
        assertTrue(((TextView) activity.findViewById(R.id.tv_phone)).getText().toString().contains("忘记密码"));
        tap(activity.findViewById(R.id.tv_phone));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The service line goes to the dialer as a tel: URI rather than placing a call.
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
