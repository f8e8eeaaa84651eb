/*
 * Tests CommitConfirmActivity, the screen that shows a finished sign-up before payment. signedUp
 * stores a sign-up row for user agri on the server (code, research id, head count and total fee)
 * and builds the matching SurveyInfo, which open passes as the info extra. When the server accepts
 * the payment request, the activity opens CashPayActivity with a PayOrder and finishes. The tests
 * then read the server's orders list and the taken count to check what was recorded. A full survey
 * and an unknown sign-up code are refused, and no order is stored.
 */
package com.ixrelor.agri.activity.newsurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.model.SurveyInfo;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.model.PayOrder;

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
public class CommitConfirmActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /** A sign-up the server holds, and the SurveyInfo that OnLineCommitActivity makes of it. */
    private SurveyInfo signedUp(String code, String researchId, int persons, String total) throws Exception {
        // The server row and the SurveyInfo must share the code; the second test breaks this on
        // purpose to get the unknown-code reply.
        ResearchRoutes.mine(server.userNamed("agri")).signUps.add(new JSONObject().put("sign_up_code", code)
                .put("research_id", researchId).put("cnt", persons).put("total_fee", total));
        SurveyInfo info = new SurveyInfo();
        info.setCompanyName("德州粮油贸易公司");
        info.setContactName("张三");
        info.setTel("13812345678");
        info.setPersonNum(String.valueOf(persons));
        info.setCompanyAddress("山东省济南市历下区");
        info.setCharge("需要");
        info.setBill("1200元/人");
        info.setPrice(total);
        info.setSignUpCode(code);
        return info;
    }

    private CommitConfirmActivity open(SurveyInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommitConfirmActivity.class);
        intent.putExtra("info", info);
        return Robolectric.buildActivity(CommitConfirmActivity.class, intent).setup().get();
    }

    @Test
    public void theSignUpIsShownAndPayingCreatesTheOrderAndOpensTheCashier() throws Exception {
        CommitConfirmActivity a = open(signedUp("SU9", "501", 2, "2400"));
        assertEquals("德州粮油贸易公司", ((TextView) a.findViewById(R.id.companyNameET)).getText().toString());
        assertEquals("山东省济南市历下区", ((TextView) a.findViewById(R.id.compAddressTV)).getText().toString());
        // The button shows the total given to setPrice: here 2 persons at 1200 each, which is
        // 2400.
        assertEquals("确认支付 ￥2400", ((TextView) a.findViewById(R.id.payTv)).getText().toString());

        a.findViewById(R.id.payTv).performClick();
        // The order request runs asynchronously, so the test polls until a start is queued; peek
        // leaves the start in place for getNextStartedActivity.
        Jobs.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CashPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("agri", next.getStringExtra("flag"));
        PayOrder order = (PayOrder) next.getSerializableExtra("order");
        assertEquals("2400", order.getPrice());
        assertTrue(a.isFinishing());
        // The server holds one order whose pay_id equals the one in the PayOrder, tied to SU9 and
        // unpaid ("0"). Research 501 now has 2 places taken, the cnt of the sign-up.
        JSONObject held = ResearchRoutes.mine(server.userNamed("agri")).orders.get(0);
        assertEquals(order.getPayId(), held.getString("pay_id"));
        assertEquals("SU9", held.getString("sign_up_code"));
        assertEquals("0", held.getString("paid"));
        assertEquals(2, ResearchRoutes.taken(501));
    }

    @Test
    public void aFullSurveyOffersTheHotlineAndAnUnknownSignUpIsRefused() throws Exception {
        // Research 504 lacks places for 3 persons, so paying shows the hotline dialog instead of
        // creating an order.
        CommitConfirmActivity a = open(signedUp("SU7", "504", 3, "9000"));
        a.findViewById(R.id.payTv).performClick();
        // Polls until the latest dialog has a dialogMsgTV, so the test reads the message dialog
        // and not some other dialog.
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该调研剩余名额不足,如需参加请致电客服",
                ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        TextView call = (TextView) dialog.findViewById(R.id.dialogLeftBtn);
        assertEquals("拨打电话", call.getText().toString());
        // The left button sends ACTION_DIAL, which only opens the dialer with the number filled
        // in.
        call.performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        assertTrue(ResearchRoutes.mine(server.userNamed("agri")).orders.isEmpty());

        // The server knows SU1, but this SurveyInfo is changed to SU404, so the server finds no
        // such sign-up and its message comes back as a toast.
        SurveyInfo unknown = signedUp("SU1", "501", 1, "1200");
        unknown.setSignUpCode("SU404");
        CommitConfirmActivity b = open(unknown);
        b.findViewById(R.id.payTv).performClick();
        Jobs.await(() -> "报名信息不存在,请重新报名".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ResearchRoutes.mine(server.userNamed("agri")).orders.isEmpty());
    }
}
