/*
 * Starts AgreementActivity with no extras and checks three things: the header shows the
 * registration agreement title, the web view loads the agreement page bundled in the app's assets,
 * and a click on the return button finishes the screen.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Test
    public void theBundledAgreementIsShown() {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertEquals("用户注册协议", ((TextView) activity.findViewById(R.id.top_product_txt)).getText().toString());
        assertEquals("file:///android_asset/agreement.html", shadowOf(activity.webView).getLastLoadedUrl());
        activity.findViewById(R.id.top_return_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
