/*
 * Robolectric tests of MySupplyDetailActivity, which open() starts with a gongqiu_id extra as
 * MySupplyListActivity passes it. For post 3001 the test waits for the phone, checks the content
 * lines and expects a tap on the phone to start an ACTION_DIAL Intent for it. For post 3006, which
 * agri neither published nor exchanged, the server's refusal shows a toast and a tap on the phone
 * starts nothing.
 */
package com.ixrelor.agri.activity.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySupplyDetailActivityTest {

    @Before
    public void setUp() {
        // Jobs.server() is called only for its effect here; this class keeps no handle on the
        // server.
        Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /** Opened as MySupplyListActivity does. */
    private static MySupplyDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySupplyDetailActivity.class).putExtra("gongqiu_id", id);
        return Robolectric.buildActivity(MySupplyDetailActivity.class, intent).setup().get();
    }

    @Test
    public void thePostIsShownAndItsContactIsCalled() {
        MySupplyDetailActivity a = open("3001");
        TextView tel = (TextView) a.findViewById(R.id.telTV);
        // contains lets the wait end as soon as the number shows, whatever its prefix; the exact
        // text is asserted next.
        Jobs.await(() -> tel.getText().toString().contains("13800001111"));
        assertEquals("联系方式:13800001111", tel.getText().toString());
        assertEquals("[供应]\n品种:玉米\n数量:500吨\n产地:山东德州\n联系人:刘经理",
                ((TextView) a.findViewById(R.id.contentTV)).getText().toString());
        tel.performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // ACTION_DIAL opens the dialler with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001111", dial.getDataString());
    }

    @Test
    public void aPostNotMineNorExchangedIsRefusedAndItsPhoneCannotBeCalled() {
        MySupplyDetailActivity a = open("3006");
        Jobs.await(() -> "兑换后才能查看该供求信息".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.telTV).performClick();
        // A null next Intent means the tap started nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
