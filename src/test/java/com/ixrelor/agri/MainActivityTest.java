package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.fragments.account.AccountFragment;
import com.ixrelor.agri.fragments.news.HomeFragment;
import com.ixrelor.agri.fragments.news2.ProductNewsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
        Jobs.settle();
        return activity;
    }

    private static String pageShown(MainActivity activity) {
        return activity.pagerAdapter.getCachedFragment(activity.viewPager.getCurrentItem()).getClass().getSimpleName();
    }

    @Test
    public void theTabsSwitchBetweenHomeNewsAndAccount() {
        Jobs.login(context);
        MainActivity activity = start(new Intent());
        assertEquals(HomeFragment.class.getSimpleName(), pageShown(activity));
        activity.findViewById(R.id.accountTab).performClick();
        assertEquals(AccountFragment.class.getSimpleName(), pageShown(activity));
        activity.findViewById(R.id.collectTab).performClick();
        assertEquals(ProductNewsFragment.class.getSimpleName(), pageShown(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        activity.findViewById(R.id.homeTab).performClick();
        assertEquals(HomeFragment.class.getSimpleName(), pageShown(activity));
    }

    @Test
    public void theNewsTabAsksALoginAndCancellingItGoesBackHome() {
        MainActivity activity = start(new Intent());
        activity.findViewById(R.id.collectTab).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(loginActivity.isFinishing());
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity activity = start(new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("连续点击返回键将退出客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBrowserLinkOpensItsArticle() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("agri://open?newskey=700003&infotype=1&sccid=12"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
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
        server.login("agri", StandInServer.md5("123456"));   // logged in on another device
        MainActivity activity = start(new Intent());
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        assertEquals("重新登录", ((TextView) dialog.findViewById(R.id.dialogRightBtn)).getText().toString());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
