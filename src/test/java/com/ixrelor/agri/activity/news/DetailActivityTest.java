/*
 * Tests DetailActivity against the server from Jobs.server(). It covers the article's content at
 * the stored font size, the more pop and its font choice, collecting, and switching reminders
 * through a confirm dialog. It also covers the service-line dialog for a product without access,
 * guest login for column news, a stale token, links inside the WebView, and where an advert's
 * title is written. Each open() replaces the activity field, so page(), push() and the view
 * lookups always read the newest screen. Most checks read the HTML last handed to the WebView, the
 * latest toast or dialog, or the user's state kept by the server.
 */
package com.ixrelor.agri.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.FullScreenActivity;
import com.ixrelor.agri.activity.guide.GuideNewsDetailActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** An article (DetailActivity), opened as the news lists open it. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * The server is used to read the user's stored collections, to check how a request was sent,
     * and to swap one route for a test.
     */
    private StandInServer server;
    private DetailActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
    }

    /** Opens the article as a home or column list does: title, newsKey, type, click_source. */
    private DetailActivity open(String newsKey, String type) {
        // The list title "列表标题" is fixed, so a test that expects the content's own title, as the
        // first test does, proves the screen replaces it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("title", "列表标题").putExtra("newsKey", newsKey).putExtra("type", type)
                .putExtra("click_source", "1");
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        return activity;
    }

    private String page() {
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // When nothing has been loaded this returns "", so contains() checks are simply false
        // while waiting, and assertEquals("", page()) means no article was shown.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String toast() {
        // The toast uses a custom view, so its text is read from iconMessageText; before any toast
        // this returns null.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.iconMessageText)).getText().toString();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that has the dialogMsgTV message view counts, so awaiting dialog()
        // != null waits for that kind of dialog and not just any dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialogMsgTV) != null ? dialog : null;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString();
    }

    /** Whether the user's collections at the server (the list that 我的收藏 shows) hold the article. */
    @SuppressWarnings("unchecked")
    private boolean collected(int newsKey) {
        // The state is kept under "old.collections" for the user named "agri". A row matches when
        // its type is 0 and its newskey equals the article's key.
        List<org.json.JSONObject> rows = (List<org.json.JSONObject>) server.userNamed("agri").state.get("old.collections");
        return rows != null && rows.stream().anyMatch(c -> c.optInt("type") == 0 && c.optInt("newskey") == newsKey);
    }

    @Test
    public void anArticleShowsItsContentInTheStoredFontSize() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // The font sizes checked in these tests are: stored 8 gives 24px, stored 0 gives 16px, and
        // nothing stored gives 20px.
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "FONT_SIZE", 8);
        open("10001", "2");
        Jobs.await(() -> page().contains("本周东北产区玉米收购价格稳中有升"));
        assertEquals("东北玉米收购价格稳中有升", ((TextView) activity.findViewById(R.id.titleTv)).getText().toString());
        assertTrue(page().contains("font-size:24px;'><p>本周东北产区玉米收购价格稳中有升"));
        assertTrue(page().contains("东北玉米收购价"));
        assertEquals("已提醒", ((TextView) activity.findViewById(R.id.push2Tv)).getText().toString());
        // Its info item has reminders: the reminder guide shows once.
        assertEquals(GuideNewsDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMorePopSetsTheFontSizeAndRedrawsTheArticle() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open("10002", "2");
        Jobs.await(() -> page().contains("全国生猪出栏均价"));
        assertTrue(page().contains("font-size:20px;'><p>全国生猪出栏均价"));
        activity.findViewById(R.id.menuMoreImage).performClick();
        // mPopupWindow is read straight from the activity after the more image is tapped.
        PopupWindow pop = activity.mPopupWindow;
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.smallFontLinear).performClick();
        // The fallback 4 passed to getInt applies only when nothing is stored, so the result 0
        // proves the small-font choice was written.
        assertEquals(0, PrefsUtil.getInt(activity, "USER_PRIVATE_DATA", "FONT_SIZE", 4));
        assertFalse(pop.isShowing());
        assertTrue(page().contains("font-size:16px;'><p>全国生猪出栏均价"));
    }

    @Test
    public void collectingAndUncollectingGoThroughTheServer() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open("10002", "2");
        Jobs.await(() -> page().contains("全国生猪出栏均价"));
        // The same fav button collects and uncollects. Each toast is awaited before the server
        // state is read, because the request finishes after the click.
        activity.findViewById(R.id.title_bar_fav).performClick();
        Jobs.await(() -> "收藏成功".equals(toast()));
        assertTrue(collected(10002));
        activity.findViewById(R.id.title_bar_fav).performClick();
        Jobs.await(() -> "取消收藏成功".equals(toast()));
        assertFalse(collected(10002));
    }

    @Test
    public void theRemindersStateIsTheAccountsAndKeptByTheServer() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // The seeded user has 5001's reminders on (the account's reminder list).
        open("10001", "2");
        // Both conditions must hold before the tap, so the dialog text below starts from the 已提醒
        // state.
        Jobs.await(() -> page().contains("本周东北产区") && "已提醒".equals(push()));
        activity.findViewById(R.id.push2Linear).performClick();
        assertEquals("您将停止此类信息更新提醒", message(dialog()));
        // The right button confirms; only after that does the label change to "提醒".
        dialog().findViewById(R.id.dialogRightBtn).performClick();
        Jobs.await(() -> "提醒".equals(push()));

        // The article opens again with the reminder off, and turns it on.
        open("10001", "2");
        Jobs.await(() -> page().contains("本周东北产区") && "提醒".equals(push()));
        activity.findViewById(R.id.push2Linear).performClick();
        assertEquals("您将开启此类信息更新提醒", message(dialog()));
        dialog().findViewById(R.id.dialogRightBtn).performClick();
        Jobs.await(() -> "已提醒".equals(push()));
        assertFalse("the token goes over TLS", server.askedInPlain("/agri/5.0/infoitem/set_infoitem_subscribe"));
    }

    private String push() {
        return ((TextView) activity.findViewById(R.id.push2Tv)).getText().toString();
    }

    @Test
    public void itsReminderTitleListsTheReminderTopicsNews() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open("10001", "2");
        Jobs.await(() -> page().contains("本周东北产区"));
        // The reminder guide's intent is taken off first, so the next getNextStartedActivity
        // returns the history page.
        shadowOf(activity).getNextStartedActivity();   // the reminder guide
        activity.startHistoryPage();   // the page's reminder title
        // HistoryNewActivity is built from the very intent DetailActivity started, so its extras
        // come from the article.
        HistoryNewActivity topic = Robolectric.buildActivity(HistoryNewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) topic.findViewById(android.R.id.list);
        // The list adapter is a HeaderViewListAdapter, so the 20 rows are counted on the wrapped
        // adapter, which leaves out header and footer rows.
        Jobs.await(() -> Jobs.later() && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 20);
        assertEquals("东北玉米收购价（第22期）", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void anArticleOfAnUnsubscribedProductOffersTheServiceLine() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open("10003", "2");
        Jobs.await(() -> dialog() != null);
        assertEquals("您尚未开通白糖的资讯权限,开通请致电:4000000000", message(dialog()));
        // When access is denied, nothing is loaded into the WebView.
        assertEquals("", page());
        dialog().findViewById(R.id.dialogRightBtn).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // Confirming starts the dial intent and also closes the article.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuestReadsFreeNewsButMustLogInForColumnNews() {
        // The article is opened without a login; type "1" with key 20001 still loads.
        open("20001", "1");
        Jobs.await(() -> page().contains("今日玉米市场整体平稳"));
        // Sharing and the font pop need a user.
        activity.findViewById(R.id.menuMoreImage).performClick();
        // This login screen is started plainly, not for a result.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        open("10001", "2");
        // A column article (type "2") opened by a guest starts LoginActivity for a result and
        // waits for it.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The user logs in: the article loads.
        Jobs.login(RuntimeEnvironment.getApplication());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        Jobs.await(() -> page().contains("本周东北产区"));

        // Another guest leaves the login screen: the article closes.
        PrefsUtil.putString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        open("10001", "2");
        login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled login result finishes the article instead of loading it.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStaleTokenClosesTheArticle() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // The token is overwritten after login, so only the token is wrong; the screen must close
        // without showing content.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "stale");
        open("10001", "2");
        Jobs.await(() -> activity.isFinishing());
        assertEquals("", page());
    }

    @Test
    public void pageLinksOpenChartsVideosAndRelatedNews() {
        Jobs.login(RuntimeEnvironment.getApplication());
        open("10001", "2");
        Jobs.await(() -> page().contains("本周东北产区"));
        shadowOf(activity).getNextStartedActivity();
        WebView web = (WebView) activity.findViewById(R.id.webView);

        // A newsextend link opens DetailTableActivity with the link's id and the article's title,
        // not the "列表标题" extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtd://newsextend?id=701");
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailTableActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("701", chart.getStringExtra("id"));
        assertEquals("东北玉米收购价格稳中有升", chart.getStringExtra("title"));

        // The video link's parameter is percent-encoded; the started intent must carry it decoded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mtd://play_video?video=https%3A%2F%2Fmapi.example%2Fv%2F1.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://mapi.example/v/1.mp4", video.getStringExtra("url"));

        // A related news the user may read opens; another offers to buy its product.
        assertTrue(page().contains("android.clickRelativeNews('行情参考第23期：玉米市场日评',20001,101,12193,1,1,'玉米')"));
        // The test calls the same method the page's script calls, with the same seven values.
        activity.clickRelativeNews("行情参考第23期：玉米市场日评", 20001, 101, 12193, 1, 1, "玉米");
        Intent related = shadowOf(activity).getNextStartedActivity();
        assertEquals("20001", related.getStringExtra("newsKey"));
        // Type "2" comes from the screen, not from any of the arguments passed as strings.
        assertEquals("2", related.getStringExtra("type"));
        activity.clickRelativeNews("白糖现货报价维持震荡", 10003, 302, 3021, 3, 0, "白糖");
        // For 10003 nothing is started; a popup is shown instead.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theRotatingAdvertTitleIsTheAdvertsCellAndNotTheInfoItems() {
        Jobs.login(RuntimeEnvironment.getApplication());
        // The original route is kept so the wrapper can build on its answer and then be put back.
        StandInServer.Route content = server.routeOf("/agri/5.0/newscontent");
        // The wrapper adds a two-item recommend_adv_list to the info part of the normal answer.
        server.route("/agri/5.0/newscontent", p -> {
            JSONObject answer = new JSONObject(content.handle(p));
            answer.getJSONObject("info").put("recommend_adv_list", new JSONArray()
                    .put(new JSONObject().put("adv_title", "春播玉米种子特惠").put("adv_class_name", "种业"))
                    .put(new JSONObject().put("adv_title", "复合肥直供到田").put("adv_class_name", "农资")));
            return answer.toString();
        });
        try {
            open("10001", "2");
            Jobs.await(() -> page().contains("春播玉米种子特惠"));
        } finally {
            // The finally block restores the route even if the await fails.
            server.route("/agri/5.0/newscontent", content);
        }
        // The article has an info item too: changeAdInfo's title goes to one cell, the advert's.
        Matcher target = Pattern.compile("getElementById\\(\"(\\w+)\"\\)\\.textContent=title").matcher(page());
        assertTrue(target.find());
        String cell = "id=\"" + target.group(1) + "\"";
        // The id must appear exactly once as an attribute, after the advTableId table, so the
        // title cannot land in the info item's cell as well.
        assertEquals(page().indexOf(cell), page().lastIndexOf(cell));
        assertTrue(page().indexOf(cell) > page().indexOf("id=\"advTableId\""));
    }
}
