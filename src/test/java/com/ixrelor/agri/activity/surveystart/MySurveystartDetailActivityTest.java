/*
 * Opens the survey detail screen with an id extra, as the list screen does, and checks that a
 * known proposal fills its fields and offers a share popup, while an unknown id is reported by a
 * toast. open() builds the activity straight from an intent, so no list screen is needed.
 */
package com.ixrelor.agri.activity.surveystart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MySurveystartDetailActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /** Opened as MySurveyStartActivity does. */
    private static MySurveystartDetailActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySurveystartDetailActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(MySurveystartDetailActivity.class, intent).setup().get();
    }

    private static String text(MySurveystartDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myProposalIsShownAndOffersToBeShared() {
        MySurveystartDetailActivity a = open(6003);
        // The product field is awaited because the detail fills in later; the other fields are
        // read only once it holds 棉花.
        Jobs.await(() -> "棉花".equals(text(a, R.id.startProductET)));
        assertEquals("agri", text(a, R.id.startNameET));
        assertEquals("了解轧花厂开机率", text(a, R.id.startGogalET));
        assertEquals("新疆阿克苏", text(a, R.id.startAreaET));
        assertFalse("the detail is asked for over TLS", StandInServer.start().askedInPlain("/research/1.0/getsponsordetail"));
        a.findViewById(R.id.shareSurveyIv).performClick();
        // The share popup is found as the latest PopupWindow on the application's shadow.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
    }

    @Test
    public void anUnknownProposalIsReported() {
        // 6999 is an id the server does not know; the only sign is the toast, which is awaited.
        open(6999);
        Jobs.await(() -> "该调研不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
