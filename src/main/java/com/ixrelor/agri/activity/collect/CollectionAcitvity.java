/*
 * Shows a collection screen for saved contacts with a single tab, using a ViewPager fed by
 * MainPagerAdapter and a TabLayout tied to that pager. The activity registers with the default
 * greenrobot EventBus in onCreate and unregisters in onDestroy. Between those two calls it
 * receives FinishEvent and closes itself. The top bar's home icon posts that event, while the back
 * icon only finishes this activity. The delete icon opens ContactsEdActivity with a fade
 * transition, but only while the first tab is selected and the adapter's contacts fragment reports
 * at least one contact.
 */
package com.ixrelor.agri.activity.collect;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.MainPagerAdapter;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.persion.ContactsEdActivity;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.fragments.collection.ContactsFragment;
import com.ixrelor.agri.fragments.collection.InvestigateFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 通讯录收藏
 */

public class CollectionAcitvity extends BaseActivity {

    @BindView(R.id.iv_delect)
    ImageView iv_delect;
    @BindView(R.id.iv_topbar_back)
    ImageView iv_back;
    @BindView(R.id.iv_topbar_home)
    ImageView iv_home;
    @BindView(R.id.tl_collection)
    TabLayout tl_collection;
    @BindView(R.id.vp_collection)
    ViewPager vp_collection;
    @BindView(R.id.tv_topbar_name)
    TextView tv_name;

    /**
     * Filled in onCreate before the adapter is built, so it already holds its one title when
     * handed to MainPagerAdapter.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private MainPagerAdapter adapter;
    private InvestigateFragment investigateFragment;
    /**
     * Fetched from the adapter again on every delete click rather than kept from onCreate.
     */
    private ContactsFragment contactsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching unregister is in onDestroy; without it the bus would keep delivering to,
        // and referencing, a destroyed activity.
        de.greenrobot.event.EventBus.getDefault().register(this);
        setContentView(R.layout.acitivity_collection);
        // Binding must follow setContentView, because it looks the annotated views up in the
        // content just set.
        ButterKnife.bind(this);

        tv_name.setText("通讯录收藏");
        iv_delect.setVisibility(View.VISIBLE);
        tabTitles.add("通讯录");
        // 设置 tablayout 分割线
        LinearLayout layout = ((LinearLayout) tl_collection.getChildAt(0));
        // The TabLayout's first child is the strip that holds the tab views; middle dividers draw
        // the vertical drawable only between tabs, inset 10dp at both ends.
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        layout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        layout.setDividerPadding(dpToPx(10));

        tl_collection.addTab(tl_collection.newTab().setText(tabTitles.get(0)));

        adapter = new MainPagerAdapter(getSupportFragmentManager(), tabTitles);
        vp_collection.setAdapter(adapter);
        tl_collection.setupWithViewPager(vp_collection);

        iv_delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tl_collection.getSelectedTabPosition() == 0) {
                    contactsFragment = adapter.getContactsFragment();
                    // An empty contact list leaves nothing to edit, so the click does nothing.
                    if (contactsFragment.getContacts().size() == 0)
                        return;
                    Intent intent = new Intent(CollectionAcitvity.this, ContactsEdActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every registered FinishEvent subscriber receives this, including this activity
                // through onEvent, so this screen closes too.
                de.greenrobot.event.EventBus.getDefault().post(new FinishEvent());
            }
        });
    }

    public MainPagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "收藏";
    }

    public void onEvent(FinishEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Rounds to the nearest pixel for non-negative dp: at density 1.5, 10dp gives 15.0 + 0.5 =
     * 15.5, cast down to 15; at density 2.75 it gives 27.5 + 0.5 = 28.
     */
    public int dpToPx(int dp) {
        float density = this.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5);
    }
}
