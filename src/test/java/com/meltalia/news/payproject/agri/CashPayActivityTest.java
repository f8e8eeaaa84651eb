/*
 * Drives CashPayActivity with orders made through ShoppingCatActivityTest's formalOrder and call
 * helpers. It checks what the desk shows and what the server's order list reports afterwards.
 * BillingStandIn.answerPaidForTests decides whether a payment comes back paid; tests that set it
 * true rely on tearDown setting it back to false. newestOrder reads the first entry of the
 * server's order list, which the tests treat as the order they just made.
 */
package com.meltalia.news.payproject.agri;

import static com.ixrelor.agri.activity.subscribe.ShoppingCatActivityTest.call;
import static com.ixrelor.agri.activity.subscribe.ShoppingCatActivityTest.formalOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.meltalia.billing.BillingStandIn;
import com.meltalia.news.payproject.agri.model.PayOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CashPayActivityTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so a paid answer set by one test does not reach
        // the next.
        BillingStandIn.answerPaidForTests(false);
    }

    private static String text(CashPayActivity desk, int id) {
        return ((TextView) desk.findViewById(id)).getText().toString();
    }

    /** The user's newest order as the server holds it. */
    private JSONObject newestOrder() throws Exception {
        // Reads entry 0 of the info array, right after the test's own order, so the checks rely on
        // the newest order coming first.
        return call(context, "GET", "/agri/5.0/order/list").getJSONArray("info").getJSONObject(0);
    }

    @Test
    public void showsTheOrderItIsGiven() throws Exception {
        Intent intent = formalOrder(context);
        CashPayActivity desk = Robolectric.buildActivity(CashPayActivity.class, intent).setup().get();
        // The order number shown is the server's show_pay_id, so the expected text comes from a
        // fresh call rather than a fixed value.
        assertEquals("订单号：" + newestOrder().getString("show_pay_id"), text(desk, R.id.orderIdTextView));
        assertEquals("订购产品：生猪", text(desk, R.id.productsTextView));
        assertEquals("应付金额：￥1500", text(desk, R.id.priceTextView));
        // The expected validity is one year from the day the test runs.
        assertEquals("有效期：" + LocalDate.now().plusYears(1), text(desk, R.id.dateTextView));
        assertTrue(desk.findViewById(R.id.payButton).isEnabled());
    }

    @Test
    public void anUnpaidAnswerLeavesTheOrderUnpaid() throws Exception {
        CashPayActivity desk = Robolectric.buildActivity(CashPayActivity.class, formalOrder(context)).setup().get();
        // No paid answer is set, so the tap shows the unfinished text at once. Settling afterwards
        // confirms that the desk stays open and the status stays "0".
        desk.findViewById(R.id.payButton).performClick();
        assertEquals("支付未完成", text(desk, R.id.payStateTextView));
        Jobs.settle();
        assertFalse(desk.isFinishing());
        assertEquals("0", newestOrder().getString("status"));
    }

    @Test
    public void aPaidAnswerTurnsTheOrderPaidAndOpensTheProduct() throws Exception {
        server.userNamed("agri").state.put("subscribed", new ArrayList<>(Arrays.asList(101)));   // agri's 生猪 subscription has ended
        // The paid answer is set after the desk is built and before the pay tap, with alipayRadio
        // selected first.
        CashPayActivity desk = Robolectric.buildActivity(CashPayActivity.class, formalOrder(context)).setup().get();
        BillingStandIn.answerPaidForTests(true);
        desk.findViewById(R.id.alipayRadio).performClick();
        desk.findViewById(R.id.payButton).performClick();
        Jobs.await(desk::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", newestOrder().getString("status"));
        // Reads the first product of the second zx_info group, which should now be the paid
        // product with class_status 3.
        JSONArray livestock = call(context, "GET", "/agri/5.0/can_subscribe_pro_list").getJSONArray("zx_info")
                .getJSONObject(1).getJSONArray("products");
        assertEquals("生猪", livestock.getJSONObject(0).getString("pname"));
        assertEquals(3, livestock.getJSONObject(0).getInt("class_status"));
    }

    @Test
    public void aGoldOrderShowsItsPriceAndIsPaidToo() throws Exception {
        // A gold order is created directly on the server, and its info fields are copied into a
        // PayOrder. The flag extra InitApp.DIR_NAME and the order extra are how the desk receives
        // it here instead of through formalOrder.
        JSONObject info = call(context, "POST", "/research/1.0/goldorder", "source", "ad", "contract_id", "602",
                "golden_count", "300", "total_fee", "30").getJSONObject("info");
        PayOrder order = new PayOrder();
        order.setEPayId(info.getString("e_pay_id"));
        order.setPayId(info.getString("pay_id"));
        order.setPrice(info.getString("price"));
        order.setEffectiveDate(info.getString("effective_date"));
        order.setOrderType(info.getString("order_type"));
        order.setPros(info.getString("pros"));
        CashPayActivity desk = Robolectric.buildActivity(CashPayActivity.class,
                new Intent().putExtra("flag", InitApp.DIR_NAME).putExtra("order", order)).setup().get();
        // The product line shows golden_count 300 and the price shows total_fee 30.
        assertEquals("订购产品：300金币", text(desk, R.id.productsTextView));
        assertEquals("应付金额：￥30", text(desk, R.id.priceTextView));
        BillingStandIn.answerPaidForTests(true);
        desk.findViewById(R.id.payButton).performClick();
        Jobs.await(desk::isFinishing);
        assertEquals("1", newestOrder().getString("status"));
    }

    @Test
    public void aPaymentIsNotTakenForALoginNoLongerValid() throws Exception {
        CashPayActivity desk = Robolectric.buildActivity(CashPayActivity.class, formalOrder(context)).setup().get();
        // The desk and its order are made under the first session. This server login then replaces
        // that session before the pay tap.
        server.login("agri", StandInServer.md5("123456"));
        BillingStandIn.answerPaidForTests(true);
        desk.findViewById(R.id.payButton).performClick();
        Jobs.await(() -> "您的账号已在其他设备登录,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, the pay button stays enabled and the desk stays open.
        assertTrue(desk.findViewById(R.id.payButton).isEnabled());
        assertFalse(desk.isFinishing());
        // Logging in again lets newestOrder's call run with a valid session, and it shows the
        // order still unpaid.
        Jobs.login(context);
        assertEquals("0", newestOrder().getString("status"));
    }
}
