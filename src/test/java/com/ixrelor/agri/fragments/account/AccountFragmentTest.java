/*
 * Drives the account page of MainActivity under Robolectric against the server from Jobs.server().
 * Each test checks what the page shows logged in or out and which screen each entry starts. logIn
 * writes the session and contact prefs, and openTab then builds MainActivity, switches to the
 * account page and keeps the fragment's view in tab. open, text and awaitStarted read from that
 * view and from the activity's queue of started intents. logIn has to run before openTab so the
 * page is built with the stored session already in place.
 */
package com.ixrelor.agri.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.account.AccountCollectActivity;
import com.ixrelor.agri.activity.account.IdeaBackActivity;
import com.ixrelor.agri.activity.account.PersonalActivity;
import com.ixrelor.agri.activity.account.PushNewsListActivity;
import com.ixrelor.agri.activity.account.SettingActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.message.MessageActivity;
import com.ixrelor.agri.activity.web.AgriExploreActivity;
import com.ixrelor.agri.activity.web.WebviewActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.meltalia.integral.mymodule.app2.activity.IntegralNewMainActivity;
import com.meltalia.news.payproject.agri.NewOrdersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The account tab ("我的") as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    /**
     * Kept so tests can read a user's token on the server and swap the replies of single routes.
     */
    private StandInServer server;
    private Context context;
    private MainActivity activity;
    private View tab;

    /**
     * Runs before each test: fetches the server and the application context, which is the context
     * every PrefsUtil call here reads and writes.
     */
    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** Logged in as the login screen leaves it: the session and the customer manager. */
    private void logIn() {
        Jobs.login(context);
        // The contact name and phone feed the manager line and the dial intent checked in
        // showsTheUserAndTheManagerToCall.
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "王经理");
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "13900001234");
    }

    private void openTab() {
        // setup() takes the activity through create, start and resume, so its pages and click
        // listeners exist before the tab switch.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.settle();
        activity.findViewById(R.id.accountTab).performClick();
        // The start-up's delayed loads (the news tab's first refresh) come back before a test changes the server.
        Jobs.await(() -> Jobs.later() && Jobs.quiet());
        // Index 2 is the account page in the pager adapter; its view is read only after the click
        // and the await, so the fragment has been built.
        tab = activity.pagerAdapter.getCachedFragment(2).getView();
        // Drops what the start-up opened (the news tab's guide): only this tab's screens count.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** Taps the entry and gives the screen it opened, or null. */
    private Intent open(int id) {
        // getNextStartedActivity removes the intent it returns, so each call sees only the screen
        // this tap started, not an earlier one.
        tab.findViewById(id).performClick();
        Jobs.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * When nothing opened, the intent is null and this fails with a NullPointerException rather
     * than an assertion message.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void showsTheUserAndTheManagerToCall() {
        logIn();
        openTab();
        assertEquals("agri", text(R.id.usernameTextView));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_login).getVisibility());
        assertEquals("致电客户经理(王经理):", text(R.id.contactTextView));
        assertEquals("13900001234", text(R.id.phoneTextView));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.logoutTextView).getVisibility());
        // The dial intent's tel: data is built from the phone stored by logIn, so the pref value
        // must reach the intent unchanged.
        Intent dial = open(R.id.phoneContainer);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900001234", dial.getDataString());
    }

    @Test
    public void logoutEndsTheSessionAtTheServer() {
        logIn();
        openTab();
        tab.findViewById(R.id.logoutTextView).performClick();
        Jobs.await(() -> "您好，请登录".equals(text(R.id.usernameTextView)));
        assertNull(server.userNamed("agri").token);
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertEquals(View.GONE, tab.findViewById(R.id.logoutTextView).getVisibility());
        assertEquals("全国统一服务热线:", text(R.id.contactTextView));
    }

    /** No progress dialog that was shown is showing still. */
    private static boolean noProgress() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void anUnreadableReplyClosesTheProgressDialog() {
        logIn();
        StandInServer.Route check = server.routeOf("/integral/checktoken");
        server.route("/integral/checktoken", p -> "<html>");
        StandInServer.Route logout = server.routeOf("/agri/5.0/logout");
        server.route("/agri/5.0/logout", p -> "<html>");
        try {
            // The token check as the tab shows, then as an entry opens.
            openTab();
            Jobs.await(AccountFragmentTest::noProgress);
            tab.findViewById(R.id.collectContainer).performClick();
            Jobs.await(AccountFragmentTest::noProgress);
            tab.findViewById(R.id.logoutTextView).performClick();
            Jobs.await(AccountFragmentTest::noProgress);
        } finally {
            server.route("/integral/checktoken", check);
            server.route("/agri/5.0/logout", logout);
        }
    }

    @Test
    public void loggedOutTheUsersEntriesAskALoginAndTheOthersOpen() {
        openTab();
        assertEquals("您好，请登录", text(R.id.usernameTextView));
        assertEquals(View.GONE, tab.findViewById(R.id.logoutTextView).getVisibility());
        for (int entry : new int[] {R.id.usernameTextView, R.id.mySubContainer, R.id.pushSettingContainer,
                R.id.collectContainer, R.id.myOrderContainer, R.id.integralContainer}) {
            assertOpens(LoginActivity.class, open(entry));
        }
        assertOpens(SettingActivity.class, open(R.id.settingRL));
        assertOpens(IdeaBackActivity.class, open(R.id.ideaBackContainer));
        assertOpens(MessageActivity.class, open(R.id.tv_message));
        // The current activity banner from the server.
        Jobs.await(() -> tab.findViewById(R.id.activereMindImageView).getVisibility() == View.VISIBLE);
        Intent banner = open(R.id.activereMindImageView);
        assertOpens(WebviewActivity.class, banner);
        assertEquals("冬季行情研讨会", banner.getStringExtra("title"));
        assertEquals("https://mapi.example/MTD_Common_Static/active/winter.html", banner.getStringExtra("url"));
    }

    @Test
    public void loggedInTheEntriesOpenTheirScreensAfterTheTokenCheck() {
        logIn();
        openTab();
        assertOpens(PersonalActivity.class, open(R.id.mySubContainer));
        assertOpens(PushNewsListActivity.class, open(R.id.pushSettingContainer));

        tab.findViewById(R.id.collectContainer).performClick();
        Intent collect = awaitStarted();
        assertOpens(AccountCollectActivity.class, collect);
        // The collection screen must be told fragmentType 0. The orders screen gets
        // InitApp.DIR_NAME as its flag.
        assertEquals(0, collect.getIntExtra("fragmentType", -1));
        tab.findViewById(R.id.myOrderContainer).performClick();
        Intent orders = awaitStarted();
        assertOpens(NewOrdersActivity.class, orders);
        assertEquals(InitApp.DIR_NAME, orders.getStringExtra("flag"));
        tab.findViewById(R.id.integralContainer).performClick();
        assertOpens(IntegralNewMainActivity.class, awaitStarted());
    }

    @Test
    public void aSessionEndedElsewhereStopsTheEntriesAndReopeningTheTabAsksALogin() {
        logIn();
        openTab();
        server.login("agri", StandInServer.md5("123456"));   // logged in on another device
        tab.findViewById(R.id.collectContainer).performClick();
        // The dialog's message view is awaited too, so the check does not run against a dialog
        // that is showing but not yet filled.
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.homeTab).performClick();
        activity.findViewById(R.id.accountTab).performClick();
        assertOpens(LoginActivity.class, awaitStarted());
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
    }

    @Test
    public void theInstructionsOpenTheirPage() {
        openTab();
        assertOpens(AgriExploreActivity.class, open(R.id.rl_introduce));
    }

    /**
     * The one-element array lets the lambda keep the intent it took from the queue. Because
     * getNextStartedActivity removes the intent, the same call that saw it non-null must also
     * store it.
     */
    private Intent awaitStarted() {
        final Intent[] started = new Intent[1];
        Jobs.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
