/*
 * Fills and submits the form that proposes a survey, then checks what the server holds. setUp logs
 * in and builds the activity, and fill() sets the four fields and clicks commit, so each call is
 * one submission. ResearchRoutes.sponsor(6004) reads the proposal stored under id 6004, and null
 * there shows that nothing was stored.
 */
package com.ixrelor.agri.activity.surveystart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ResearchRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyStartActivityTest {
    private StandInServer server;
    private SurveyStartActivity a;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
        a = Robolectric.buildActivity(SurveyStartActivity.class).setup().get();
    }

    private void fill(String product, String goal, String time, String area) {
        ((EditText) a.findViewById(R.id.startNameET)).setText(product);
        ((EditText) a.findViewById(R.id.startGoalET)).setText(goal);
        ((EditText) a.findViewById(R.id.startTimeET)).setText(time);
        ((EditText) a.findViewById(R.id.startAreaET)).setText(area);
        // The commit is clicked inside fill(), so each call submits the form.
        a.findViewById(R.id.startCommitTv).performClick();
    }

    @Test
    public void aProposedSurveyIsHeldByTheServerAndTheSuccessPageOpens() throws Exception {
        fill("白糖", "了解新榨季开榨进度", "2026年12月", "广西南宁");
        Jobs.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SurveyStartSucessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // 6004 is the id the new proposal is stored under; it records owner 1001 and a title built
        // from area, product and 调研: 广西南宁 + 白糖 + 调研.
        JSONObject held = ResearchRoutes.sponsor(6004);
        assertEquals("1001", held.getString("owner"));
        assertEquals("白糖", held.getString("research_class"));
        assertEquals("广西南宁", held.getString("research_addr"));
        assertEquals("广西南宁白糖调研", held.getString("title"));
        assertFalse("the form goes over TLS", server.askedInPlain("/research/1.0/addsponsor"));
    }

    @Test
    public void aBlankFieldIsRefusedAndNothingIsSent() throws Exception {
        // A time field of one space counts as blank: the toast appears at once, and after settling
        // nothing is stored and no page starts.
        fill("白糖", "了解新榨季开榨进度", " ", "广西南宁");
        assertEquals("您的信息未填写完整", ShadowToast.getTextOfLatestToast());
        Jobs.settle();
        assertNull(ResearchRoutes.sponsor(6004));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aBadTokenAsksToLogInAgain() throws Exception {
        // After the second server-side login the submission brings up the relogin dialog and
        // nothing is stored under 6004.
        server.login("agri", StandInServer.md5("123456"));
        fill("白糖", "了解新榨季开榨进度", "2026年12月", "广西南宁");
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV)).getText().toString());
        assertNull(ResearchRoutes.sponsor(6004));
    }

    @Test
    public void aRefusedSurveyCanBeSentAgain() {
        server.login("agri", StandInServer.md5("123456"));
        fill("白糖", "了解新榨季开榨进度", "2026年12月", "广西南宁");
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null);
        // After the refusal the commit button is clickable again, so the form can be sent once
        // more.
        assertTrue(a.findViewById(R.id.startCommitTv).isClickable());
    }
}
