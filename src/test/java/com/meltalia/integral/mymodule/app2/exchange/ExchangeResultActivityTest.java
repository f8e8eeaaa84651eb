/*
 * Opens each of the three exchange result activities with type and exchange_id extras for the
 * logged-in user. It waits until the status text is filled or a toast appears, then reads the
 * title, status, name, score, date and detail lines. details joins the detail container's text
 * views with newlines, so each expected string lists the lines in the order the screen adds them.
 * An unknown id leaves the status empty and adds no detail lines.
 */
package com.meltalia.integral.mymodule.app2.exchange;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.meltalia.integral.mymodule.app2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The three exchange result screens, each opened from an exchange record as the records page does. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeResultActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /**
     * The extras are the pair the records list puts on its intent. The wait also accepts a toast,
     * so the unknown-record case returns as well.
     */
    private static Activity open(Class<? extends Activity> screen, String type, String exchangeId) {
        Activity result = Robolectric.buildActivity(screen,
                new Intent().putExtra("type", type).putExtra("exchange_id", exchangeId)).setup().get();
        Jobs.await(() -> text(result, R.id.statusTextView).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return result;
    }

    private static String text(Activity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /** The record's own lines, "label：value". */
    private static String details(Activity result) {
        LinearLayout lines = (LinearLayout) result.findViewById(R.id.detailContainer);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.getChildCount(); i++) {
            // The first line gets no leading newline; an empty container yields "".
            text.append(i == 0 ? "" : "\n").append(((TextView) lines.getChildAt(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void aGoodsExchangeShowsWhereTheGoodsGo() {
        // Type "sw" with id "1" is the pairing the points screen's record click produced.
        Activity result = open(ExchangeObjectResultActivity.class, "sw", "1");
        assertEquals("实物兑换", text(result, R.id.titleTextView));
        assertEquals("已发货", text(result, R.id.statusTextView));
        assertEquals("农业实用技术手册", text(result, R.id.nameTextView));
        assertEquals("消耗500积分", text(result, R.id.scoreTextView));
        assertEquals("兑换时间：2024-11-18 08:45:00", text(result, R.id.dateTextView));
        assertEquals("收货人：张三\n联系电话：13812345678\n收货地址：北京市海淀区中关村大街1号\n快递单号：SF1234567890",
                details(result));
    }

    @Test
    public void aCashExchangeShowsTheAmountAndAccount() {
        Activity result = open(ExchangeCrashResultActivity.class, "xj", "2");
        assertEquals("现金红包10元", text(result, R.id.nameTextView));
        assertEquals("兑换金额：10元\n收款账户：微信 agri", details(result));
    }

    @Test
    public void anInformationExchangeShowsTheProductAndUntilWhen() {
        Activity result = open(ExchangeInfoResultActivity.class, "zx", "3");
        assertEquals("已开通", text(result, R.id.statusTextView));
        assertEquals("开通产品：玉米\n有效期至：2025-02-05", details(result));
    }

    @Test
    public void anUnknownRecordIsReported() {
        // Id 99 is not among the records the server returns, which gives the toast and an empty
        // screen.
        Activity result = open(ExchangeInfoResultActivity.class, "zx", "99");
        assertEquals("兑换记录不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(result, R.id.statusTextView));
        assertEquals(0, ((LinearLayout) result.findViewById(R.id.detailContainer)).getChildCount());
    }
}
