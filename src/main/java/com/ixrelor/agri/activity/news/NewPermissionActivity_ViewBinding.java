/*
 * Connects NewPermissionActivity's four view fields to views found under a root view and routes
 * taps on searchTV through a debouncing listener to the activity's onClick. unbind clears those
 * fields and detaches the listener, and a second unbind throws.
 */
package com.ixrelor.agri.activity.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrelor.agri.R;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.PinnedHeaderExpandableListView;

public class NewPermissionActivity_ViewBinding implements Unbinder {
  private NewPermissionActivity target;
  private View searchClickView;

  @UiThread
  public NewPermissionActivity_ViewBinding(NewPermissionActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewPermissionActivity_ViewBinding(final NewPermissionActivity target, View source) {
    this.target = target;
    target.managerTV = Utils.findRequiredViewAsType(source, R.id.managerTV, "field 'managerTV'", TextView.class);
    target.productExpandableListView = Utils.findRequiredViewAsType(source, R.id.productExpandableListView, "field 'productExpandableListView'", PinnedHeaderExpandableListView.class);
    // searchTV is looked up once, then used both for the field and as the click source.
    View view = Utils.findRequiredView(source, R.id.searchTV, "field 'searchTV' and method 'onClick'");
    target.searchTV = Utils.castView(view, R.id.searchTV, "field 'searchTV'", TextView.class);
    // Kept so that unbind can remove the click listener it sets.
    searchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.searchE = Utils.findRequiredViewAsType(source, R.id.searchE, "field 'searchE'", ClearEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewPermissionActivity target = this.target;
    // Clearing target first makes any later unbind call fail here instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.managerTV = null;
    target.productExpandableListView = null;
    target.searchTV = null;
    target.searchE = null;

    searchClickView.setOnClickListener(null);
    searchClickView = null;
  }
}
