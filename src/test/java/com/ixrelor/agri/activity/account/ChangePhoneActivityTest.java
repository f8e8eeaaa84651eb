/*
 * Drives the change-phone screen against the server from Jobs.server() and checks three outcomes.
 * A valid new number gets an SMS code, and that code binds the number both at the server and under
 * BIND_TEL in the USER_PRIVATE_DATA prefs. A malformed number or a wrong code changes nothing.
 * Without a login, the screen hands off to LoginActivity and finishes. The tests read the code
 * from the server user's state map, so they never parse a message.
 */
package com.ixrelor.agri.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** Logged in with the bound phone that login stored; opened from the settings. */
    private ChangePhoneActivity start() {
        Jobs.login(context);
        // BIND_TEL is written after Jobs.login and before the activity is built, because the phone
        // field is filled from it on create; the first assertion of the first test depends on this
        // order.
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "BIND_TEL", "13812345678");
        return Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
    }

    private static EditText field(ChangePhoneActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Clears the number and types another, as with the field's clear icon and the keyboard. */
    private static void retype(ChangePhoneActivity activity, String phone) {
        // The field is emptied first, as the clear icon would do, so its watchers see an empty
        // field before the new number arrives.
        field(activity, R.id.activity_change_phone_et).setText("");
        field(activity, R.id.activity_change_phone_et).setText(phone);
    }

    private String sentCode() {
        // The server keeps the last code it sent under "sms_code" in the "agri" user's state; null
        // means no code has been sent, which is the condition the tests wait on.
        return (String) server.userNamed("agri").state.get("sms_code");
    }

    @Test
    public void aNewNumberIsBoundWithTheCodeSentToIt() {
        ChangePhoneActivity activity = start();
        assertEquals("13812345678", field(activity, R.id.activity_change_phone_et).getText().toString());
        retype(activity, "13700002222");
        // An eleven-digit number beginning with 13 is enough to enable the get-code button.
        assertTrue(activity.findViewById(R.id.activity_change_gain_code).isEnabled());
        activity.findViewById(R.id.activity_change_gain_code).performClick();
        // The request is not complete when performClick returns, so the test waits until the
        // server holds a code before reading "sms_mobile".
        Jobs.await(() -> sentCode() != null);
        assertEquals("13700002222", server.userNamed("agri").state.get("sms_mobile"));

        field(activity, R.id.activity_change_code_et).setText(sentCode());
        activity.findViewById(R.id.activity_change_finish).performClick();
        Jobs.await(() -> "联系方式修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13700002222", server.userNamed("agri").phone);
        assertEquals("13700002222", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "BIND_TEL", ""));
        // After a successful bind, the finish button is disabled and the screen closes later, so
        // isFinishing is awaited rather than asserted at once.
        assertFalse(activity.findViewById(R.id.activity_change_finish).isEnabled());
        Jobs.await(activity::isFinishing);
    }

    @Test
    public void aBadNumberGetsNoCodeAndAWrongCodeChangesNothing() {
        ChangePhoneActivity activity = start();
        // "1370000222" has only ten digits and "12700002222" starts with 12; both leave the
        // get-code button disabled.
        retype(activity, "1370000222");
        assertFalse(activity.findViewById(R.id.activity_change_gain_code).isEnabled());
        retype(activity, "12700002222");
        assertFalse(activity.findViewById(R.id.activity_change_gain_code).isEnabled());

        retype(activity, "13700002222");
        activity.findViewById(R.id.activity_change_gain_code).performClick();
        Jobs.await(() -> sentCode() != null);
        // Types a code that cannot match the one sent: "111111" if the server sent "000000", and
        // otherwise "000000".
        field(activity, R.id.activity_change_code_et).setText(sentCode().equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.activity_change_finish).performClick();
        Jobs.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code also disables the finish button, yet the server, the prefs and the open
        // screen all keep their earlier state.
        assertFalse(activity.findViewById(R.id.activity_change_finish).isEnabled());
        assertEquals("13812345678", server.userNamed("agri").phone);
        assertEquals("13812345678", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "BIND_TEL", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutALoginTheScreenSendsToLoginAndCloses() {
        // Jobs.login is not called here, so no session is stored when the screen is created.
        ChangePhoneActivity activity = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
