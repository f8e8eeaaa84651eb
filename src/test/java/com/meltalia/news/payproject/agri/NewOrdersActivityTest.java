package com.meltalia.news.payproject.agri;

import static com.ixrelor.agri.activity.subscribe.ShoppingCatActivityTest.formalOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;
import com.meltalia.billing.BillingStandIn;
import com.meltalia.news.payproject.agri.model.PayOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewOrdersActivityTest {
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
        BillingStandIn.answerPaidForTests(false);
    }

    private static ActivityController<NewOrdersActivity> open() {
        // The "flag" extra is checked again later, when the pay test confirms it is passed on to
        // CashPayActivity.
        return Robolectric.buildActivity(NewOrdersActivity.class, new Intent().putExtra("flag", InitApp.DIR_NAME)).setup();
    }

    private static View row(NewOrdersActivity orders, int position) {
        ListView list = (ListView) orders.findViewById(R.id.ordersListView);
        // getChildAt counts only on-screen rows, so the position is shifted by the first visible
        // one. For example, position 2 with the first visible at 0 gives child 2. If no child
        // exists, the adapter builds a fresh view instead.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheOrdersNewestFirstMarkingTheUnpaid() throws Exception {
        formalOrder(context);
        NewOrdersActivity orders = open().get();
        ListView list = (ListView) orders.findViewById(R.id.ordersListView);
        // The rows load after setup, so the test waits for the three rows before reading them. Row
        // 0 is the unpaid order.
        Jobs.await(() -> list.getCount() == 3);
        View unpaid = row(orders, 0);
        assertEquals("生猪", text(unpaid, R.id.productsTextView));
        assertEquals("￥1500", text(unpaid, R.id.priceTextView));
        assertEquals("待支付", text(unpaid, R.id.stateTextView));
        assertTrue(unpaid.findViewById(R.id.payButton).isShown());
        View paid = row(orders, 1);
        assertEquals("生猪", text(paid, R.id.productsTextView));
        assertEquals("已支付", text(paid, R.id.stateTextView));
        assertFalse(paid.findViewById(R.id.payButton).isShown());
        assertEquals("订单号：AG20240105900101", text(row(orders, 2), R.id.orderIdTextView));
        assertFalse(orders.findViewById(R.id.emptyTextView).isShown());
    }

    @Test
    public void anUnpaidOrderIsPaidFromItsRow() throws Exception {
        formalOrder(context);
        ActivityController<NewOrdersActivity> controller = open();
        NewOrdersActivity orders = controller.get();
        Jobs.await(() -> ((ListView) orders.findViewById(R.id.ordersListView)).getCount() == 3);
        row(orders, 0).findViewById(R.id.payButton).performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(CashPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(InitApp.DIR_NAME, next.getStringExtra("flag"));
        assertEquals("生猪", ((PayOrder) next.getSerializableExtra("order")).getProducts());

        CashPayActivity desk = Robolectric.buildActivity(CashPayActivity.class, next).setup().get();
        BillingStandIn.answerPaidForTests(true);
        desk.findViewById(R.id.payButton).performClick();
        Jobs.await(desk::isFinishing);
        // The orders activity is paused and resumed so its list can refresh. The wait that follows
        // expects row 0 to then read 已支付.
        controller.pause().resume();
        Jobs.await(() -> "已支付".equals(text(row(orders, 0), R.id.stateTextView)));
    }

    @Test
    public void noOrdersOrALoginNoLongerValidShowTheirMessage() {
        // A new user with no orders is added, logged in, and stored in prefs, so the activity
        // loads that user's empty list.
        server.addUser("2002", "nonghu", StandInServer.md5("654321"), "13900000000");
        StandInServer.User user = server.login("nonghu", StandInServer.md5("654321"));
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", user.id);
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", user.token);
        NewOrdersActivity orders = open().get();
        TextView message = (TextView) orders.findViewById(R.id.emptyTextView);
        Jobs.await(message::isShown);
        assertEquals("暂无订单", message.getText().toString());

        // A second login for the same user is expected to leave the stored token stale. The next
        // activity should then show the other-device message and list no rows.
        server.login("nonghu", StandInServer.md5("654321"));
        NewOrdersActivity again = open().get();
        TextView refused = (TextView) again.findViewById(R.id.emptyTextView);
        Jobs.await(refused::isShown);
        assertEquals("您的账号已在其他设备登录,请重新登录", refused.getText().toString());
        assertEquals(0, ((ListView) again.findViewById(R.id.ordersListView)).getCount());
    }
}
