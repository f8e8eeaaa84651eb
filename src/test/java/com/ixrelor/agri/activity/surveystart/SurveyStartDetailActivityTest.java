/*
 * Drives SurveyStartDetailActivity under Robolectric against the server from Jobs.server(). The
 * tests cover showing a proposal and liking it, joining it with a company contact that the next
 * visit prefills, and refusing guests and bad form input. Every screen is opened through open,
 * which puts the id as an int extra under the key it is given. Tests that act as a user call
 * Jobs.login before opening. The kept server reference lets the first two tests check, at their
 * end, which research paths were asked in plain.
 */
package com.ixrelor.agri.activity.surveystart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ResearchRoutes;
import standin.StandInServer;

/**
 * SurveystartListActivity puts the id under the key "" (a blanked literal), so the screen reads
 * id 0 from it; the screen's own jobs are started here with the key "id" that it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyStartDetailActivityTest {
    /**
     * Kept from setUp so tests can ask the server which paths it was asked in plain.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
    }

    /**
     * Builds the screen and runs it through setup, so it is created, started and resumed before
     * any view is read; the id goes in as an int, so a reader under another key gets its default
     * instead.
     */
    private static SurveyStartDetailActivity open(String key, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyStartDetailActivity.class).putExtra(key, id);
        return Robolectric.buildActivity(SurveyStartDetailActivity.class, intent).setup().get();
    }

    /**
     * Reads any TextView or EditText on the screen as a plain string, for comparing with the
     * expected Chinese labels.
     */
    private static String text(SurveyStartDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Types all three form fields and then presses the commit view, so each call is one complete
     * submission attempt.
     */
    private static void fill(SurveyStartDetailActivity a, String company, String contact, String tel) {
        ((EditText) a.findViewById(R.id.companyNameET)).setText(company);
        ((EditText) a.findViewById(R.id.contactNameET)).setText(contact);
        ((EditText) a.findViewById(R.id.telET)).setText(tel);
        a.findViewById(R.id.comeonCommitTv).performClick();
    }

    @Test
    public void theProposalIsShownAndLiked() throws Exception {
        Jobs.login(RuntimeEnvironment.getApplication());
        SurveyStartDetailActivity a = open("id", 6001);
        // The detail arrives asynchronously, so the test polls until the like label shows the
        // loaded count before checking the other fields.
        Jobs.await(() -> "赞2".equals(text(a, R.id.likeCountTv)));
        assertEquals("王先生", text(a, R.id.startNameET));
        assertEquals("玉米", text(a, R.id.startProductET));
        assertEquals("吉林长春", text(a, R.id.startAreaET));
        // A successful like turns the label into the liked text, shows a toast and makes the
        // layout unclickable, so a second like cannot be sent from this screen.
        a.findViewById(R.id.likeLayout).performClick();
        Jobs.await(() -> "已赞".equals(text(a, R.id.likeCountTv)));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.likeLayout).isClickable());

        // A fresh screen for the same id must show the liked state from the server; the final
        // check asserts that neither the detail path nor the like path was asked in plain at any
        // point in the test.
        SurveyStartDetailActivity again = open("id", 6001);
        Jobs.await(() -> "已赞".equals(text(again, R.id.likeCountTv)));
        assertFalse(server.askedInPlain("/research/1.0/getsponsordetail") || server.askedInPlain("/research/1.0/zansponsor"));
    }

    @Test
    public void joiningLeavesTheCompanysContactWhichTheNextVisitPrefills() throws Exception {
        Jobs.login(RuntimeEnvironment.getApplication());
        SurveyStartDetailActivity a = open("id", 6002);
        // Pressing join shows the dialog at once, before any network work.
        a.findViewById(R.id.comeonTv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dialogLinear).getVisibility());
        // Lets pending jobs run before the form is typed, so the submission starts from a screen
        // with no work still queued.
        Jobs.settle();
        fill(a, "成都饲料公司", "李四", "13912345678");
        Jobs.await(() -> a.findViewById(R.id.dialogLinear).getVisibility() == View.GONE);
        assertEquals("提交成功,我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
        // The server keeps each visit body it accepts; the first one here is this join, carrying
        // the sponsor id as the string "6002" and the typed company name.
        JSONObject held = ResearchRoutes.visits().get(0);
        assertEquals("6002", held.getString("sponsor_id"));
        assertEquals("成都饲料公司", held.getString("company"));

        // On a second visit, pressing join fills the dialog from the contact left earlier. That
        // data arrives asynchronously, hence the wait on the company field before the phone is
        // checked.
        SurveyStartDetailActivity again = open("id", 6002);
        again.findViewById(R.id.comeonTv).performClick();
        Jobs.await(() -> "成都饲料公司".equals(text(again, R.id.companyNameET)));
        assertEquals("13912345678", text(again, R.id.telET));
        assertFalse(server.askedInPlain("/research/1.0/sponsorvisit") || server.askedInPlain("/research/1.0/getvisitinfo"));
    }

    @Test
    public void aWrongPhoneIsRefusedLikeAndJoinNeedALoginAndTheListsBlankKeyFindsNothing() throws Exception {
        // A guest is sent to LoginActivity by both the like layout and the join view, checked one
        // after the other on the same screen.
        SurveyStartDetailActivity guest = open("id", 6001);
        guest.findViewById(R.id.likeLayout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        guest.findViewById(R.id.comeonTv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        Jobs.login(RuntimeEnvironment.getApplication());
        SurveyStartDetailActivity a = open("id", 6001);
        a.findViewById(R.id.comeonTv).performClick();
        Jobs.settle();
        // A number starting with 2 gets the phone-rule message, and a blank company gets the
        // incomplete-form toast. Both are refused locally.
        fill(a, "公司", "李四", "23912345678");
        assertEquals(a.getString(R.string.idea_back_note_rule_phone), ShadowToast.getTextOfLatestToast());
        fill(a, "", "李四", "13912345678");
        assertEquals("您的信息未填写完整", ShadowToast.getTextOfLatestToast());
        // After pending work has run, an empty visit list confirms that neither refused form
        // reached the server.
        Jobs.settle();
        assertTrue(ResearchRoutes.visits().isEmpty());

        // Opened under the empty key, the screen reads no usable id and ends with the not-found
        // toast, which arrives asynchronously.
        open("", 6001);
        Jobs.await(() -> "该调研不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
