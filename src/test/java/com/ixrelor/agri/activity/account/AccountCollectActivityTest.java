/*
 * Robolectric tests of the price-library collections screen for the logged-in user agri. open()
 * starts AccountCollectActivity with fragmentType 0, and page() finds the CollectFragment among
 * its fragments, whose list rows are read back as titles. The tests cover listing and opening a
 * row's price page, choosing and deleting rows at the server, deleting all of them, paging by the
 * last shown collect_time, and a token replaced by another login. setUp logs in before each test,
 * and most waits go through ProductScreens.await so posted loads have run.
 */
package com.ixrelor.agri.activity.account;

import static com.ixrelor.agri.ProductScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.web.PriceExploreActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** 我的收藏 (AccountFragment starts it after a token check): the price-library collections of CollectFragment. */
@RunWith(RobolectricTestRunner.class)
public class AccountCollectActivityTest {
    /**
     * A row's expected title: name, model, factory and area joined by tabs, the same fields the
     * paging test seeds.
     */
    private static final String CORN_2 = "玉米\t二等\t锦州港\t辽宁";
    private static final String CORN_3 = "玉米\t三等\t鲅鱼圈港\t辽宁";
    private static final String PIG = "生猪\t外三元\t出栏价\t河南";

    private StandInServer server;
    private AccountCollectActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountCollectActivity.class).putExtra("fragmentType", 0);
        activity = Robolectric.buildActivity(AccountCollectActivity.class, intent).setup().get();
    }

    /** The price collections page (CollectFragment), the only page. */
    private android.view.View page() {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.ixrelor.agri.fragments.account.CollectFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    private ListView list() {
        return (ListView) page().findViewById(android.R.id.list);
    }

    private List<String> shown() {
        return titles(list());
    }

    /**
     * Clicks a row through the list's item click, passing its child view; position counts shown
     * children, so it assumes the list is not scrolled.
     */
    private void tapRow(int position) {
        list().performItemClick(list().getChildAt(position), position, position);
    }

    /** The delete button (editTextView): the first tap starts choosing, a later one asks to delete the chosen. */
    private void tapDelete() {
        activity.findViewById(R.id.editTextView).performClick();
    }

    @Test
    public void theCollectionsAreListedAndOneOpensItsPricePage() {
        open();
        await(() -> shown().size() == 3);
        assertEquals(Arrays.asList(CORN_2, CORN_3, PIG), shown());
        tapRow(2);
        // started skips any other screens started first and returns the PriceExploreActivity
        // intent.
        Intent page = started(activity, PriceExploreActivity.class);
        String url = page.getStringExtra("url");
        // The third row (PIG) opens the price detail with its piid 3201 and o_class_id 201 in the
        // url query.
        assertTrue(url, url.startsWith("https://mapi.data-service.example/MTD_Common_Static/price_service/price_agri/price_detail.html?piid=3201&"));
        assertTrue(url, url.contains("&o_class_id=201&"));
        assertEquals("生猪", page.getStringExtra("title"));
        assertEquals("pricedetail", page.getStringExtra("flag"));
    }

    @Test
    public void theChosenCollectionsAreDeletedAtTheServer() {
        open();
        await(() -> shown().size() == 3);
        // The first tap starts choosing; rows 0 and 2 are then chosen, and the button shows the
        // count as "2)".
        tapDelete();
        tapRow(0);
        tapRow(2);
        assertEquals("2)", ((TextView) activity.findViewById(R.id.editTextView)).getText().toString());
        // The second tap asks for confirmation; after yes only CORN_3 stays, and reopening the
        // screen shows the same, so the deletion reached the server and not only the list.
        tapDelete();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除选中的信息", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shown().size() == 1);
        assertEquals(Arrays.asList(CORN_3), shown());
        open();
        await(() -> shown().size() == 1);
        assertEquals(Arrays.asList(CORN_3), shown());
    }

    @Test
    public void deletingEveryCollectionLeavesTheEmptyPage() {
        open();
        await(() -> shown().size() == 3);
        tapDelete();
        // allDeleteContainer chooses every row at once, hence "3)".
        page().findViewById(R.id.allDeleteContainer).performClick();
        assertEquals("3)", ((TextView) activity.findViewById(R.id.editTextView)).getText().toString());
        tapDelete();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With nothing left, the error layout shows the empty-collection text in place of the
        // list.
        await(() -> "您尚未收藏内容".equals(errorText(page().findViewById(R.id.errorContainerNew))));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void theNextPageAsksForTheCollectionsOlderThanTheLastShown() throws Exception {
        // Twelve collections are seeded with collect_time one day (86400 s) apart, going back from
        // 1700000000, so row i is older than row i-1 and row 11 has the smallest time.
        List<JSONObject> many = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            many.add(new JSONObject().put("collection_id", "95" + i).put("piid", "31" + i).put("price_obj_name", "玉米")
                    .put("model", "二等").put("factory", "港口" + i).put("area", "辽宁").put("o_class_id", "101")
                    .put("collect_time", 1700000000L - i * 86400L));
        }
        server.userNamed("agri").state.put("product.collections", many);
        List<String> asked = new ArrayList<>();
        // The current handler is kept and wrapped so each request's collect_time is recorded
        // before the normal answer; finally puts it back even when a wait fails.
        StandInServer.Route collection = server.routeOf("/agri/5.0/api/pricehouse/collection");
        server.route("/agri/5.0/api/pricehouse/collection", p -> {
            asked.add(p.get("collect_time"));
            return collection.handle(p);
        });
        try {
            open();
            await(() -> shown().size() == 12);
            Jobs.scrollToEnd(list());
            // Two requests are expected: the first load and the next page after scrolling to the
            // end. The second must carry 1700000000 - 11 × 86400 = 1699049600, the last shown
            // row's time, and since nothing older exists the list stays at 12.
            await(() -> asked.size() == 2 && Jobs.quiet());
        } finally {
            server.route("/agri/5.0/api/pricehouse/collection", collection);
        }
        assertEquals(String.valueOf(1700000000L - 11 * 86400L), asked.get(1));
        assertEquals(12, shown().size());
    }

    @Test
    public void aTokenUsedElsewhereAsksForTheLogin() {
        // A second login at the server for agri makes the token the app holds one used elsewhere,
        // so opening the screen must show the re-login dialog and no rows.
        server.login("agri", StandInServer.md5("123456"));
        open();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("您的账号已在其他设备登录,请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsgTV)).getText().toString());
        assertTrue(shown().isEmpty());
    }

    /**
     * Narrows Shadows.shadowOf to ShadowAlertDialog so the confirmation's message can be read.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
