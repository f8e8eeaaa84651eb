/*
 * Fills eight view fields of InvestigateEdActivity from a layout and clears them again. The
 * constructor looks up each required view by id under a root view and casts it to the field's
 * type. unbind sets the same fields back to null and may run only once per binding.
 */
package com.ixrelor.agri.activity.persion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrelor.agri.R;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class InvestigateEdActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private InvestigateEdActivity target;

  @UiThread
  public InvestigateEdActivity_ViewBinding(InvestigateEdActivity target) {
    // With no root given, the search covers the activity's whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvestigateEdActivity_ViewBinding(InvestigateEdActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, and the
    // quoted text names the field in that error. The ids do not always match the field names: for
    // example, lv_contacts is filled from lv_investigate_ed.
    target.tv_delete = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_delete_count, "field 'tv_delete'", TextView.class);
    target.tv_back = Utils.findRequiredViewAsType(source, R.id.tv_boolbar_delete_back, "field 'tv_back'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_delete_name, "field 'tv_name'", TextView.class);
    target.rl_error = Utils.findRequiredViewAsType(source, R.id.errorContainer, "field 'rl_error'", RelativeLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.investigate_Progressbar, "field 'pb'", ProgressBar.class);
    target.ptrClassicFrameLayout = Utils.findRequiredViewAsType(source, R.id.pc_investigate_ed, "field 'ptrClassicFrameLayout'", PtrClassicFrameLayout.class);
    target.mLoadMoreListViewContainer = Utils.findRequiredViewAsType(source, R.id.lmlv_invest_ed_container, "field 'mLoadMoreListViewContainer'", LoadMoreListViewContainer.class);
    target.lv_contacts = Utils.findRequiredViewAsType(source, R.id.lv_investigate_ed, "field 'lv_contacts'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvestigateEdActivity target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared before the fields, so the binding keeps no reference to the activity
    // afterwards.
    this.target = null;

    target.tv_delete = null;
    target.tv_back = null;
    target.tv_name = null;
    target.rl_error = null;
    target.pb = null;
    target.ptrClassicFrameLayout = null;
    target.mLoadMoreListViewContainer = null;
    target.lv_contacts = null;
  }
}
