/*
 * Binds two views of a PushSettingDialog, the push-setting view and the close icon, to the
 * dialog's onClick. unbind removes those listeners and clears the stored references.
 */
package com.ixrelor.agri.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrelor.agri.R;

public class PushSettingDialog_ViewBinding implements Unbinder {
  private PushSettingDialog target;

  private View viewPushSet;

  private View viewClose;

  @UiThread
  public PushSettingDialog_ViewBinding(PushSettingDialog target) {
    // With no explicit root, the views are looked up in the dialog window's decor view, so the
    // dialog's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushSettingDialog_ViewBinding(final PushSettingDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.v_push_set, "method 'onClick'");
    viewPushSet = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous click has
    // finished, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once; a second call throws. It detaches both listeners so the views no
    // longer hold on to the dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewPushSet.setOnClickListener(null);
    viewPushSet = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
