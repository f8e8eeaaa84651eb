/*
 * Submits the feedback form and checks what reached the server. A valid entry arrives with its
 * telephone, real_name and suggestion, a product_type of "8" and a non-empty sign, and the user is
 * thanked by toast. An empty phone, a phone starting with 12, or blank content each produce their
 * own toast, and no feedback reaches the server. setUp builds a new activity for each test, and
 * fill() types the fields and presses commit.
 */
package com.ixrelor.agri.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IdeaBackActivityTest {
    private StandInServer server;
    private IdeaBackActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
        activity = Robolectric.buildActivity(IdeaBackActivity.class).setup().get();
    }

    /**
     * The name is fixed, and only the phone and content vary between cases.
     */
    private void fill(String phone, String content) {
        ((EditText) activity.findViewById(R.id.usernameEditText)).setText("张三");
        ((EditText) activity.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) activity.findViewById(R.id.contentEditText)).setText(content);
        activity.findViewById(R.id.commitBtn).performClick();
    }

    @Test
    public void feedbackReachesTheServerAndIsThanked() throws Exception {
        fill("13812345678", "价格更新能再快一些");
        // The thank-you text begins with a space, and the equality check keeps it.
        Jobs.await(() -> " 提交成功,感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.feedback().size());
        Map<String, String> held = server.feedback().get(0);
        assertEquals("13812345678", held.get("telephone"));
        assertEquals("张三", held.get("real_name"));
        assertEquals("价格更新能再快一些", held.get("suggestion"));
        // product_type "8" is sent even though the form has no field for it.
        assertEquals("8", held.get("product_type"));
        // The value of sign is not checked, only that it is non-empty.
        assertTrue(held.get("sign").length() > 0);
    }

    @Test
    public void anEmptyOrWrongPhoneIsRefusedAndNothingIsSent() throws Exception {
        fill("", "内容");
        // These refusals are asserted right after the click with no wait, so each one must toast
        // synchronously.
        assertEquals(activity.getString(R.string.idea_back_note_phone), ShadowToast.getTextOfLatestToast());
        fill("12812345678", "内容");
        assertEquals(activity.getString(R.string.idea_back_note_rule_phone), ShadowToast.getTextOfLatestToast());
        fill("+8613812345678", " ");
        assertEquals(activity.getString(R.string.idea_back_note_hint), ShadowToast.getTextOfLatestToast());
        // Jobs.settle runs before the emptiness check, so that a request started by any of the
        // three clicks would have had its chance to arrive.
        Jobs.settle();
        assertTrue(server.feedback().isEmpty());
    }
}
