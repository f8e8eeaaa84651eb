/*
 * Tests the shopping cart screen, which splits cart items into a trial group and a formal group,
 * prices the formal group by subscription term, and sends either group to the cash desk as a
 * PayOrder. The public static helpers let other tests fill the cart over the server's HTTP API
 * using the saved login and open the cart as the product screens do: call() is the base,
 * addToCart() wraps it, and formalOrder() chains addToCart(), openCart() and the formal commit
 * button. Tests add products first, then open the cart, and read its rows through row(), which
 * copes with rows the ListView has not laid out.
 */
package com.ixrelor.agri.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.model.PayOrder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCatActivityTest {
    private Context context;
    private StandInServer server;

    @Before
    public void setUp() {
        // The server object is kept for the relogin test; the login in setUp is what gives call()
        // a user id and token in the preferences.
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
    }

    // ---- helpers the shop's other tests use too ----

    /** Calls the stand-in server as the logged-in user: POST (form) or GET of path with key, value, ... */
    public static JSONObject call(Context context, String method, String path, String... keyValues) throws Exception {
        // The form starts with the saved user id and access token, each defaulting to an empty
        // string when not saved, plus a fixed product_type of 8.
        StringBuilder form = new StringBuilder("user_id=" + PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "")
                + "&access_token=" + PrefsUtil.getString(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "") + "&product_type=8");
        // keyValues must alternate key and value; an odd count throws
        // ArrayIndexOutOfBoundsException on keyValues[i + 1]. Only values are URL-encoded, so keys
        // must already be URL-safe. For ("pid", "1102", "site_id", "1") the loop appends
        // "&pid=1102&site_id=1".
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        boolean post = "POST".equals(method);
        // For GET the whole form, credentials included, becomes the query string; for POST the URL
        // is the bare path and the form goes in the body.
        URL url = new URL("https://api.agrimarket.example" + path + (post ? "" : "?" + form));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        // setDoOutput must be set before getOutputStream is called, and the body is encoded as
        // UTF-8 to match the declared charset.
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream on an error status, so a failed request
        // surfaces as an exception in the test; a body that is not a JSON object makes the
        // JSONObject constructor throw JSONException.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /** Puts a product in the logged-in user's cart, as the product screens do. */
    public static void addToCart(Context context, int pid, int siteId) throws Exception {
        // The reply must carry info.success as the string "true"; any other reply fails the
        // assertion, so a test stops at the first refused add.
        assertEquals("true", call(context, "POST", "/agri/5.0/cart/add_product", "pid", "" + pid, "site_id", "" + siteId)
                .getJSONObject("info").getString("success"));
    }

    /** The cart screen as the product screens open it, once its first answer is shown. */
    public static ShoppingCatActivity openCart() {
        // The baiduFlag extra is the one the product list screen passes.
        ShoppingCatActivity cart = Robolectric.buildActivity(ShoppingCatActivity.class,
                new Intent().putExtra("baiduFlag", "产品服务-购物车")).setup().get();
        // The cart counts as ready when either group is visible; the isFinishing() branch ends the
        // wait if the screen closes before showing a group.
        Jobs.await(() -> cart.findViewById(R.id.trialLL).isShown() || cart.findViewById(R.id.formalLL).isShown()
                || cart.isFinishing());
        return cart;
    }

    /** The cash desk intent of an order for 生猪 (tried, so bought formally) for one year, made in the cart. */
    public static Intent formalOrder(Context context) throws Exception {
        // pid 1201 on site 2 is 生猪, which the cart lists in the formal group for one year by
        // default, so the formal commit orders it.
        addToCart(context, 1201, 2);
        ShoppingCatActivity cart = openCart();
        cart.findViewById(R.id.commitFormalOrderB).performClick();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it.
        Jobs.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        return shadowOf(cart).getNextStartedActivity();
    }

    static View row(ListView list, int position) {
        // A ListView holds child views only for laid-out positions, indexed from
        // getFirstVisiblePosition(); for position 3 with first visible 2 the child at index 1 is
        // taken. An off-screen position gives null, and the adapter then builds a new row that is
        // not attached to the list.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView list(ShoppingCatActivity cart, int id) {
        return (ListView) cart.findViewById(id);
    }

    // ---- tests ----

    @Test
    public void showsTheTrialAndFormalGroupsWithTheirPrices() throws Exception {
        addToCart(context, 1102, 1);
        addToCart(context, 1201, 2);
        ShoppingCatActivity cart = openCart();
        // 小麦 (1102, site 1) lands in the trial group and 生猪 (1201, site 2) in the formal group.
        assertEquals(1, list(cart, R.id.trialListView).getCount());
        assertEquals("小麦", text(row(list(cart, R.id.trialListView), 0), R.id.trialTV));
        View formal = row(list(cart, R.id.formalListView), 0);
        assertEquals("生猪", text(formal, R.id.formalTV));
        assertEquals("¥1500", text(formal, R.id.singlePriceTV));
        // The monthly average is the yearly price over twelve months: 1500 / 12 = 125.
        assertEquals("(月均¥125)", text(formal, R.id.avePriceTV));
        assertEquals("合计:¥1500", text(cart.getWindow().getDecorView(), R.id.totalPriceTV));
        assertEquals("1年", text(cart.getWindow().getDecorView(), R.id.timerTV));
        // With one formal product the tip asks for two more to get 10% off, so the discount starts
        // at three formal products.
        assertTrue(text(cart.getWindow().getDecorView(), R.id.tipTV).startsWith("再选2个产品,可享9折优惠"));
    }

    @Test
    public void aLongerTermRepricesTheFormalGroup() throws Exception {
        addToCart(context, 1201, 2);
        ShoppingCatActivity cart = openCart();
        Jobs.settle();
        cart.findViewById(R.id.timerLL).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the term dialog is the second choice, shown as 2年; the term text updates after
        // a wait, so the test polls it.
        shadowOf(dialog).clickOnItem(1);
        Jobs.await(() -> "2年".equals(((TextView) cart.findViewById(R.id.timerTV)).getText().toString()));
        // Two years of 生猪 cost 2700 rather than 2 × 1500 = 3000, and three free months are added.
        assertEquals("¥2700", text(row(list(cart, R.id.formalListView), 0), R.id.singlePriceTV));
        assertEquals("赠送3个月", ((TextView) cart.findViewById(R.id.freeTV)).getText().toString());
        assertEquals("合计:¥2700", ((TextView) cart.findViewById(R.id.totalPriceTV)).getText().toString());
    }

    @Test
    public void movingTrialsToFormalAndTheDiscountForThreeProducts() throws Exception {
        addToCart(context, 1102, 1);
        addToCart(context, 1103, 1);
        addToCart(context, 1201, 2);
        ShoppingCatActivity cart = openCart();
        // Row 0 is taken again for the second move because the first moved item leaves the trial
        // list and the next one moves up to position 0.
        row(list(cart, R.id.trialListView), 0).findViewById(R.id.goToFormalTV).performClick();
        Jobs.await(() -> list(cart, R.id.formalListView).getCount() == 2);
        row(list(cart, R.id.trialListView), 0).findViewById(R.id.goToFormalTV).performClick();
        Jobs.await(() -> list(cart, R.id.formalListView).getCount() == 3);
        // With both trials moved the trial section is hidden.
        assertFalse(cart.findViewById(R.id.trialLL).isShown());
        // 1200 + 960 + 1500, less 10%
        assertEquals("总额:¥3660", ((TextView) cart.findViewById(R.id.originalPriceTV)).getText().toString());
        // The discount is 10% of the 3660 total, 366, leaving 3294; with three formal products the
        // tip is hidden.
        assertEquals("立减:¥366", ((TextView) cart.findViewById(R.id.discountPriceTV)).getText().toString());
        assertEquals("合计:¥3294", ((TextView) cart.findViewById(R.id.totalPriceTV)).getText().toString());
        assertFalse(cart.findViewById(R.id.tipTV).isShown());
    }

    @Test
    public void deselectedItemsAreNotOrderedAndDeletingTheLastClosesTheCart() throws Exception {
        addToCart(context, 1102, 1);
        addToCart(context, 1201, 2);
        ShoppingCatActivity cart = openCart();
        // One click on checkAllFormalIV leaves no formal item selected, so the total hides and the
        // formal commit starts no activity.
        cart.findViewById(R.id.checkAllFormalIV).performClick();
        Jobs.await(() -> !cart.findViewById(R.id.totalPriceTV).isShown());
        cart.findViewById(R.id.commitFormalOrderB).performClick();
        Jobs.settle();
        assertNull(shadowOf(cart).getNextStartedActivity());
        // Deleting the trial row hides the trial section; deleting the last formal row then
        // finishes the activity, and the server's cart count reads 0 through call().
        row(list(cart, R.id.trialListView), 0).findViewById(R.id.deleteTV).performClick();
        Jobs.await(() -> !cart.findViewById(R.id.trialLL).isShown());
        row(list(cart, R.id.formalListView), 0).findViewById(R.id.deleteTV).performClick();
        Jobs.await(cart::isFinishing);
        assertEquals(0, call(context, "GET", "/agri/5.0/can_subscribe_pro_list").getInt("cart_pdu_num"));
    }

    @Test
    public void theTrialGroupIsOrderedAndPaidAtTheCashDesk() throws Exception {
        addToCart(context, 1102, 1);
        ShoppingCatActivity cart = openCart();
        // Committing the trial group alone orders it at price 0, effective seven days from today,
        // finishes the cart and empties it on the server.
        cart.findViewById(R.id.commitTrialOrderB).performClick();
        Jobs.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(CashPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(InitApp.DIR_NAME, next.getStringExtra("flag"));
        PayOrder order = (PayOrder) next.getSerializableExtra("order");
        assertEquals("小麦", order.getProducts());
        assertEquals("0", order.getTotalPrice());
        assertEquals(LocalDate.now().plusDays(7).toString(), order.getEffectiveDate());
        assertTrue(cart.isFinishing());
        assertEquals(0, call(context, "GET", "/agri/5.0/can_subscribe_pro_list").getInt("cart_pdu_num"));
    }

    @Test
    public void theFormalGroupIsOrderedForTheChosenTerm() throws Exception {
        // formalOrder() supplies the whole setup: one year of 生猪 at 1500, effective one year from
        // today.
        PayOrder order = (PayOrder) formalOrder(context).getSerializableExtra("order");
        assertEquals("生猪", order.getProducts());
        assertEquals("1500", order.getTotalPrice());
        assertEquals(LocalDate.now().plusYears(1).toString(), order.getEffectiveDate());
    }

    @Test
    public void theTrialGroupHoldsFiveAndATriedProductStaysFormal() throws Exception {
        // Site ids come from the pid's hundreds digit: 1102 / 100 = 11 and 11 % 10 = 1; 1202 gives
        // 2; 1301 and 1302 give 3.
        for (int pid : new int[] {1102, 1103, 1202, 1301, 1302}) {
            addToCart(context, pid, pid / 100 % 10);
        }
        // The five products above fill the trial group, so 2101 and 1201 land in the formal group,
        // giving counts of 5 and 2.
        addToCart(context, 2101, 1);
        addToCart(context, 1201, 2);
        ShoppingCatActivity cart = openCart();
        assertEquals(5, list(cart, R.id.trialListView).getCount());
        assertEquals(2, list(cart, R.id.formalListView).getCount());
        // Moving a formal item into the full trial group is refused with a dialog, read through
        // warning() at once, with no wait.
        row(list(cart, R.id.formalListView), 0).findViewById(R.id.goToTrialTV).performClick();
        assertEquals("您已添加5个试用产品。提交订单后,添加新的试用产品。", warning());

        // Deleting one trial frees a slot, but 生猪, row 1 of the formal list, was tried before, so
        // moving it is refused with the tried message and the formal list stays at two.
        row(list(cart, R.id.trialListView), 0).findViewById(R.id.deleteTV).performClick();
        Jobs.await(() -> list(cart, R.id.trialListView).getCount() == 4);
        View pig = row(list(cart, R.id.formalListView), 1);
        assertEquals("生猪", text(pig, R.id.formalTV));
        pig.findViewById(R.id.goToTrialTV).performClick();
        Jobs.await(() -> "该产品已试用过,请选择正式订阅。".equals(warning()));
        assertEquals(2, list(cart, R.id.formalListView).getCount());
    }

    private static String warning() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives the message only while the latest dialog is showing; no dialog, a hidden one or
        // one without messageTV gives null, so tests can poll it before any dialog exists.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.messageTV);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void aLoginNoLongerValidAsksToLogInAgain() throws Exception {
        addToCart(context, 1102, 1);
        server.login("agri", StandInServer.md5("123456"));
        // Built without the baiduFlag extra that openCart() passes.
        ShoppingCatActivity cart = Robolectric.buildActivity(ShoppingCatActivity.class).setup().get();
        // The progress dialog shows first; the relogin dialog replaces it once the cart is answered.
        Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录,请重新登录", ((TextView) dialog.findViewById(R.id.dialogMsgTV)).getText().toString());
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        // Confirming the relogin dialog starts LoginActivity and clears the saved user id to the
        // empty default.
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
    }
}
