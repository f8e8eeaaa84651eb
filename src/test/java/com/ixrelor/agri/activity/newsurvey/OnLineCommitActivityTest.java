/*
 * Tests OnLineCommitActivity, the sign-up form for a research, from filling the form to the
 * server's answer. open passes the research id and the per-person fee as the extras an enroll link
 * yields, and fill sets the four text fields. The tests then press commit and read toasts,
 * dialogs, preferences and agri's sign-up list on the server. An accepted form is stored on the
 * server, saved locally to prefill the next visit, and leads to CommitConfirmActivity. Local
 * checks refuse a bad form before any request is sent, and a server refusal keeps nothing and
 * allows another try.
 */
package com.ixrelor.agri.activity.newsurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.SurveyInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ResearchRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnLineCommitActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /** Started as BusinessActivity does for an "enroll" link of a plan page. */
    private OnLineCommitActivity open(String researchId, String fee) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnLineCommitActivity.class);
        intent.putExtra("surveyId", researchId);
        // The fee goes under the key singleFree and is shown unchanged in chargeTv; the total is
        // this fee times the head count.
        intent.putExtra("singleFree", fee);
        return Robolectric.buildActivity(OnLineCommitActivity.class, intent).setup().get();
    }

    private static void fill(OnLineCommitActivity a, String company, String contact, String tel, String persons) {
        ((EditText) a.findViewById(R.id.companyNameET)).setText(company);
        ((EditText) a.findViewById(R.id.contactNameET)).setText(contact);
        ((EditText) a.findViewById(R.id.telET)).setText(tel);
        ((EditText) a.findViewById(R.id.personNumET)).setText(persons);
    }

    /**
     * Returns null while no dialog is showing, so it can be polled; a latest dialog that was
     * dismissed counts as none.
     */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialogMsgTV)).getText().toString();
    }

    @Test
    public void aSignUpReachesTheServerAndOpensTheConfirmationWhichTheNextVisitPrefills() throws Exception {
        OnLineCommitActivity a = open("501", "1200");
        assertEquals("1200", ((TextView) a.findViewById(R.id.chargeTv)).getText().toString());
        fill(a, "德州粮油贸易公司", "张三", "13812345678", "2");
        // Tapping the address row opens a picker, and its positive button accepts the preselected
        // region; idling the main looper runs the posted update before the text is read.
        a.findViewById(R.id.compAddressLinear).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The region is shown with spaces between its parts, while the SurveyInfo below joins the
        // parts without spaces and appends the detail address.
        assertEquals("山东省 济南市 历下区", ((TextView) a.findViewById(R.id.compAddressTV)).getText().toString());
        ((EditText) a.findViewById(R.id.detailAddressET)).setText("经十路1号");
        ((RadioButton) a.findViewById(R.id.nobillRB)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.interview_check)).setChecked(true);
        // Committed with nobillRB checked, which becomes charge 不需要, and with interview_check
        // ticked, which the server records as need_visit 1 with need_voice 0.
        a.findViewById(R.id.onlineCommitTv).performClick();

        Jobs.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommitConfirmActivity.class.getName(), next.getComponent().getClassName());
        SurveyInfo info = (SurveyInfo) next.getSerializableExtra("info");
        assertEquals("德州粮油贸易公司", info.getCompanyName());
        assertEquals("山东省济南市历下区经十路1号", info.getCompanyAddress());
        // A price of 2400 is 2 persons times the 1200 fee, and the bill keeps the fee as 1200元/人.
        assertEquals("2400", info.getPrice());
        assertEquals("1200元/人", info.getBill());
        assertEquals("不需要", info.getCharge());

        // The code in the confirmation matches the one on the server's row, and area holds only
        // the district part of the picked region.
        JSONObject held = ResearchRoutes.mine(server.userNamed("agri")).signUps.get(0);
        assertEquals(info.getSignUpCode(), held.getString("sign_up_code"));
        assertEquals("501", held.getString("research_id"));
        assertEquals("0", held.getString("need_voice"));
        assertEquals("1", held.getString("need_visit"));
        assertEquals("历下区", held.getString("area"));

        // A form for another research opens prefilled from the saved data: the company, the spaced
        // region and the no-bill choice.
        OnLineCommitActivity again = open("502", "800");
        assertEquals("德州粮油贸易公司", ((EditText) again.findViewById(R.id.companyNameET)).getText().toString());
        assertEquals("山东省 济南市 历下区", ((TextView) again.findViewById(R.id.compAddressTV)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.nobillRB)).isChecked());
    }

    @Test
    public void anIncompleteFormAWrongPhoneOrNoNetworkIsRefusedAndNothingIsSentOrKept() {
        // Each refusal is checked by its toast, in this order: an empty company, a ten-digit
        // phone, a head count that is only a space, and then no active network.
        OnLineCommitActivity a = open("501", "1200");
        fill(a, "", "张三", "13812345678", "2");
        a.findViewById(R.id.onlineCommitTv).performClick();
        assertEquals("您的信息未填写完整", ShadowToast.getTextOfLatestToast());
        fill(a, "公司", "张三", "1381234567", "2");
        a.findViewById(R.id.onlineCommitTv).performClick();
        assertEquals(a.getString(R.string.idea_back_note_rule_phone), ShadowToast.getTextOfLatestToast());
        fill(a, "公司", "张三", "13812345678", " ");
        a.findViewById(R.id.onlineCommitTv).performClick();
        assertEquals("您的信息未填写完整", ShadowToast.getTextOfLatestToast());
        // With no active network, the connectivity check fails before anything is sent.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(a, "公司", "张三", "13812345678", "2");
        a.findViewById(R.id.onlineCommitTv).performClick();
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
        // None of the refusals saved anything under SURVEY_COMMIT_KEY.
        assertEquals("", PrefsUtil.getString(a, "USER_PRIVATE_DATA", "SURVEY_COMMIT_KEY", ""));
        // Runs pending work first, so any request that had been sent would already have reached
        // the server when its list is checked.
        Jobs.settle();
        assertTrue(ResearchRoutes.mine(server.userNamed("agri")).signUps.isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A finger's tap, which a view that is not clickable ignores. */
    private static void tap(View view) {
        // DOWN and UP at the same point, 50 ms apart, make a tap; idling the main looper runs the
        // click that the view posts on UP.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSignUpTheServerRefusedCanBeSentAgain() {
        // Research 503 is not open for sign-up. tap is used instead of performClick, so the second
        // try gets through only if the button is clickable again after the refusal.
        OnLineCommitActivity a = open("503", "900");
        fill(a, "公司", "张三", "13812345678", "1");
        tap(a.findViewById(R.id.onlineCommitTv));
        Jobs.await(() -> "该调研当前不在报名中".equals(ShadowToast.getTextOfLatestToast()));
        int toasts = ShadowToast.shownToastCount();
        tap(a.findViewById(R.id.onlineCommitTv));
        // The count grows only when a new toast is shown, so matching text alone would not prove a
        // second send.
        Jobs.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("该调研当前不在报名中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedSurveyIsRefusedWithTheServersMessageAndABadTokenAsksToLogInAgain() {
        OnLineCommitActivity a = open("503", "900");
        fill(a, "公司", "张三", "13812345678", "1");
        a.findViewById(R.id.onlineCommitTv).performClick();
        Jobs.await(() -> "该调研当前不在报名中".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Logging agri in again on the server replaces the token the app holds, so the next
        // request carries a token the server no longer accepts.
        server.login("agri", StandInServer.md5("123456"));
        OnLineCommitActivity b = open("501", "1200");
        fill(b, "公司", "张三", "13812345678", "1");
        b.findViewById(R.id.onlineCommitTv).performClick();
        Jobs.await(() -> dialogMessage() != null);
        assertEquals("您的账号已在其他设备登录,请重新登录", dialogMessage());
        // The stored user id is cleared, while the form stays open behind the dialog and nothing
        // reaches the server.
        assertEquals("", PrefsUtil.getString(b, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertTrue(ResearchRoutes.mine(server.userNamed("agri")).signUps.isEmpty());
        assertFalse(b.isFinishing());
    }
}
