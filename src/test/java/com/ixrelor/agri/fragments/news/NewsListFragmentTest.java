/*
 * Exercises the news list of the home tab's first module by starting MainActivity under
 * Robolectric with the server Jobs sets up. Tests wait for the module list to fill, then click
 * rows by their title and inspect the intent or the popup that results. open() and tap() share the
 * activity field. open() has to empty the started-activity queue first so that tap() returns only
 * the screen its own click opened. The last test builds the activity itself because it must store
 * a token before the screen's first request.
 */
package com.ixrelor.agri.fragments.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.DetailActivity;
import com.ixrelor.agri.activity.subscribe.ProductSearchActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** A home module's news list (fragments.news.NewsListFragment) inside the home tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {
    /**
     * Set by open(), or by a test that builds the screen itself; module() and tap() read views
     * from it, so it must be set before they run.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before every test; these tests do not keep the server it returns because none of
        // them change its state.
        Jobs.server();
    }

    private MainActivity open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list must have more than one child view, or tap() would have no rows to scan.
        Jobs.await(() -> module(0) != null && module(0).getChildCount() > 1);
        // Empties the started-activity queue, so the next intent read is the one the test's own
        // click caused rather than one started during startup.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the screen opened by itself on start
        }
        return activity;
    }

    private ListView module(int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.id_stickynavlayout_viewpager);
        // Gives null instead of throwing while the pager has no module adapter yet, so an await
        // condition keeps polling.
        if (!(pager.getAdapter() instanceof HomeFragment.ModuleFragmentAdapter)) {
            return null;
        }
        android.support.v4.app.Fragment fragment =
                ((HomeFragment.ModuleFragmentAdapter) pager.getAdapter()).getCachedFragment(position);
        // Null while the fragment is not cached or not yet inflated.
        return fragment == null || fragment.getView() == null ? null
                : (ListView) fragment.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    /** Taps the row whose title is given and gives the screen it opened. */
    private Intent tap(String title) {
        ListView list = module(0);
        // Only child views that are laid out are scanned, and the child index i is passed as the
        // item position, so a row that is off screen cannot be tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.titleTextView);
            if (row != null && title.equals(row.getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                // Null when the click started no screen; the popup test relies on this.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aReadableNewsOpensItsArticle() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        Intent article = tap("东北玉米收购价格稳中有升");
        assertEquals(DetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("10001", article.getStringExtra("newsKey"));
        assertEquals("2", article.getStringExtra("type"));
        assertEquals("1", article.getStringExtra("click_source"));
        assertEquals("东北玉米收购价格稳中有升", article.getStringExtra("title"));
        // A request to the news list path sent without TLS would expose the token.
        assertFalse("the token goes over TLS", StandInServer.start().askedInPlain("/agri/5.0/indexnewslist"));
    }

    @Test
    public void aNewsOfAnUnsubscribedProductOffersToBuyItAndAGuestMustLogIn() {
        // No login: tapping a news row sends a guest to the login screen.
        open();
        assertEquals(LoginActivity.class.getName(), tap("东北玉米收购价格稳中有升").getComponent().getClassName());

        Jobs.login(RuntimeEnvironment.getApplication());
        // Builds a fresh MainActivity and replaces the activity field, so the queue and views
        // belong to the logged-in screen.
        open();
        // No screen starts, because the unsubscribed product shows a popup instead.
        assertEquals(null, tap("白糖现货报价维持震荡"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.buyProductTv).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductSearchActivity.class.getName(), buy.getComponent().getClassName());
        // The buy screen receives the class id and name of the product the news belongs to.
        assertEquals("302", buy.getStringExtra("classId"));
        assertEquals("白糖", buy.getStringExtra("className"));
    }

    @Test
    public void aModuleWithoutNewsShowsTheNoContentLayout() {
        open();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.id_stickynavlayout_indicator);
        // Index 2 is the third module tab.
        tabs.getChildAt(2).performClick();
        Jobs.await(() -> module(2) != null
                && ((View) module(2).getParent()).findViewById(R.id.errorContainer).getVisibility() == View.VISIBLE);
        View error = ((View) module(2).getParent()).findViewById(R.id.errorContainer);
        // Item count minus footers is the number of real rows; 0 means the module has no news.
        assertEquals(0, module(2).getAdapter().getCount() - module(2).getFooterViewsCount());
        assertEquals("无相关内容展示", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
    }

    @Test
    public void aStaleTokenForgetsTheUserAndAsksToLogInAgain() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // The token is replaced after login but before the activity exists, so the first request
        // the screen makes carries the value "stale".
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "stale");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        // The stored user id is emptied, which is what "forgets the user" means here.
        assertEquals("", PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        // Empties the queue only once the dialog is up, so the next started intent comes from the
        // dialog button.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the screen opened by itself on start
        }
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
