/*
 * Robolectric tests of the registration form. A free mobile number moves on to the confirmation
 * screen carrying it as the mobile extra, a malformed or already registered one stays on the form
 * with a toast, and the agreement link opens its screen.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private RegisterActivity activity;

    @Before
    public void setUp() {
        Jobs.server();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * Fills the phone field and presses the register button, the one way each test submits.
     */
    private void submit(String mobile) {
        ((EditText) activity.findViewById(R.id.reg_phone)).setText(mobile);
        activity.findViewById(R.id.reg_btn).performClick();
    }

    @Test
    public void aFreeMobileGoesOnToTheConfirmation() {
        submit("13900002222");
        Jobs.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900002222", next.getStringExtra("mobile"));
    }

    @Test
    public void aWrongOrTakenMobileStaysOnTheForm() {
        // 12812345678 is rejected at once, so its toast is read with no wait; 13812345678 is well
        // formed but already taken at the server, so its toast is awaited.
        submit("12812345678");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        submit("13812345678");
        Jobs.await(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));
        // Neither rejected attempt may start another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theAgreementOpens() {
        activity.findViewById(R.id.agreement).performClick();
        assertEquals(AgreementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
