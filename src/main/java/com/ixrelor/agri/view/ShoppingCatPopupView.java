package com.ixrelor.agri.view;

import android.app.Activity;
import android.view.View;

/**
 * The cart-count badge on a product screen's cart button (R.id.orderRL).
 */
public class ShoppingCatPopupView extends BadgeView {

    public ShoppingCatPopupView(Activity activity, View target) {
        super(activity, target);
    }
}
