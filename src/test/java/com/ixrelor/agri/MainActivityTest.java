/*
 * Exercises MainActivity, the tabbed main screen, against the server seeded per test. It covers
 * tab switching and the login gate on the news tab, back twice to exit, and browser links to
 * articles. It also covers keeping the start-screen picture, and the dialogs the screen raises
 * after start from the user's server-side state: a session ended elsewhere, a new message, a
 * pending contract order, settled quiz bets. Tests seed that state with give() before start().
 * They then wait on the main looper for a shown dialog or a stored preference. The LoginActivity
 * here is the one in activity.login, not the one LoginActivityTest drives.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.activity.web.MyPrivilegeActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.fragments.account.AccountFragment;
import com.ixrelor.agri.fragments.news.HomeFragment;
import com.ixrelor.agri.fragments.news2.ProductNewsFragment;
import com.ixrelor.agri.model.GuessBean;
import com.ixrelor.agri.view.GuessResultDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tests can log the same user in again or seed its state through give().
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** Started as the guide and the launcher start it. */
    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Gives the requests made during setup time to be answered before a test asserts.
        Jobs.settle();
        return activity;
    }

    private static String pageShown(MainActivity activity) {
        // Compares pages by fragment type: the class of the fragment the adapter cached for the
        // pager's current item.
        return activity.pagerAdapter.getCachedFragment(activity.viewPager.getCurrentItem()).getClass().getSimpleName();
    }

    @Test
    public void theTabsSwitchBetweenHomeNewsAndAccount() {
        // Stores the seeded user in "USER_PRIVATE_DATA", so the news tab opens without asking for
        // a login.
        Jobs.login(context);
        MainActivity activity = start(new Intent());
        assertEquals(HomeFragment.class.getSimpleName(), pageShown(activity));
        activity.findViewById(R.id.accountTab).performClick();
        assertEquals(AccountFragment.class.getSimpleName(), pageShown(activity));
        activity.findViewById(R.id.collectTab).performClick();
        assertEquals(ProductNewsFragment.class.getSimpleName(), pageShown(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // With a user stored, the news tab either started nothing or started something other than
        // the login screen.
        assertTrue(next == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        activity.findViewById(R.id.homeTab).performClick();
        assertEquals(HomeFragment.class.getSimpleName(), pageShown(activity));
    }

    @Test
    public void theNewsTabAsksALoginAndCancellingItGoesBackHome() {
        MainActivity activity = start(new Intent());
        // No user is stored here, so the news tab starts LoginActivity with "type" 1 instead of
        // showing its page.
        activity.findViewById(R.id.collectTab).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(loginActivity.isFinishing());
        // Backing out of that login screen must leave the pager on item 0, the home page.
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity activity = start(new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows the toast. A second back sent right after it finishes the
        // screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("连续点击返回键将退出客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBrowserLinkOpensItsArticle() {
        // The link's query parameters newskey, infotype and sccid must reach DetailActivity as the
        // extras "newsKey", "type" and "sccid".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("agri://open?newskey=700003&infotype=1&sccid=12"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager proves the manifest gives MainActivity an exported
        // browsable filter for this link. It shows more than that the activity copes when
        // addressed directly.
        ResolveInfo target = context.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        assertTrue(target.activityInfo.exported);
        MainActivity activity = start(link.setClassName(context, target.activityInfo.name));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("700003", detail.getStringExtra("newsKey"));
        assertEquals("1", detail.getStringExtra("type"));
        assertEquals("12", detail.getStringExtra("sccid"));
    }

    @Test
    public void aSessionEndedElsewhereOffersToLogInAgain() {
        Jobs.login(context);
        // After this second login, the token Jobs.login stored is no longer the server's current
        // one, which the dialog below reports.
        server.login("agri", StandInServer.md5("123456"));   // logged in on another device
        MainActivity activity = start(new Intent());
        // Other dialogs may show first. The wait ends only on a shown dialog that has the message
        // view.
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        assertEquals("重新登录", ((TextView) dialog.findViewById(R.id.dialogRightBtn)).getText().toString());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        // Tapping "log in again" clears the stored user id before LoginActivity starts.
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Puts these entries (JSONObject texts) in the user's state under the key, as the server keeps them. */
    private List<JSONObject> give(String key, String... entries) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String entry : entries) {
            // org.json's parser accepts the unquoted keys and single-quoted strings used by
            // callers.
            list.add(new JSONObject(entry));
        }
        // Replaces any list already under this key for user "agri", so each call sets the whole
        // list.
        server.userNamed("agri").state.put(key, list);
        return list;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is still showing, so a wait does not end on one already
        // dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void theStartScreenPictureIsKeptForTheNextStart() {
        start(new Intent());
        // The URL is stored once the start-screen answer is handled. The hash and end time must be
        // stored along with it.
        Jobs.await(() -> !PrefsUtil.getString(context, "USER_PRIVATE_DATA", "START_SCREEN_PICURL", "").isEmpty());
        assertFalse(PrefsUtil.getString(context, "USER_PRIVATE_DATA", "START_SCREEN_PICHASH", "").isEmpty());
        assertFalse(PrefsUtil.getString(context, "USER_PRIVATE_DATA", "START_SCREEN_ENDTIME", "").isEmpty());
    }

    @Test
    public void aNewMessageShowsOnceAndOpensThePrivileges() throws Exception {
        Jobs.login(context);
        give("start.messages", "{message_id: 3, msg: '您的特权已开通'}");
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup();
        Jobs.await(() -> shownDialog() != null && shownDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = shownDialog();
        assertEquals("您的特权已开通", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // The left button opens MyPrivilegeActivity with "titleFlag" "1".
        dialog.findViewById(R.id.dialogLeftBtn).performClick();
        Intent privileges = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MyPrivilegeActivity.class.getName(), privileges.getComponent().getClassName());
        assertEquals("1", privileges.getStringExtra("titleFlag"));

        main.pause().resume();   // back on the main screen: the same message does not show again
        Jobs.settle();
        // The same Dialog object is still the latest and no longer shows, so resuming raised no
        // new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLoginFromTheHomePageRelaunchesTheMainScreenWhichShowsTheNewMessageOnce() {
        org.robolectric.android.controller.ActivityController<MainActivity> old =
                Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the first screen's start requests finish before it is paused behind the login.
        Jobs.settle();
        old.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_name)).setText("nongmin");
        ((TextView) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Jobs.await(login::isFinishing);

        // Resuming after a login makes the old main screen finish and start a fresh MainActivity
        // instead of carrying on.
        old.resume();
        assertTrue(old.get().isFinishing());
        Intent relaunch = shadowOf(old.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        MainActivity shown = start(relaunch);
        // Jobs.quiet waits until no request is in flight and every pull-to-refresh is at rest, so
        // every dialog the relaunch raises has shown.
        Jobs.await(Jobs::quiet);
        List<Dialog> messages = new ArrayList<>();
        // Collects every shown dialog with the new-message text, from the old screen and the new
        // one alike.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView msg = (TextView) dialog.findViewById(R.id.dialogMsgTV);
            if (msg != null && "您的资讯特权已开通".equals(msg.getText().toString())) {
                messages.add(dialog);
            }
        }
        assertEquals(1, messages.size());
        // A Dialog wraps its activity in a ContextThemeWrapper. Unwrapping it shows the one
        // message belongs to the relaunched screen, not the old one.
        assertEquals(shown, ((ContextWrapper) messages.get(0).getContext()).getBaseContext());
    }

    @Test
    public void aPendingContractOrderIsConfirmedOnItsPage() throws Exception {
        Jobs.login(context);
        give("start.contracts", "{order_id: 71, product: '玉米资讯年度服务', amount: '3600'}");
        start(new Intent());
        // The order dialog is the one holding the WebView "wv", which sets it apart from other
        // dialogs.
        Jobs.await(() -> shownDialog() != null && shownDialog().findViewById(R.id.wv) != null);
        Dialog dialog = shownDialog();
        WebView web = (WebView) dialog.findViewById(R.id.wv);
        // Only the path is compared, so any query the screen adds to the page URL does not matter.
        assertEquals("/MTD_Common_Static/uncommon/order_confirm/index.html",
                Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
        // The page's confirm link ends in the app's hook.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtd://user_confirm_order");
        // Handling the hook must toast the success text and dismiss the order dialog.
        assertEquals("合同确认成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSettledQuizBetsShowTheirResults() throws Exception {
        Jobs.login(context);
        give("start.quizBets",
                "{dt: '2026-12-15', quiz_id: 12, quiz_title: '玉米涨跌', class_name: '玉米', bet_result: 'win', result: '涨', gold: 20}",
                "{dt: '2026-12-16', quiz_id: 13, quiz_title: '生猪涨跌', class_name: '生猪', bet_result: '', result: '', gold: 0}");
        start(new Intent());
        // Waits for a GuessResultDialog in particular, not just any dialog.
        Jobs.await(() -> ShadowDialog.getLatestDialog() instanceof GuessResultDialog);
        ExpandableListView list = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandableListView);
        // Only the first bet has a bet_result and result, so just one group shows; the bet with
        // both empty is left out.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        GuessBean bet = (GuessBean) list.getExpandableListAdapter().getChild(0, 0);
        // The title is built from the bet's dt as month and day plus the quiz_title in Chinese
        // quotes.
        assertEquals("12月15日下注“玉米涨跌”", bet.getTitle());
    }
}
