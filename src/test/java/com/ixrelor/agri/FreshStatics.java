package com.ixrelor.agri;

import com.android.volley.RequestQueue;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.activity.subscribe.ShoppingCatActivity;
import com.ixrelor.agri.fragments.account.AccountFragment;
import com.ixrelor.agri.tabnav.MainTabActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Before each test, in the test JVM that runs many test classes one after another: the statics
 * that the app and its libraries keep back at their start, as in a freshly started app (the event
 * bus, the app's dialog, ButterKnife's click guard, the screens' static fields, the paced clock),
 * and the last test's requests and image loads stopped, so that none answers into this test.
 * Registered in META-INF/services.
 */
public class FreshStatics implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (InitApp.instance != null) {
            RequestQueue queue = ReflectionHelpers.getField(InitApp.instance, "requestQueue");
            queue.cancelAll(request -> true);
            queue.stop();
        }
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(InitApp.class, "dialog", null);
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        ReflectionHelpers.setStaticField(com.meltalia.billing.BillingStandIn.class, "answerPaid", false);
        MainActivity.instance = null;
        MainTabActivity.selectedIndex = 0;
        ShoppingCatActivity.canAddProduct = true;
        ProductSubscribeActivity.newsFragment = null;
        ProductSubscribeActivity.businessFragment = null;
        AccountFragment.popupWindow1 = null;
        AccountFragment.popupWindow2 = null;
        PacedAnimationClock.last = 0;
    }
}
