/*
 * Robolectric tests of the second registration step for a fixed mobile number. setUp waits until
 * the tip says the code was sent to that number, then submit fills the code and password and
 * presses confirm. The right code, read from OldRoutes.smsCode, must create the account, toast
 * success and open the login with the mobile as its account. A missing or wrong code must leave no
 * user at the server and start no screen.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.OldRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterConfirmActivityTest {
    private static final String MOBILE = "13900002222";
    private StandInServer server;
    private RegisterConfirmActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterConfirmActivity.class).putExtra("mobile", MOBILE);
        activity = Robolectric.buildActivity(RegisterConfirmActivity.class, intent).setup().get();
        // Each test starts only once the tip names MOBILE, that is, after the screen has reported
        // the code as sent.
        Jobs.await(() -> ("验证码已发送至" + MOBILE).equals(tip()));
    }

    private String tip() {
        return ((TextView) activity.findViewById(R.id.reg_confirm_tip)).getText().toString();
    }

    private void submit(String code, String password) {
        ((EditText) activity.findViewById(R.id.reg_code)).setText(code);
        ((EditText) activity.findViewById(R.id.reg_pwd)).setText(password);
        activity.findViewById(R.id.reg_confirm_btn).performClick();
    }

    @Test
    public void theSentCodeMakesTheAccountAndTheLoginOpensWithIt() {
        submit(OldRoutes.smsCode(MOBILE), "abc123");
        Jobs.await(activity::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MOBILE, next.getStringExtra("account"));
        // The account is checked at the server by logging in with the md5 of the typed password.
        assertNotNull(server.login(MOBILE, StandInServer.md5("abc123")));
        // askedInPlain must be false for the register path, so the form carrying the password has
        // to be posted over TLS.
        assertFalse("the password goes over TLS", server.askedInPlain("/channel/1.2.3/register.ashx"));
    }

    @Test
    public void aMissingOrWrongCodeMakesNoAccount() {
        submit("", "abc123");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Picks a code that differs from the sent one: 000000, unless that is the sent code, in
        // which case 111111.
        submit("000000".equals(OldRoutes.smsCode(MOBILE)) ? "111111" : "000000", "abc123");
        Jobs.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.userNamed(MOBILE));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
