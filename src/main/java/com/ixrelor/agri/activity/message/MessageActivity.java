/*
 * Hosts a message box with two tabs, deadlines and announcements, each a list fragment in a view
 * pager that a radio group drives. Clicks on the radio buttons go through onClick, and the radio
 * group's change listener then recolours the labels, switches the pager page, hides the tab's
 * badge and refreshes that fragment. The deadlines tab needs a stored user id: without one the
 * activity shows announcements, opens the login screen and remembers the wanted tab. A later
 * LoginStateEvent on the EventBus then re-posts a DeadlinesTabEvent, which this activity handles
 * by trying the deadlines tab again. The public count setters show or hide each tab's badge.
 */
package com.ixrelor.agri.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.event.DeadlinesTabEvent;
import com.ixrelor.agri.event.LoginStateEvent;
import com.ixrelor.agri.event.PaymentTabEvent;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.fragments.message.AnnouncementListFragment;
import com.ixrelor.agri.fragments.message.DeadlineListFragment;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.StatisticsViewPager;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements OnClickListener {

    /**
     * Tab ids used by currentTab, the login follow-up in onEvent and setRadioBtn2Visibility;
     * onCheckedChanged also reuses TAB_PAYMENTS and TAB_DEADLINES as pager indexes 0 and 1, the
     * deadlines and announcements pages.
     */
    public static final int TAB_PAYMENTS = 0;
    public static final int TAB_DEADLINES = 1;
    public static final int TAB_ANNOUNCEMENTS = 2;
    private RadioButton deadlinesRadio = null;
    private RadioButton announceRadio = null;
    private StatisticsViewPager viewPager = null;
    private MessagePagerAdapter pagerAdapter = null;
    private TextView payPoint = null;
    private TextView deadlinesPoint = null;
    private TextView announcePoint = null;
    private AnnouncementListFragment announceFragment = null;
    private DeadlineListFragment deadlinesFragment = null;
    /**
     * Makes onWindowFocusChanged pick the first tab only on the first focus gain, so later focus
     * returns, such as coming back from login, keep the current tab.
     */
    private boolean firstShow = true;
	/**
	 * The tab last asked for; onEvent(LoginStateEvent) reads it to decide which tab event to post
	 * after a login.
	 */
	private int currentTab = TAB_ANNOUNCEMENTS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViews();
        try {
			// Registering lets the onEvent methods receive DeadlinesTabEvent and LoginStateEvent;
			// any exception it throws is ignored.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        deadlinesRadio = (RadioButton) findViewById(R.id.deadlinesRadioButton);
        announceRadio = (RadioButton) findViewById(R.id.announceMentsRadioButton);
        payPoint = (TextView) findViewById(R.id.payMentsPonit);
        deadlinesPoint = (TextView) findViewById(R.id.deadlinesPonit);
        announcePoint = (TextView) findViewById(R.id.announceMentsPoint);
        viewPager = (StatisticsViewPager) findViewById(R.id.currentViewPager);
        // With two pages, a limit of 2 keeps both fragments attached while either page is shown.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
        deadlinesFragment = new DeadlineListFragment();
        // The order of addFragment fixes the pages: deadlines at index 0, announcements at index
        // 1, matching the indexes set in onCheckedChanged.
        pagerAdapter.addFragment(deadlinesFragment);
        announceFragment = new AnnouncementListFragment();
        pagerAdapter.addFragment(announceFragment);
        viewPager.setAdapter(pagerAdapter);
        // Both buttons also route clicks through onClick, which adds the login check for deadlines
        // and records currentTab.
        deadlinesRadio.setOnClickListener(this);
        announceRadio.setOnClickListener(this);

        ((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(-1, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        ((RadioGroup) findViewById(R.id.navRadioGroup)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Page switches happen without smooth scrolling; entering a tab hides its
                        // badge through a null count and asks that fragment to refresh.
                        switch (checkedId) {
                            case R.id.deadlinesRadioButton:
                                deadlinesRadio.setTextColor(getResources().getColor(R.color.collect_radiobtn_check_text));
                                announceRadio.setTextColor(getResources().getColor(R.color.white));
                                viewPager.setCurrentItem(TAB_PAYMENTS, false);
                                setRadioBtn2Visibility(TAB_DEADLINES);
                                setDeadlinesCount(null);
                                deadlinesFragment.refresh();
                                break;
                            case R.id.announceMentsRadioButton:
                                deadlinesRadio.setTextColor(getResources().getColor(R.color.white));
                                announceRadio.setTextColor(getResources().getColor(R.color.collect_radiobtn_check_text));
                                viewPager.setCurrentItem(TAB_DEADLINES, false);
                                setRadioBtn2Visibility(TAB_ANNOUNCEMENTS);
                                setAnnounceCount(null);
                                announceFragment.refresh();
                        }
                    }
                });
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Runs once, on the first focus gain: the int extra "type" 1 opens deadlines, still
    	// subject to the login check, while 0, a missing extra or any other value opens
    	// announcements.
    	if(hasFocus && firstShow){
    		if(getIntent() != null){
    			switch (getIntent().getIntExtra("type", 0)) {
				case 1:
					onClick(deadlinesRadio);
					break;
				default:
					onClick(announceRadio);
					break;
				}
    		}else{
    			onClick(announceRadio);
    		}
    		firstShow = false;
    	}
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "账户-消息盒子";
    }

    public void setPayCount(String count) {
        // A null count or "0" hides the badge; any other string, such as "12", is shown as the
        // badge text. The two setters below follow the same rule.
        if(count == null || "0".equalsIgnoreCase(count)){
            payPoint.setVisibility(View.GONE);
        }else{
            payPoint.setVisibility(View.VISIBLE);
            payPoint.setText(count);
        }
    }

    public void setDeadlinesCount(String count) {
        if(count == null || "0".equalsIgnoreCase(count)){
            deadlinesPoint.setVisibility(View.GONE);
        }else{
            deadlinesPoint.setVisibility(View.VISIBLE);
            deadlinesPoint.setText(count);
        }
    }

    public void setAnnounceCount(String count) {
        if(count == null || "0".equalsIgnoreCase(count)){
        	announcePoint.setVisibility(View.GONE);
        }else{
        	announcePoint.setVisibility(View.VISIBLE);
        	announcePoint.setText(count);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deadlinesRadioButton:
                // An empty stored user id, the default when none is saved, means no login: the
                // activity falls back to announcements and opens the login screen.
                if("".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
                	onClick(announceRadio);
                	startActivity(new Intent(this, LoginActivity.class));
                	overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
                	// Must come after onClick(announceRadio), which sets currentTab to
                	// TAB_ANNOUNCEMENTS; this assignment records deadlines as the tab wanted after
                	// login.
                	currentTab = TAB_DEADLINES;
                }else{
                    // With a stored user id, checking the button fires onCheckedChanged, which
                    // shows and refreshes the deadlines page.
                    deadlinesRadio.setChecked(true);
                }
                break;
            case R.id.announceMentsRadioButton:
                announceRadio.setChecked(true);
                currentTab = TAB_ANNOUNCEMENTS;
                break;
        }
    }
    
    /**
     * Received from the bus, including the event posted from onEvent(LoginStateEvent); running
     * onClick again repeats the login check, so the tab opens only once a user id is stored.
     */
    public void onEvent(DeadlinesTabEvent event){
    	onClick(deadlinesRadio);
    }
    
    public void onEvent(LoginStateEvent event){
    	// TAB_ANNOUNCEMENTS has no case and posts nothing; TAB_PAYMENTS posts a PaymentTabEvent
    	// for its listeners.
    	switch(currentTab){
		case TAB_PAYMENTS:
			EventBus.getDefault().post(new PaymentTabEvent());
			break;
		case TAB_DEADLINES:
			EventBus.getDefault().post(new DeadlinesTabEvent());
			break;
    	}
    }
    
    /**
     * Only TAB_PAYMENTS shows radioBtn2; both other tabs hide it.
     */
    private void setRadioBtn2Visibility(int type){
    	switch(type){
    	case TAB_PAYMENTS:
    		findViewById(R.id.radioBtn2).setVisibility(View.VISIBLE);
    		break;
    	case TAB_DEADLINES:
    		findViewById(R.id.radioBtn2).setVisibility(View.GONE);
    		break;
    	case TAB_ANNOUNCEMENTS:
    		findViewById(R.id.radioBtn2).setVisibility(View.GONE);
    		break;
    	}
    }

    /**
     * Serves the fragments added in initViews: getItem is a plain list lookup by position, and the
     * page count is the list size.
     */
    public class MessagePagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<Fragment>();
        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }
        public void clearFragments() {
            fragments.clear();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
