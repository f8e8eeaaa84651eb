/*
 * Checks the home page of MainActivity: the banner pager, the index ticker, the module tabs with
 * their news lists, and the shortcut buttons. open builds the activity, waits for both the first
 * module's news and the banners, then empties the started-intent queue. module, titles, texts and
 * bannerCount read what is on screen, and click returns the intent that one tap started. Tests
 * that depend on the session call Jobs.login before open, because banner URLs and the push and
 * price entries change with it.
 */
package com.ixrelor.agri.fragments.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.account.PushNewsListActivity;
import com.ixrelor.agri.activity.account.SettingActivity;
import com.ixrelor.agri.activity.found.FoundActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.PriceActivity;
import com.ixrelor.agri.activity.research.SurveryMainActivity;
import com.ixrelor.agri.activity.search.SearchAndOrderActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.activity.web.AgriExploreActivity;
import com.ixrelor.agri.activity.web.WebviewActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The home tab (MainActivity's first page): banner, index ticker, module news, shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
    }

    /** Opens the app's main screen and waits until the first module's news is listed. */
    private MainActivity open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Banners and news arrive separately, so both are awaited before any test looks at the
        // page.
        Jobs.await(() -> titles(module(0)).size() > 0 && bannerCount() > 0);
        // The empty loop consumes every queued intent, leaving the queue empty for the first tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the screen opened by itself on start is not what the tests look at
        }
        return activity;
    }

    private int bannerCount() {
        ViewPager banner = (ViewPager) activity.findViewById(R.id.slideImagePager);
        // Stays 0 while the pager has no adapter, so the wait in open can poll it safely.
        return banner.getAdapter() == null ? 0 : banner.getAdapter().getCount();
    }

    /** The news list of the module at this tab position, when its page exists. */
    private ListView module(int position) {
        // Returns null while the pager's adapter is not yet a ModuleFragmentAdapter, the page is
        // not cached, or its view is not built. titles treats null as an empty list, which lets
        // awaits poll before the page exists.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.id_stickynavlayout_viewpager);
        if (!(pager.getAdapter() instanceof HomeFragment.ModuleFragmentAdapter)) {
            return null;
        }
        android.support.v4.app.Fragment fragment =
                ((HomeFragment.ModuleFragmentAdapter) pager.getAdapter()).getCachedFragment(position);
        return fragment == null || fragment.getView() == null ? null
                : (ListView) fragment.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Only children currently laid out are read. Children without a titleTextView, such as
        // headers, are skipped.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.titleTextView);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static List<String> texts(View view, int id) {
        // Collects depth-first, in child order, every TextView with this id. The ticker repeats
        // the same ids for each index, so get(0) and get(1) select by position.
        List<String> texts = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    private Intent click(int id) {
        // No wait follows the click, so only a screen started synchronously by the tap is seen.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theHomePageShowsBannersIndexesAndEachModulesNews() {
        open();
        assertEquals(2, bannerCount());
        View ticker = activity.findViewById(R.id.indexViewPager);
        assertEquals("玉米价格指数", texts(ticker, R.id.indexNameTextView).get(0));
        assertEquals("2456.12", texts(ticker, R.id.currentValueTextView).get(0));
        assertEquals("-1.20%", texts(ticker, R.id.changeValueTextView).get(1));
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.id_stickynavlayout_indicator);
        assertEquals(3, tabs.getChildCount());
        assertEquals("畜牧", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(List.of("东北玉米收购价格稳中有升", "生猪出栏均价小幅回落", "白糖现货报价维持震荡", "小麦最低收购价政策解读"),
                titles(module(0)));
        Jobs.await(() -> titles(module(1)).size() == 2);
        assertEquals(List.of("生猪出栏均价小幅回落", "鸡蛋价格季节性上涨"), titles(module(1)));
    }

    @Test
    public void theBannersShowTheirPictures() {
        open();
        ViewPager banner = (ViewPager) activity.findViewById(R.id.slideImagePager);
        // Passes once the first banner page's ImageView has received a drawable.
        Jobs.await(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void aBannerOpensItsPageWithTheUsersParameters() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        ViewPager banner = (ViewPager) activity.findViewById(R.id.slideImagePager);
        banner.getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        String token = PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
        assertEquals("https://mapi.example/agri/5.0/topic/spring.html?user_id=1001&access_token=" + token
                + "&product_type=8&device_type=0&version=5.0", page.getStringExtra("url"));
        assertEquals("春耕备耕专题", page.getStringExtra("title"));
        assertEquals("1", page.getStringExtra("flag"));
        assertEquals("1", page.getStringExtra("state"));
        assertEquals("https://mapi.example/static/banner_spring.png", page.getStringExtra("share_web"));
    }

    @Test
    public void aBannerOfAnotherHostOpensWithoutTheSession() {
        StandInServer.Route banners = server.routeOf("/agri/5.0/headadv");
        server.route("/agri/5.0/headadv", p -> StandInServer.ok("[{\"title\": \"合作社专栏\", \"picurl\": "
                + "\"https://mapi.example/static/banner_spring.png\", \"link\": \"https://coop.example/page.html\", \"state\": \"1\"}]"));
        try {
            Jobs.login(RuntimeEnvironment.getApplication());
            open();
        } finally {
            server.route("/agri/5.0/headadv", banners);
        }
        ((ViewPager) activity.findViewById(R.id.slideImagePager)).getChildAt(0).performClick();
        assertEquals("https://coop.example/page.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void theTickerAndTheBenchmarkOpenThePriceBenchPage() {
        open();
        ((ViewGroup) activity.findViewById(R.id.indexViewPager)).getChildAt(0).performClick();
        Intent index = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgriExploreActivity.class.getName(), index.getComponent().getClassName());
        assertEquals("bgjg", index.getStringExtra("flag"));
        assertEquals("https://mapi.example/agri/5.0/pricebench", index.getStringExtra("url"));
        Intent bench = click(R.id.bgjgTV);
        assertEquals(AgriExploreActivity.class.getName(), bench.getComponent().getClassName());
        assertEquals("标杆价格", bench.getStringExtra("title"));
        assertEquals("https://mapi.example/agri/5.0/pricebench", bench.getStringExtra("url"));
    }

    @Test
    public void shortcutsOpenTheirScreensAndAGuestIsSentToLogin() {
        open();
        assertEquals(SearchAndOrderActivity.class.getName(), click(R.id.searchHitEt).getComponent().getClassName());
        assertEquals(SurveryMainActivity.class.getName(), click(R.id.surveyLayout).getComponent().getClassName());
        assertEquals(ProductSubscribeActivity.class.getName(), click(R.id.productOrderLayout).getComponent().getClassName());
        assertEquals(FoundActivity.class.getName(), click(R.id.foundLayout).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), click(R.id.homeSettingIv).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), click(R.id.newsPushLayout).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), click(R.id.priceLayout).getComponent().getClassName());
    }

    @Test
    public void pushNewsAndPricesOpenOnceTheServerAcceptsTheToken() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        activity.findViewById(R.id.newsPushLayout).performClick();
        Jobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PushNewsListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.priceLayout).performClick();
        Jobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent prices = shadowOf(activity).getNextStartedActivity();
        assertEquals(PriceActivity.class.getName(), prices.getComponent().getClassName());
        assertTrue(prices.getBooleanExtra("isPrice", false));
    }

    @Test
    public void aStaleTokenAsksToLogInAgainInsteadOfOpeningPushNews() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open();
        PrefsUtil.putString(activity, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "stale");
        activity.findViewById(R.id.newsPushLayout).performClick();
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
    }
}
