/*
 * Runs MyPrivilegeActivity under Robolectric with a logged-in user and checks both of its pages.
 * The first is the share index; its right-hand title-bar view opens the same activity with
 * titleFlag "1". That second page loads the user's list with the user id and name in the query,
 * and the same view closes it. Other checks cover a tel link and the screen's EventBus
 * registration across its lifecycle.
 */
package com.ixrelor.agri.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

/** 我的特权 (MyPrivilegeActivity): the share-to-earn page and the user's shared articles. */
@RunWith(RobolectricTestRunner.class)
public class MyPrivilegeActivityTest {

    /**
     * Every test here needs a user, so login happens before each one, after the server is up.
     */
    @Before
    public void setUp() {
        Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the screen through setup so its WebView has been told what to load.
     */
    private static MyPrivilegeActivity open(Intent intent) {
        return Robolectric.buildActivity(MyPrivilegeActivity.class, intent).setup().get();
    }

    /**
     * Polls until the WebView has loaded something and returns that URL.
     */
    private static String loaded(MyPrivilegeActivity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webView);
        Jobs.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theShareIndexLeadsToTheUsersSharedArticles() {
        MyPrivilegeActivity index = open(new Intent(RuntimeEnvironment.getApplication(), MyPrivilegeActivity.class));
        assertEquals("https://mapi.shareportal.example/integral/share_agri/share_index.html", loaded(index));

        // On the index page, the right-hand title-bar view starts the list page instead of
        // closing.
        index.findViewById(R.id.loginTitleBar).findViewById(R.id.sevenTV).performClick();
        Intent mine = shadowOf(index).getNextStartedActivity();
        assertEquals(MyPrivilegeActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("1", mine.getStringExtra("titleFlag"));

        // The list page's query carries user_id=1001 and user_name=agri from the logged-in user,
        // and the same title-bar view here finishes the screen.
        MyPrivilegeActivity list = open(mine);
        assertEquals("https://mapi.shareportal.example/integral/share_agri/share_list.html?user_id=1001&user_name=agri",
                loaded(list));
        list.findViewById(R.id.loginTitleBar).findViewById(R.id.sevenTV).performClick();
        assertTrue(list.isFinishing());

        // A link that is not a web page goes to the dialler.
        WebView web = (WebView) index.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        assertEquals("tel:4000000000", shadowOf(index).getNextStartedActivity().getDataString());
    }

    @Test
    public void aClosedScreenNoLongerHearsTheBus() {
        // The controller is kept so the screen can be taken through pause, stop and destroy in
        // order.
        ActivityController<MyPrivilegeActivity> screen = Robolectric.buildActivity(MyPrivilegeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPrivilegeActivity.class)).setup();
        MyPrivilegeActivity activity = screen.get();
        // Setup registers the screen on the default EventBus and destroy unregisters it, so a
        // destroyed screen receives no more events.
        assertTrue(EventBus.getDefault().isRegistered(activity));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
