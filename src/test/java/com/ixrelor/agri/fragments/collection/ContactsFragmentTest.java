/*
 * Builds CollectionAcitvity for a logged-in user and reads its contacts list row by row. The tests
 * cover unlocking a hidden phone with coins, a rebound row, too few coins, an empty collection and
 * a token replaced elsewhere. Coin balances, unlocked ids and collected addresses are set and read
 * through ResearchRoutes.mine on the server's user, so each test changes that data before open
 * builds the screen.
 */
package com.ixrelor.agri.fragments.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.collect.CollectionAcitvity;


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

/** The contacts tab, as CollectionAcitvity (from the personal centre) shows it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
    private StandInServer server;
    private CollectionAcitvity host;
    private ListView list;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits until the data rows, with footer views excluded, equal rows. For example, two contacts
     * plus one footer count 3, which gives 2.
     */
    private void open(int rows) {
        host = Robolectric.buildActivity(CollectionAcitvity.class).setup().get();
        list = (ListView) host.findViewById(R.id.lv_contacts);
        Jobs.await(() -> Jobs.later() && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
    }

    private String phone(int row) {
        // Binds a fresh row for this position (convertView null) and reads the phone field as the
        // adapter sets it.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_constacts_phone1)).getText().toString();
    }

    @Test
    public void myCollectedContactsAreListedAndAHiddenPhoneIsUnlockedWithCoins() {
        open(2);
        assertEquals("查看联系方式", phone(0));
        assertEquals("13905340001", phone(1));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_constacts_phone1).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("查看联系方式需要消耗10金币", ((TextView) ask.findViewById(R.id.dialogMsgTV)).getText().toString());
        ask.findViewById(R.id.dialogRightBtn).performClick();
        Jobs.await(() -> "13905340002".equals(phone(0)));
        assertEquals("李红梅", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_constacts_name1)).getText().toString());
        assertEquals(110, ResearchRoutes.mine(server.userNamed("agri")).gold);
    }

    @Test
    public void aShownPhoneInARecycledRowAsksForNoCoins() {
        open(2);
        // Row 0's view is reused to bind row 1, whose phone is already shown. Tapping it must open
        // no new dialog, so the latest dialog stays the same object.
        View recycled = list.getAdapter().getView(0, null, list);
        Dialog before = ShadowDialog.getLatestDialog();
        list.getAdapter().getView(1, recycled, list).findViewById(R.id.tv_constacts_phone1).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tooFewCoinsKeepThePhoneHidden() {
        // 9 coins is below the 10 the dialog asks for. After confirming, a top-up toast appears,
        // the phone stays hidden and contact 7002 is not added to the unlocked set.
        ResearchRoutes.mine(server.userNamed("agri")).gold = 9;
        open(2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_constacts_phone1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        Jobs.await(() -> "金币不足,请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("查看联系方式", phone(0));
        assertFalse(ResearchRoutes.mine(server.userNamed("agri")).unlocked.contains(7002));
    }

    @Test
    public void anEmptyCollectionShowsTheEmptyLayoutAndABadTokenAsksToLogInAgain() {
        // With the collection emptied, open(0) returns once the list holds no data rows. The error
        // layout must then show the empty-content text.
        ResearchRoutes.mine(server.userNamed("agri")).collectedAddresses.clear();
        open(0);
        View error = host.findViewById(R.id.errorContainer);
        Jobs.await(() -> Jobs.later() && error.getVisibility() == View.VISIBLE);
        assertEquals("暂无可编辑的内容", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());

        // A new server login replaces the token, so a second activity gets the other-device
        // dialog. Its left button must finish that activity.
        server.login("agri", StandInServer.md5("123456"));
        CollectionAcitvity again = Robolectric.buildActivity(CollectionAcitvity.class).setup().get();
        Jobs.await(() -> Jobs.later() && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        dialog.findViewById(R.id.dialogLeftBtn).performClick();
        assertEquals(true, again.isFinishing());
    }
}
