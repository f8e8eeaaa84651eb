/*
 * Connects the views that CollectionAcitvity declares with @BindView to the matching ids in a view
 * tree, and later releases them. One constructor searches the window's decor view, and the other
 * searches a given root. Both constructors store the target so that unbind can clear it.
 */
package com.ixrelor.agri.activity.collect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrelor.agri.R;

public class CollectionAcitvity_ViewBinding implements Unbinder {
    private CollectionAcitvity target;

    @UiThread
    public CollectionAcitvity_ViewBinding(CollectionAcitvity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CollectionAcitvity_ViewBinding(CollectionAcitvity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the source tree or the view has the wrong
        // type; the quoted text names the field in that error.
        target.iv_delect = Utils.findRequiredViewAsType(source, R.id.iv_delect, "field 'iv_delect'", ImageView.class);
        target.tl_collection = Utils.findRequiredViewAsType(source, R.id.tl_collection, "field 'tl_collection'", TabLayout.class);
        target.vp_collection = Utils.findRequiredViewAsType(source, R.id.vp_collection, "field 'vp_collection'", ViewPager.class);
        target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_topbar_back, "field 'iv_back'", ImageView.class);
        target.iv_home = Utils.findRequiredViewAsType(source, R.id.iv_topbar_home, "field 'iv_home'", ImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_topbar_name, "field 'tv_name'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CollectionAcitvity target = this.target;
        // A second unbind fails here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.iv_delect = null;
        target.tl_collection = null;
        target.vp_collection = null;
        target.iv_back = null;
        target.iv_home = null;
        target.tv_name = null;

    }
}
