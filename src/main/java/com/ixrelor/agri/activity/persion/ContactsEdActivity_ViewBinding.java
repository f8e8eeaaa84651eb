/*
 * Binds the eight view fields of ContactsEdActivity and clears them again. The one-argument
 * constructor uses the window's decor view as the root for the lookups. The two-argument
 * constructor finds each id under source and casts it to the field's type. unbind clears target
 * before nulling the fields, so a second call throws.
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

public class ContactsEdActivity_ViewBinding implements Unbinder {
  private ContactsEdActivity target;

  @UiThread
  public ContactsEdActivity_ViewBinding(ContactsEdActivity target) {
    // Requires the content view to be set already, since the ids are looked up in the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactsEdActivity_ViewBinding(ContactsEdActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has the wrong type; the
    // quoted field name is used in that failure.
    target.tv_delete = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_delete_count, "field 'tv_delete'", TextView.class);
    target.tv_back = Utils.findRequiredViewAsType(source, R.id.tv_boolbar_delete_back, "field 'tv_back'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_delete_name, "field 'tv_name'", TextView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.contact_Progressbar, "field 'pb'", ProgressBar.class);
    target.ptrClassicFrameLayout = Utils.findRequiredViewAsType(source, R.id.pc_constact_ed, "field 'ptrClassicFrameLayout'", PtrClassicFrameLayout.class);
    target.mLoadMoreListViewContainer = Utils.findRequiredViewAsType(source, R.id.lmlv_con_container, "field 'mLoadMoreListViewContainer'", LoadMoreListViewContainer.class);
    target.lv_contacts = Utils.findRequiredViewAsType(source, R.id.lv_contacts_ed, "field 'lv_contacts'", ListView.class);
    target.rl_error = Utils.findRequiredViewAsType(source, R.id.errorContainer, "field 'rl_error'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsEdActivity target = this.target;
    // Guards against a second unbind; the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_delete = null;
    target.tv_back = null;
    target.tv_name = null;
    target.pb = null;
    target.ptrClassicFrameLayout = null;
    target.mLoadMoreListViewContainer = null;
    target.lv_contacts = null;
    target.rl_error = null;
  }
}
