/*
 * Robolectric tests of ChangePhoneDialog shown over a logged-in SettingActivity, with a new number
 * already entered in setUp. sendCodeAndSubmit asks for a code, waits until the server holds it in
 * agri's state, types either that code or one that differs, and taps finish. A right code closes
 * the dialog, changes the account's phone on the server and stores it locally under BIND_TEL. A
 * wrong code keeps the dialog open, disables finish and leaves the phone as it was.
 */
package com.ixrelor.agri.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.account.SettingActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The dialog form of the phone change, over a screen of the app (nothing in the code shows it yet). */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneDialogTest {
    private StandInServer server;
    private Context context;
    private ChangePhoneDialog dialog;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        dialog = new ChangePhoneDialog(host);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.dialog_change_phone_et)).setText("13700003333");
    }

    private String sentCode() {
        return (String) server.userNamed("agri").state.get("sms_code");
    }

    private void sendCodeAndSubmit(boolean right) {
        assertTrue(dialog.findViewById(R.id.dialog_change_gain_code).isEnabled());
        dialog.findViewById(R.id.dialog_change_gain_code).performClick();
        Jobs.await(() -> sentCode() != null);
        // For a wrong code, picks whichever of 000000 and 111111 differs from the one sent.
        String code = right ? sentCode() : sentCode().equals("000000") ? "111111" : "000000";
        ((EditText) dialog.findViewById(R.id.dialog_change_code_et)).setText(code);
        assertTrue(dialog.findViewById(R.id.dialog_change_finish).isEnabled());
        dialog.findViewById(R.id.dialog_change_finish).performClick();
    }

    @Test
    public void theCodeSentToTheNumberBindsIt() {
        sendCodeAndSubmit(true);
        Jobs.await(() -> !dialog.isShowing());
        assertEquals("联系方式修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13700003333", server.userNamed("agri").phone);
        // The new number is also kept on the device, in USER_PRIVATE_DATA under BIND_TEL.
        assertEquals("13700003333", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "BIND_TEL", ""));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheSubmitButtonTurnsOff() {
        sendCodeAndSubmit(false);
        Jobs.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // Finish turns off after the refusal and stays off until the input changes.
        assertFalse(dialog.findViewById(R.id.dialog_change_finish).isEnabled());
        // The account's phone before the change, left untouched.
        assertEquals("13812345678", server.userNamed("agri").phone);
    }
}
