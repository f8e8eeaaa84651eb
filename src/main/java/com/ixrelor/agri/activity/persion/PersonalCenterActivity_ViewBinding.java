/*
 * Connects PersonalCenterActivity's annotated view fields and its click method to the views of a
 * layout. The constructor finds each required view under a root, writes it into the activity's
 * field, and attaches debouncing listeners that forward to click on nine views. It keeps those
 * nine views so unbind can detach the listeners. unbind clears every bound field and listener, and
 * may run only once per binding.
 */
package com.ixrelor.agri.activity.persion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrelor.agri.R;

public class PersonalCenterActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; this is how a second call is detected.
   */
  private PersonalCenterActivity target;

  /**
   * Held only so unbind can remove the listeners. Apart from the award image, these views are
   * click sources with no activity field.
   */
  private View awardView;
  private View moneyView;
  private View startView;
  private View joinView;
  private View demandView;
  private View buyView;
  private View contactsView;
  private View collectView;
  private View orderView;

  @UiThread
  public PersonalCenterActivity_ViewBinding(PersonalCenterActivity target) {
    // The decor view roots the whole window, so ids anywhere in the content layout are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalCenterActivity_ViewBinding(final PersonalCenterActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has the wrong class, and the quoted text
    // names the field in the error.
    target.pb = Utils.findRequiredViewAsType(source, R.id.person_Progressbar, "field 'pb'", ProgressBar.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_topbar_back, "field 'iv_back'", ImageView.class);
    View view;
    // iv_award is both a field and a click source. It is looked up once, cast for the field, and
    // reused as the listener's view.
    view = Utils.findRequiredView(source, R.id.iv_award, "field 'iv_award' and method 'click'");
    target.iv_award = Utils.castView(view, R.id.iv_award, "field 'iv_award'", ImageView.class);
    awardView = view;
    // Forwards to the activity's click, which switches on the clicked view's id. The debouncing
    // base drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_topbar_name, "field 'tv_name'", TextView.class);
    target.iv_home = Utils.findRequiredViewAsType(source, R.id.iv_topbar_home, "field 'iv_home'", ImageView.class);
    target.tv_money_num = Utils.findRequiredViewAsType(source, R.id.tv_money_num, "field 'tv_money_num'", TextView.class);
    target.tv_start_num = Utils.findRequiredViewAsType(source, R.id.tv_start_num, "field 'tv_start_num'", TextView.class);
    target.tv_jion_num = Utils.findRequiredViewAsType(source, R.id.tv_join_num, "field 'tv_jion_num'", TextView.class);
    target.tv_demand_num = Utils.findRequiredViewAsType(source, R.id.tv_demand_num, "field 'tv_demand_num'", TextView.class);
    target.tv_buy_num = Utils.findRequiredViewAsType(source, R.id.tv_buy_num, "field 'tv_buy_num'", TextView.class);
    target.tv_contacts_num = Utils.findRequiredViewAsType(source, R.id.tv_contacts_num, "field 'tv_contacts_num'", TextView.class);
    // These views are needed only to attach listeners, so they are not cast to a type.
    view = Utils.findRequiredView(source, R.id.rl_money, "method 'click'");
    moneyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_start, "method 'click'");
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_jion, "method 'click'");
    joinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_demand, "method 'click'");
    demandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_buy, "method 'click'");
    buyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_contacts, "method 'click'");
    contactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_collect, "method 'click'");
    collectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_order, "method 'click'");
    orderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalCenterActivity target = this.target;
    // A second unbind call throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views bound here.
    target.pb = null;
    target.iv_back = null;
    target.iv_award = null;
    target.tv_name = null;
    target.iv_home = null;
    target.tv_money_num = null;
    target.tv_start_num = null;
    target.tv_jion_num = null;
    target.tv_demand_num = null;
    target.tv_buy_num = null;
    target.tv_contacts_num = null;

    // Each listener holds the target activity, so it is detached before the stored view is
    // released.
    awardView.setOnClickListener(null);
    awardView = null;
    moneyView.setOnClickListener(null);
    moneyView = null;
    startView.setOnClickListener(null);
    startView = null;
    joinView.setOnClickListener(null);
    joinView = null;
    demandView.setOnClickListener(null);
    demandView = null;
    buyView.setOnClickListener(null);
    buyView = null;
    contactsView.setOnClickListener(null);
    contactsView = null;
    collectView.setOnClickListener(null);
    collectView = null;
    orderView.setOnClickListener(null);
    orderView = null;
  }
}
