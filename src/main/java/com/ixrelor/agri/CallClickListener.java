/*
 * Opens the phone dialer with a service number read from USER_INFO, falling back to HOTLINE when
 * that number is empty.
 */
package com.ixrelor.agri;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** "goto_call": the dialer with the service number (USER_INFO tel_service_number, else the hotline). */
class CallClickListener implements View.OnClickListener {
    static final String HOTLINE = "4000000000";

    private final ProductCatalogueActivity act;

    CallClickListener(ProductCatalogueActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        String number = act.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("tel_service_number", "");
        // Blank or whitespace-only values count as missing; " 123 " is trimmed and dials
        // "tel:123".
        if (number.trim().length() == 0) {
            number = HOTLINE;
        }
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
    }
}
