/*
 * Robolectric tests of the splash screen's update check. Online it waits for an AlertDialog
 * offering version 5.1 over 5.0: its negative button leads on to the main tabs, and its positive
 * button opens the download address in a view intent. Offline no dialog shows and the splash goes
 * straight on to the main tabs. Each path ends with the splash finishing.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixrelor.agri.tabnav.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void aNewerClientIsOfferedAndLaterGoesOnToTheMainTabs() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The offer depends on the server's answer, so the dialog is awaited rather than read at
        // once.
        Jobs.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Only the start and end of the message are fixed: the version line first, and the two
        // release notes last, one per line.
        assertTrue(message, message.startsWith("当前版本:5.0，可升级为:5.1。"));
        assertTrue(message, message.endsWith("\n新增价格指数\n收藏同步到云端"));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so anything the button posted runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmingTheUpdateOpensItsDownload() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Jobs.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://wap.meltalia.com/download/agri-5.1.apk", next.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineTheSplashGoesStraightOnWithoutAnOffer() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Clearing the active network info makes the device look offline to the splash.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Jobs.await(activity::isFinishing);
        assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A null latest AlertDialog shows that no dialog was shown at all in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
