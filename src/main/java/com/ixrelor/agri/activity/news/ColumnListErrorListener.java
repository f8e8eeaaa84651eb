/*
 * Error callback for NewsActivity's column request. The ErrorCallback base class handles the error
 * display in the given FrameLayout; this subclass makes the column row visible first and supplies
 * retry.
 */
package com.ixrelor.agri.activity.news;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.ErrorCallback;

/** Failed column list of NewsActivity: the error layout in the tab row, whose tap loads again. */
class ColumnListErrorListener extends ErrorCallback {
    private final NewsActivity act;

    ColumnListErrorListener(NewsActivity act, Activity activity, FrameLayout columnTabLayout) {
        super(activity, columnTabLayout);
        this.act = act;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The column row is made visible before the base class runs, so whatever it draws in that
        // row can be seen.
        act.findViewById(R.id.oldBNewsColumnsLayout).setVisibility(View.VISIBLE);
        super.onErrorResponse(error);
    }

    @Override
    public void retry() {
        // retry does nothing while no product is selected, and passes -1 as the tab position.
        if (act.currentProduct != null) {
            act.loadColumns(act.currentProduct.getClassId(), act.currentProduct.getSiteId(), act, -1);
        }
    }
}
