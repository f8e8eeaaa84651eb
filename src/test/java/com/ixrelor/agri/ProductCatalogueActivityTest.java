/*
 * Robolectric tests of the product catalogue screen opened for site 5. They read the names its
 * table shows by walking the view tree depth first, tap one name to check the extras handed to the
 * product list, check the service-number call, and compare the offline screen with the online one.
 * open() starts the activity with the siteId extra and waits until the progress layout is gone, so
 * every test reads a loaded table. setUp starts the server through Jobs.server() before each test.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelor.agri.list.CatalogueProductListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogueActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Collects every TextView under view in depth-first, child-index order, so a list index
     * matches the reading order of the table. A TextView is not searched further, and views that
     * are neither TextView nor ViewGroup are skipped.
     */
    private static void texts(View view, List<TextView> into) {
        if (view instanceof TextView) {
            into.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The catalogue's names in the order the table shows them. */
    private static List<String> shown(ProductCatalogueActivity activity) {
        List<TextView> views = new ArrayList<>();
        texts(activity.catalogueTable, views);
        List<String> names = new ArrayList<>();
        for (TextView view : views) {
            names.add(view.getText().toString());
        }
        return names;
    }

    private static ProductCatalogueActivity open() {
        // siteId goes in as the string "5", while the offline test reads the cache back under the
        // int 5.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductCatalogueActivity.class).putExtra("siteId", "5");
        ProductCatalogueActivity activity = Robolectric.buildActivity(ProductCatalogueActivity.class, intent).setup().get();
        // The progress layout turning GONE is taken as the end of loading; reading the table
        // earlier could see an empty or partial list.
        Jobs.await(() -> activity.progressLayout.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void theCatalogueOpensAProductsNewsAndCallsTheUsersService() {
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0).edit().putString("userAccount", "agri").commit();
        ProductCatalogueActivity activity = open();
        // Group headings and products share the one list: index 0 is 粮油 and index 2 is 小麦, which
        // is why views.get(2) below opens 小麦 with classid 102.
        assertEquals("[粮油, 玉米, 小麦, 大豆, 畜牧, 生猪, 鸡蛋, 经济作物, 棉花, 白糖]", shown(activity).toString());

        List<TextView> views = new ArrayList<>();
        texts(activity.catalogueTable, views);
        views.get(2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogueProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("siteId"));
        assertEquals("小麦", next.getStringExtra("name"));
        assertEquals("102", next.getStringExtra("classid"));

        // The call button is pressed only once a service number has been stored under USER_INFO,
        // so the dial intent can carry it.
        Jobs.await(() -> activity.getSharedPreferences("USER_INFO", 0).getString("tel_service_number", "").length() > 0);
        activity.findViewById(R.id.goto_call).performClick();
        assertEquals("tel:010-88886666", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineTheCachedCatalogueIsShown() {
        // The first open runs online and leaves the catalogue in the data store; the second open,
        // made with no active network, must show the same names in the same order.
        String online = shown(open()).toString();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProductCatalogueActivity offline = open();
        assertEquals(online, shown(offline).toString());
        // The cache is found under the int site id 5, though the intent carried the string "5".
        assertNotNull(offline.dataStore.getSiteJson(5));
    }
}
