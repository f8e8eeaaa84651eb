/*
 * Checks the settings screen. With a login it shows the bound phone and version, and each row
 * starts its own screen. Password change asks the server about the token before opening the
 * password page. Without a login the user-only rows open LoginActivity, and after a login
 * elsewhere a re-login dialog appears first. Clearing the cache, once confirmed, empties the cache
 * directory and the news table. The new-window switch is saved, and the update check reports the
 * latest version.
 */
package com.ixrelor.agri.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.web.AgriExploreActivity;
import com.ixrelor.agri.activity.web.WebviewInnerViewActivity;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.NewsItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private StandInServer server;
    private Context context;
    private SettingActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
    }

    private void start() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private void logIn() {
        Jobs.login(context);
        // BIND_TEL is set here because the screen shows it in tv_tel, so logIn must run before
        // start when that text is checked.
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "BIND_TEL", "13812345678");
    }

    private Intent open(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each open() sees only the
        // intent from its own click; if nothing was started it returns null, and assertOpens then
        // fails with a NullPointerException.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private Dialog awaitDialog() {
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheBoundPhoneAndVersionAndOpensEachSetting() {
        logIn();
        start();
        assertEquals("13812345678", ((TextView) activity.findViewById(R.id.tv_tel)).getText().toString());
        assertEquals("v5.0", ((TextView) activity.findViewById(R.id.versionNameTextView)).getText().toString());
        assertOpens(ChangePhoneActivity.class, open(R.id.changePhone));
        assertOpens(PushSettingActivity.class, open(R.id.pushSettingContainer));
        assertOpens(FontSizeActivity.class, open(R.id.fontSizeContainer));
        assertOpens(IdeaBackActivity.class, open(R.id.ideaBackContainer));
        Intent about = open(R.id.aboutContainer);
        assertOpens(WebviewInnerViewActivity.class, about);
        assertEquals("http://mo.market-data.example/static/cabout.html", about.getStringExtra("url"));
        Intent guide = open(R.id.useGuideLayout);
        assertOpens(AgriExploreActivity.class, guide);
        assertEquals("使用说明", guide.getStringExtra("title"));
    }

    @Test
    public void changingThePasswordChecksTheTokenThenOpensThePasswordPage() {
        logIn();
        start();
        activity.findViewById(R.id.changePwdContainer).performClick();
        // The start waits on the token check, so the test awaits with peekNextStartedActivity,
        // which does not consume the intent, and then takes it.
        Jobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertOpens(WebviewInnerViewActivity.class, page);
        assertEquals("修改密码", page.getStringExtra("title"));
        // The page address carries the logged-in username, agri, as a query parameter.
        assertEquals("http://www.market-data.example/findpwd/?username=agri", page.getStringExtra("url"));
    }

    @Test
    public void loggedOutOrWithAnEndedSessionTheUsersSettingsAskALogin() {
        start();
        // With no login, these rows open LoginActivity at once, with no server call.
        assertOpens(LoginActivity.class, open(R.id.changePwdContainer));
        assertOpens(LoginActivity.class, open(R.id.pushSettingContainer));

        // logIn runs after the activity was built, so the screen must read the login when the row
        // is clicked, not on create.
        logIn();
        server.login("agri", StandInServer.md5("123456"));   // logged in on another device
        activity.findViewById(R.id.changePwdContainer).performClick();
        Dialog dialog = awaitDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // No page is started while the session-ended dialog waits for an answer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertOpens(LoginActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
    }

    @Test
    public void clearingTheCacheEmptiesItAfterAsking() throws Exception {
        // A 2048-byte file in the cache directory and a saved news row give the cache a non-zero
        // size before the screen opens, so tv_clear is not "0.0B".
        File cached = new File(context.getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        NewsItem news = new NewsItem();
        news.setNewsKey(700001);
        news.setTitle("东北玉米收购价");
        // The row is saved under type 7, and findNews(7, "700001") looks it up with the same type
        // and key after the clear.
        new NewsDbHelper(context).saveNewsList(Collections.singletonList(news), 7);
        start();
        assertFalse("0.0B".equals(((TextView) activity.findViewById(R.id.tv_clear)).getText().toString()));

        activity.findViewById(R.id.clearCacheContainer).performClick();
        Dialog dialog = awaitDialog();
        assertEquals("缓存清理", ((TextView) dialog.findViewById(R.id.dialogTitleTV)).getText().toString());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        // The size text and the deletions are checked right after confirming, with no wait.
        assertEquals("0.0B", ((TextView) activity.findViewById(R.id.tv_clear)).getText().toString());
        assertFalse(cached.exists());
        assertNull(new NewsDbHelper(context).findNews(7, "700001"));
    }

    @Test
    public void theNewWindowSwitchIsRememberedAndTheUpdateCheckAnswers() {
        start();
        activity.findViewById(R.id.newWindowModeToggleButton).performClick();
        // The switch is saved in APP_STATIC_PREF, not USER_PRIVATE_DATA, and no login is needed
        // for it.
        assertTrue(PrefsUtil.getBoolean(context, "APP_STATIC_PREF", "PREF_HAS_SET_OLD_STYLE_KEY", false));
        activity.findViewById(R.id.updateContainer).performClick();
        Jobs.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
