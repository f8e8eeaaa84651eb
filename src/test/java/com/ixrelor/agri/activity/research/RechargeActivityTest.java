/*
 * Robolectric tests of RechargeActivity, opened with source ad as MyMoneyActivity does. It loads
 * three packages into a grid, and the button shows the price of the chosen package; picking the
 * second package changes that price. Pressing the button creates an order at the server, starts
 * CashPayActivity with a PayOrder and finishes. The held order carries contract 602 and source ad,
 * and agri's gold is still 120 when the cashier opens. When the session has ended elsewhere,
 * pressing the button shows the re-login dialog and no order is stored.
 */
package com.ixrelor.agri.activity.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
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

import standin.ResearchRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /** Opened as MyMoneyActivity does. */
    private static RechargeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("source", "ad");
        return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
    }

    @Test
    public void aPickedPackageIsOrderedAndTheCashierOpens() throws Exception {
        RechargeActivity a = open();
        Button button = (Button) a.findViewById(R.id.rechargeB);
        // Before any pick, the button shows the first package's price with a ¥ sign.
        Jobs.await(() -> "立即充值  ¥6".equals(button.getText().toString()));
        GridView grid = (GridView) a.findViewById(R.id.moneyGV);
        assertEquals(3, grid.getAdapter().getCount());
        // Grid positions are zero-based, so 1 is the second of the three packages.
        assertEquals("300金币", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv1)).getText().toString());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // After a pick, the price is shown with 元 after it instead of ¥ before it.
        assertEquals("立即充值  30元", button.getText().toString());

        button.performClick();
        Jobs.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CashPayActivity.class.getName(), next.getComponent().getClassName());
        // The PayOrder travels as a Serializable extra named order, and its price is a string.
        assertEquals("30", ((PayOrder) next.getSerializableExtra("order")).getPrice());
        assertTrue(a.isFinishing());
        // The first and only held order is the one just made.
        JSONObject held = ResearchRoutes.mine(server.userNamed("agri")).orders.get(0);
        assertEquals("602", held.getString("contract_id"));
        assertEquals("ad", held.getString("source"));
        // Gold is unchanged because ordering alone does not credit coins.
        assertEquals(120, ResearchRoutes.mine(server.userNamed("agri")).gold);
    }

    @Test
    public void aBadTokenAsksToLogInAgainAndNoOrderIsMade() {
        RechargeActivity a = open();
        Button button = (Button) a.findViewById(R.id.rechargeB);
        // The second login comes after the packages have loaded, so only the order request meets
        // the ended session.
        Jobs.await(() -> "立即充值  ¥6".equals(button.getText().toString()));
        server.login("agri", StandInServer.md5("123456"));
        button.performClick();
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV)).getText().toString());
        // No order is held, since the refused request stored nothing.
        assertTrue(ResearchRoutes.mine(server.userNamed("agri")).orders.isEmpty());
    }
}
