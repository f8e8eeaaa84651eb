/*
 * Connects the four view fields of ContactsFragment to views in its inflated layout, and clears
 * them again on unbind. The constructor looks each view up by id and type. unbind nulls the same
 * fields, and only one call to it is allowed.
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

public class ContactsFragment_ViewBinding implements Unbinder {
  private ContactsFragment target;

  @UiThread
  public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
    this.target = target;

    // Each lookup throws, citing the quoted field name, if the id is missing or the view has a
    // different type.
    target.ptrClassicFrameLayout = Utils.findRequiredViewAsType(source, R.id.pc_fram, "field 'ptrClassicFrameLayout'", PtrClassicFrameLayout.class);
    target.mLoadMoreListViewContainer = Utils.findRequiredViewAsType(source, R.id.lmlv_container, "field 'mLoadMoreListViewContainer'", LoadMoreListViewContainer.class);
    target.lv_contacts = Utils.findRequiredViewAsType(source, R.id.lv_contacts, "field 'lv_contacts'", ListView.class);
    target.rl_error = Utils.findRequiredViewAsType(source, R.id.errorContainer, "field 'rl_error'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsFragment target = this.target;
    // A second unbind throws, since target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ptrClassicFrameLayout = null;
    target.mLoadMoreListViewContainer = null;
    target.lv_contacts = null;
    target.rl_error = null;
  }
}
