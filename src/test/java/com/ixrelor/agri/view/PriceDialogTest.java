/*
 * Drives PriceDialog with a three-option price list and a product named in setUp. Each of two
 * Listener implementations records its callbacks as strings in calls, so one list can be compared
 * after several dialogs. show builds, shows and drains a fresh dialog, and choose clicks one of
 * its rows. The tests then check whether the dialog is still showing, which callbacks fired and
 * the latest toast. The second test changes the product's status and tried flag between dialogs
 * and shows new ones instead of reusing the first.
 */
package com.ixrelor.agri.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.PowerItem;
import com.ixrelor.agri.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The price options of a product, as the price page and the order news list show them. */
@RunWith(RobolectricTestRunner.class)
public class PriceDialogTest {
    private Activity activity;
    private Product product;
    /**
     * Options in list order: positions 0 and 2 have non-zero prices, position 1 has the price "0".
     * The tests choose by these positions.
     */
    private final List<PowerItem> items = Arrays.asList(new PowerItem("一年", "1000", "1"),
            new PowerItem("试用一个月", "0", "0"), new PowerItem("两年", "1800", "2"));
    /**
     * Shared by both listeners and not cleared within a test, so assertions read the whole
     * sequence of callbacks across every dialog shown.
     */
    private final List<String> calls = new ArrayList<String>();

    /** PriceWebFragment's names for the two steps. */
    private final PriceDialog.Listener pricePage = new PriceDialog.Listener() {
        @Override
        public void onAddToCart() {
            calls.add("cart");
        }

        @Override
        public void onBuyNow(PowerItem item) {
            // The item's name, not its position, identifies which option was bought in the
            // recorded string.
            calls.add("buy " + item.getName());
        }
    };

    /** OrderNewsListFragment's names for them. */
    private final PriceDialog.Listener orderList = new PriceDialog.Listener() {
        // These overrides have different names from pricePage's but record the same strings, so a
        // single expected list covers both hosts.
        @Override
        public void checkAccountThenAddToCart() {
            calls.add("cart");
        }

        @Override
        public void checkAccountThenPreOrder(PowerItem item) {
            calls.add("buy " + item.getName());
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        product = new Product();
        product.setName("玉米");
    }

    /**
     * Idling the main looper after show lets work posted during show run before the test looks up
     * the dialog's views.
     */
    private PriceDialog show(PriceDialog.Listener listener) {
        PriceDialog dialog = new PriceDialog(activity, product, items, listener);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Builds the row from the adapter and passes it to performItemClick, which calls the list's
     * item click listener as a tap would; the view need not be attached.
     */
    private static void choose(PriceDialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.priceDialogList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void anOptionBuysItTheCartButtonAddsTheProductEitherClosesTheDialog() {
        // Each host opens three dialogs: choosing option 2, pressing the cart button and pressing
        // close. Only the first two add to calls, which gives two entries per host in the expected
        // list.
        for (PriceDialog.Listener host : Arrays.asList(pricePage, orderList)) {
            PriceDialog dialog = show(host);
            assertEquals("玉米", ((TextView) dialog.findViewById(R.id.priceDialogTitle)).getText().toString());
            choose(dialog, 2);
            assertFalse(dialog.isShowing());

            dialog = show(host);
            dialog.findViewById(R.id.priceDialogCart).performClick();
            assertFalse(dialog.isShowing());

            dialog = show(host);
            dialog.findViewById(R.id.priceDialogClose).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("buy 两年", "cart", "buy 两年", "cart"), calls);
    }

    @Test
    public void theFirstOptionWhileInTheCartAndATrialOnceTriedAreRefused() {
        // Set before this dialog is shown. The later block changes them and opens fresh dialogs
        // rather than reusing this one.
        product.setStatus(1);
        product.setHasTried(1);
        PriceDialog dialog = show(pricePage);

        // Option 0 is refused silently: the dialog stays open and no toast is raised, unlike the
        // refusal of option 1 that follows.
        choose(dialog, 0);
        assertTrue(dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        choose(dialog, 1);
        assertTrue(dialog.isShowing());
        assertEquals("您已试用过该产品", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());

        // The other options and the cart stay open to it.
        choose(dialog, 2);
        // Only option 2 got through, so calls holds exactly one entry before the product's flags
        // are reset.
        assertEquals(Arrays.asList("buy 两年"), calls);

        // Not tried yet, and not in the cart: the trial and the first option are bought.
        product.setStatus(0);
        product.setHasTried(0);
        // Each choose gets a new dialog. Option 1 is chosen before option 0, matching the order of
        // the expected list.
        choose(show(pricePage), 1);
        choose(show(pricePage), 0);
        assertEquals(Arrays.asList("buy 两年", "buy 试用一个月", "buy 一年"), calls);
    }
}
