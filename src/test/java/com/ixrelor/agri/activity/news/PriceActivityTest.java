package com.ixrelor.agri.activity.news;

import static com.ixrelor.agri.ProductScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.activity.web.PriceExploreActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** 价格库: a product's price pages (HomeFragment starts it with isPrice; PersonalActivity also with a product). */
@RunWith(RobolectricTestRunner.class)
public class PriceActivityTest {
    private StandInServer server;
    private PriceActivity activity;

    @Before
    public void setUp() {
        server = Jobs.server();
    }

    /**
     * Sets isPrice to true on every call; product is optional, and with null the activity picks
     * the product itself, which the first test shows as class 101.
     */
    private void open(Product product) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceActivity.class).putExtra("isPrice", true);
        if (product != null) {
            intent.putExtra("product", product);
        }
        activity = Robolectric.buildActivity(PriceActivity.class, intent).setup().get();
    }

    private WebView web() {
        return (WebView) activity.findViewById(R.id.webView);
    }

    private Uri page() {
        return Uri.parse(shadowOf(web()).getLastLoadedUrl());
    }

    /**
     * Hands a link to the WebViewClient that the activity installed, as the WebView would when the
     * page navigates; true means the activity handled the link instead of letting the WebView load
     * it.
     */
    private boolean follow(String link) {
        WebViewClient client = shadowOf(web()).getWebViewClient();
        return client.shouldOverrideUrlLoading(web(), link);
    }

    @Test
    public void theFirstPermittedProductsPriceLibraryOpensAndAnotherIsChosen() throws Exception {
        loginWithPermissions();
        open(null);
        // With no product extra, the first permitted product is shown: class 101 named 玉米. The
        // page URL carries class_id, product_name and from=1, plus a sign parameter that is only
        // checked for presence.
        assertEquals("玉米", ((TextView) activity.findViewById(R.id.productNameTextView)).getText().toString());
        assertEquals("/MTD_Common_Static/price_service/price_agri/agri_index.html", page().getPath());
        assertEquals("101", page().getQueryParameter("class_id"));
        assertEquals("玉米", page().getQueryParameter("product_name"));
        assertEquals("1", page().getQueryParameter("from"));
        assertNotNull(page().getQueryParameter("sign"));
        activity.findViewById(R.id.productWindowIv).performClick();
        // The popup fills asynchronously, so the test polls for the 生猪 row before clicking it.
        await(() -> find(popup(), "生猪") != null);
        find(popup(), "生猪").performClick();
        assertEquals("201", page().getQueryParameter("class_id"));
        assertEquals("生猪", ((TextView) activity.findViewById(R.id.productNameTextView)).getText().toString());
        // The choice is kept in preferences under USER_PRODUCT_CLASSID and not only on screen.
        assertEquals("201", PrefsUtil.getString(activity, "USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID", ""));
    }

    @Test
    public void thePagesLinksOpenAPriceDetailOrTheLogin() throws Exception {
        loginWithPermissions();
        // Here the page also starts at 101, this time after lastChoseCorn has set the remembered
        // choice.
        lastChoseCorn();
        open(null);
        assertEquals("101", page().getQueryParameter("class_id"));
        // The open_new_view link carries a URL-encoded title and link. The activity decodes both
        // into extras for PriceExploreActivity, tagged with flag pricedetail, instead of
        // navigating the WebView.
        assertTrue(follow("mtd://open_new_view?title=%E7%8E%89%E7%B1%B3&link=https%3A%2F%2Fmapi.pricedata.example%2Fdetail.html%3Fpiid%3D3101"));
        Intent detail = started(activity, PriceExploreActivity.class);
        assertEquals("玉米", detail.getStringExtra("title"));
        assertEquals("https://mapi.pricedata.example/detail.html?piid=3101", detail.getStringExtra("url"));
        assertEquals("pricedetail", detail.getStringExtra("flag"));
        // The login link starts LoginActivity and finishes this screen.
        follow("mtd://login");
        assertNotNull(started(activity, LoginActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGivenProductHidesTheSwitcher() throws Exception {
        loginWithPermissions();
        // A given product fixes the page to its class, so the switcher arrow is GONE and class_id
        // follows the given 201.
        Product product = new Product();
        product.setSiteId("2");
        product.setClassId("201");
        product.setClassName("生猪");
        product.setType(3);
        open(product);
        assertEquals(View.GONE, activity.findViewById(R.id.productWindowIv).getVisibility());
        assertEquals("201", page().getQueryParameter("class_id"));
    }

    @Test
    public void withoutPermissionsTheSubscriptionIsOffered() {
        // Signs in without the permissions that the other tests set up. The noNewsPermissionLayout
        // is shown, and its link leads to ProductSubscribeActivity while this screen finishes.
        Jobs.login(RuntimeEnvironment.getApplication());
        open(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNewsPermissionLayout).getVisibility());
        activity.findViewById(R.id.openPermissonTv).performClick();
        assertNotNull(started(activity, ProductSubscribeActivity.class));
        assertTrue(activity.isFinishing());
    }
}
