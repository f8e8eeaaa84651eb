/*
 * Click handler on NewsActivity's no-permission layer that swaps this screen for
 * ProductSubscribeActivity.
 */
package com.ixrelor.agri.activity.news;

import android.content.Intent;
import android.view.View;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;

/** "开通" on NewsActivity's no-permission layer: goes to the subscription screen instead. */
class OpenPermissionClickListener implements View.OnClickListener {
    private final NewsActivity act;

    OpenPermissionClickListener(NewsActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        act.startActivity(new Intent(act, ProductSubscribeActivity.class));
        // This screen slides out to the right over the new one.
        act.overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
        // After finish, back from the subscription screen does not return to NewsActivity.
        act.finish();
    }
}
