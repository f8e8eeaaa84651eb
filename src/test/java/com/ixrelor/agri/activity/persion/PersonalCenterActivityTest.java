/*
 * Robolectric tests of PersonalCenterActivity, the personal centre with counts and tiles. The
 * tests wait for the counts loaded from the server, then tap each tile through open(), which waits
 * until the activity starts a screen after its token check, and read the target class and flag
 * extra from the Intent. When a server-side re-login makes the check fail, the activity shows the
 * re-login dialog and starts nothing; the dialog's right button opens LoginActivity and blanks the
 * stored user id. The last test empties the collected addresses at the server and expects the
 * contacts count to reload on resume.
 */
package com.ixrelor.agri.activity.persion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.collect.CollectionAcitvity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.newsurvey.MyNewSurveyListActivity;
import com.ixrelor.agri.activity.research.MyMoneyActivity;
import com.ixrelor.agri.activity.research.MySupplyListActivity;
import com.ixrelor.agri.activity.research.ResearchBaseListView;
import com.ixrelor.agri.activity.surveystart.MySurveyStartActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ResearchRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads a TextView's text by view id; the cast fails if the id names another kind of view.
     */
    private static String text(PersonalCenterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the tile and gives the screen that it opens once the token is checked. */
    private static Intent open(PersonalCenterActivity a, int tile) {
        a.findViewById(tile).performClick();
        // The tile starts its screen only after an asynchronous token check, so the wait peeks,
        // which leaves the Intent queued; getNextStartedActivity then removes it, so the next
        // tile's call sees only its own Intent.
        Jobs.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theCountsAreShownAndEachTileOpensItsScreenAfterTheTokenCheck() {
        PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The wait is on the money count only; the other counts are asserted straight after it
        // with no wait of their own.
        Jobs.await(() -> "120".equals(text(a, R.id.tv_money_num)));
        assertEquals("1", text(a, R.id.tv_start_num));
        assertEquals("0", text(a, R.id.tv_join_num));
        assertEquals("1", text(a, R.id.tv_buy_num));
        assertEquals("2", text(a, R.id.tv_contacts_num));

        assertEquals(MyMoneyActivity.class.getName(), open(a, R.id.rl_money).getComponent().getClassName());
        assertEquals(MyNewSurveyListActivity.class.getName(), open(a, R.id.rl_jion).getComponent().getClassName());
        assertEquals(MySurveyStartActivity.class.getName(), open(a, R.id.rl_start).getComponent().getClassName());
        assertEquals(MySupplyListActivity.class.getName(), open(a, R.id.rl_demand).getComponent().getClassName());
        assertEquals(CollectionAcitvity.class.getName(), open(a, R.id.rl_collect).getComponent().getClassName());
        // The bought-reports and contacts tiles both open ResearchBaseListView and differ only in
        // the flag extra, 2 for bought and 3 for contacts; -1 would mean the extra is missing.
        Intent bought = open(a, R.id.rl_buy);
        assertEquals(ResearchBaseListView.class.getName(), bought.getComponent().getClassName());
        assertEquals(2, bought.getIntExtra("flag", -1));
        assertEquals(3, open(a, R.id.rl_contacts).getIntExtra("flag", -1));
        // askedInPlain reports whether the token-check path was requested without TLS, which must
        // not happen for any of the tile taps.
        assertFalse("the token goes over TLS", server.askedInPlain("/integral/checktoken"));
    }

    @Test
    public void aBadTokenAsksToLogInAgainInsteadOfOpeningTheTile() {
        PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // A second login for agri at the server makes the app's token stale, so the tap's token
        // check fails.
        server.login("agri", StandInServer.md5("123456"));
        a.findViewById(R.id.rl_money).performClick();
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // No screen was started, because the failed check showed the dialog instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The user id is read with an empty default, so an empty result means it was removed or
        // blanked.
        assertEquals("", PrefsUtil.getString(a, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
    }

    @Test
    public void aCountThatDropsToZeroShowsZeroWhenTheScreenComesBack() {
        ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        PersonalCenterActivity a = controller.get();
        // The test waits for the count of 2 and for Jobs.quiet() before changing the server data,
        // so the later 0 can only come from the reload on resume.
        Jobs.await(() -> "2".equals(text(a, R.id.tv_contacts_num)) && Jobs.quiet());
        ResearchRoutes.mine(server.userNamed("agri")).collectedAddresses.clear();
        // Pausing and resuming makes the activity fetch the counts again; the contacts count must
        // show 0 rather than keep the old 2.
        controller.pause().resume();
        Jobs.await(() -> "0".equals(text(a, R.id.tv_contacts_num)));
    }
}
