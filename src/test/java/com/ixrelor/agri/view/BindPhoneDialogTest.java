/*
 * Robolectric tests of the phone-binding dialog that bindPhone shows over a logged-in
 * SettingActivity. The get-code button is enabled only for a well-formed number. The server keeps
 * the code it sent in agri's state, and the test reads it there to type the right or a wrong code.
 * A right code closes the dialog, creates an account for the number, links agri to it and opens
 * BindLoginActivity. A wrong code leaves the dialog open and changes nothing.
 */
package com.ixrelor.agri.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.account.SettingActivity;
import com.ixrelor.agri.activity.login.BindLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The phone binding that ordering asks for (server code 1071): BaseActivity.bindPhone shows it. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneDialogTest {
    private StandInServer server;
    private SettingActivity host;
    private Dialog dialog;

    @Before
    public void setUp() {
        server = Jobs.server();
        // Logs the app in as "agri", the account whose server state the tests read.
        Jobs.login(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        host.bindPhone(host);
        // The latest dialog is the one bindPhone just showed.
        dialog = ShadowDialog.getLatestDialog();
    }

    private void type(int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** A tap: ButterKnife's listener takes no other tap until the main looper has run. */
    private void tap(int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sentCode() {
        // Null until the server has sent a code to this user.
        return (String) server.userNamed("agri").state.get("sms_code");
    }

    @Test
    public void aVerifiedNewNumberGetsItsOwnAccountAndOpensItsLogin() {
        type(R.id.cet_phone, "13700001111");
        // A well-formed 11-digit number enables the get-code button.
        assertTrue(dialog.findViewById(R.id.b_code).isEnabled());
        tap(R.id.b_code);
        Jobs.await(() -> sentCode() != null);
        assertEquals("13700001111", server.userNamed("agri").state.get("sms_mobile"));

        type(R.id.cet_code, sentCode());
        assertTrue(dialog.findViewById(R.id.b_login).isEnabled());
        tap(R.id.b_login);
        Jobs.await(() -> !dialog.isShowing());

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BindLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen receives user type "0" and the bound number.
        assertEquals("0", next.getStringExtra("userType"));
        assertEquals("13700001111", next.getStringExtra("phone"));
        assertNotNull(server.userNamed("13700001111"));
        // agri's state records the new number's account as its parent_account.
        assertEquals("13700001111", server.userNamed("agri").state.get("parent_account"));
    }

    @Test
    public void aBadNumberGetsNoCodeAndAWrongCodeIsRefused() {
        // Ten digits, and below an 11-digit number starting 12, both leave the get-code button
        // disabled.
        type(R.id.cet_phone, "1370000111");
        assertFalse(dialog.findViewById(R.id.b_code).isEnabled());
        type(R.id.cet_phone, "12700001111");
        assertFalse(dialog.findViewById(R.id.b_code).isEnabled());

        type(R.id.cet_phone, "13700001111");
        tap(R.id.b_code);
        Jobs.await(() -> sentCode() != null);
        // Picks whichever of two codes differs from the one sent, so the code is wrong whatever
        // the server chose.
        String wrong = sentCode().equals("000000") ? "111111" : "000000";
        type(R.id.cet_code, wrong);
        tap(R.id.b_login);
        Jobs.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // No screen starts and no account is made for the number.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(server.userNamed("13700001111"));
    }
}
