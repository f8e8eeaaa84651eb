/*
 * Robolectric tests of MyMoneyActivity. Once logged in, it loads agri's gold balance, an expiry
 * line and a log of coin entries. The recharge view starts RechargeActivity with source ad, and
 * the help icon shows a dialog about which coins expire. When the server reports the session ended
 * elsewhere, it shows the re-login dialog instead, clears the stored user id and leaves the
 * balance at 0.
 */
package com.ixrelor.agri.activity.research;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyMoneyActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theBalanceItsExpiryAndTheCoinLogAreShownAndRechargeOpens() {
        MyMoneyActivity a = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        TextView money = (TextView) a.findViewById(R.id.moneyTV);
        // The wait is on the balance only; the expiry line and the log rows are asserted straight
        // after it without their own wait.
        Jobs.await(() -> Jobs.later() && "120".equals(money.getText().toString()));
        assertEquals("金币截止日期:2026-12-31", ((TextView) a.findViewById(R.id.tv_date)).getText().toString());
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // Footer rows are subtracted, leaving the two coin-log entries.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("每日抽奖+20", ((TextView) first.findViewById(R.id.titleTV)).getText().toString());
        // Each log row shows its time to the minute.
        assertEquals("2026-06-02 09:30", ((TextView) first.findViewById(R.id.dateTV)).getText().toString());

        a.findViewById(R.id.rechargeTV).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ad", next.getStringExtra("source"));

        a.findViewById(R.id.iv_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("您通过每日抽奖所得金币,行情竞猜所得金币、分享所得金币等均可无限期使用，仅平台上线时赠送您的金币到期后清零。",
                ((TextView) help.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void aBadTokenForgetsTheUserAndAsksToLogInAgain() {
        // The second login happens before the activity is built, so its very first load meets the
        // ended session.
        server.login("agri", StandInServer.md5("123456"));
        MyMoneyActivity a = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        Jobs.await(() -> Jobs.later() && ShadowDialog.getLatestDialog() != null);
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV)).getText().toString());
        assertEquals("", PrefsUtil.getString(a, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        // The balance stays at 0 because no balance reply was applied.
        assertEquals("0", ((TextView) a.findViewById(R.id.moneyTV)).getText().toString());
    }
}
