/*
 * Copies four views out of an inflated layout into an InvestigateFragment's fields by ID.
 * Utils.findRequiredViewAsType checks each one and fails at bind time if the view is missing or is
 * of another class. unbind() reverses this by nulling those fields.
 */
package com.ixrelor.agri.fragments.collection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrelor.agri.R;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class InvestigateFragment_ViewBinding implements Unbinder {
    /**
     * Bound fragment. It is set to null by the first unbind(), so a second call throws instead of
     * silently clearing again.
     */
    private InvestigateFragment target;

    @UiThread
    public InvestigateFragment_ViewBinding(InvestigateFragment target, View source) {
        this.target = target;

        target.ptrClassicFrameLayout = Utils.findRequiredViewAsType(
            source,
            R.id.pc_ivest_fram,
            "field 'ptrClassicFrameLayout'",
            PtrClassicFrameLayout.class
        );
        target.mLoadMoreListViewContainer = Utils.findRequiredViewAsType(
            source,
            R.id.lmlv_invest_container,
            "field 'mLoadMoreListViewContainer'",
            LoadMoreListViewContainer.class
        );
        target.lv_contacts = Utils.findRequiredViewAsType(
            source,
            R.id.lv_invest_contacts,
            "field 'lv_contacts'",
            ListView.class
        );
        target.rl_error = Utils.findRequiredViewAsType(
            source,
            R.id.errorContainer,
            "field 'rl_error'",
            RelativeLayout.class
        );
    }

    @Override
    @CallSuper
    public void unbind() {
        InvestigateFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Drops the fragment's references to the four views, so the fragment no longer holds the
        // old view hierarchy.
        target.ptrClassicFrameLayout = null;
        target.mLoadMoreListViewContainer = null;
        target.lv_contacts = null;
        target.rl_error = null;
    }
}
