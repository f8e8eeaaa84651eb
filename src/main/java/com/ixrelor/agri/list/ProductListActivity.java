/*
 * Shows the product list inside a MainTabActivity, which it reaches through getParent with a cast,
 * so it only works as that activity's child. Radio tabs drive a ViewPager as in the catalogue
 * screen, and the favourite button appears only for tabs with a non-zero channel id. A first-run
 * slide hint on the parent is armed in onResume, hidden by the back key, and recorded as viewed in
 * HINT_PREFERENCE. onResume and hideSlideHint rebuild the parent sliding menu's ignored views the
 * same way. New-message flags from NOTIFY_TYPE_PREF drive the menu icon and box labels. A
 * broadcast receiver registered in onCreate is unregistered in onDestroy.
 */
package com.ixrelor.agri.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrelor.agri.BaseActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.model.ChannelInfo;
import com.ixrelor.agri.tabnav.MainTabActivity;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	RadioGroup tabGroup;
	HorizontalScrollView topScrollView;
	ChannelInfo currentTab;
	ImageButton favButton;
	
	LinkedList tabList;
	String listUrl = "http://wap.meltalia.com/channel/1.2.3/mobile2.ashx";

	ViewPager slidePager = null;
    ProductPagerAdapter pagerAdapter;
    private BroadcastReceiver viewChangeReceiver;
    private SharedPreferences hintPrefs;
	LinkedList pageViews = new LinkedList();
	LinkedList listsA = new LinkedList();
	LinkedList listsB = new LinkedList();
	private ImageButton returnButton;

	private JSONArray parseArray(String result) {
		JSONArray jObj = null; 
        try {  
        	jObj = new JSONArray(result);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return jObj;
	}

	/**
	 * A flag equal to 1 for either box lights and shakes the menu icon and sets each box label to
	 * its own state. For example hot=1 and pub=0 label only the hot box; with neither flag set,
	 * the icon resets and both labels clear.
	 */
	final void updateMessageHints(){
		SharedPreferences shared = getSharedPreferences("NOTIFY_TYPE_PREF", Context.MODE_PRIVATE); 

		int  hot = shared.getInt("HOT_NOTIFY_TYPE_KEY", 0);
		int pub = shared.getInt("PUBLIC_NOTIFY_TYPE_KEY", 0);
		if(hot==1 || pub==1){
			ImageView setBtn = (ImageView)findViewById(R.id.top_btn_popmenu);
			setBtn.setImageResource(R.drawable.slide_menu_message_yes);
			setBtn.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shakeico));			
			TextView hotMsg = ((TextView)((MainTabActivity)this.getParent()).slidingMenu.findViewById(R.id.message_box_hot_count));
			if(hot==1) hotMsg.setText(" 有新消息!");
			else hotMsg.setText("");
			TextView pubMsg = ((TextView)((MainTabActivity)this.getParent()).slidingMenu.findViewById(R.id.message_box_public_count));
			if(pub==1) pubMsg.setText(" 有新消息!");
			else pubMsg.setText("");
		}else{
			((ImageView)findViewById(R.id.top_btn_popmenu)).setImageResource(R.drawable.slide_menu_message_no);			
			((TextView)((MainTabActivity)this.getParent()).slidingMenu.findViewById(R.id.message_box_hot_count)).setText("");
			((TextView)((MainTabActivity)this.getParent()).slidingMenu.findViewById(R.id.message_box_public_count)).setText("");	
		}
	}	
	
	private void setupSlidePager(){	
		// The hint view lives in the parent's layout, not this activity's, and is handed to the
		// page-change listener.
		final View hint = ((MainTabActivity)getParent()).findViewById(R.id.product_slide_hint_layout);
		slidePager = (ViewPager)findViewById(R.id.slide_page);
		pagerAdapter = new ProductPagerAdapter(this, pageViews);
		slidePager.setAdapter(pagerAdapter);
		slidePager.setOnPageChangeListener(new ProductPageChangeListener(this,hint));
	}

	View.OnClickListener backClickListener = new ProductBackClickListener(this);

	/**
	 * Marks the hint as viewed so onResume no longer arms it, then rebuilds the sliding menu's
	 * ignored views.
	 */
	private void hideSlideHint(View hint){
		hint.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		hint.setVisibility(View.GONE);
		
		hintPrefs.edit().putBoolean("IS_PRODUCT_HINT_VIEWED", true).commit();
		
		((MainTabActivity)getParent()).slidingMenu.clearIgnoredViews();
		((MainTabActivity)getParent()).ignoreBottomProductBar();
		
		((MainTabActivity)getParent()).slidingMenu.addIgnoredView(findViewById(R.id.channel_composite));
		
		// Only on the last page is the pager removed from the ignored views; for example with
		// three pages, only index 2. On other pages it stays ignored, so swipes over it go to the
		// pager rather than the menu.
		if(slidePager.getCurrentItem()==pageViews.size()-1)
			((MainTabActivity)getParent()).slidingMenu.removeIgnoredView(slidePager);
		else
			((MainTabActivity)getParent()).slidingMenu.addIgnoredView(slidePager);		
	}
	
	final JSONObject parseObject(String result) {
		JSONObject jObj = null; 
        try {  
        	jObj = new JSONObject(result);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return jObj;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = 0;
		for (int i = 0; i < group.getChildCount(); i++){
			if (checkedId != group.getChildAt(i).getId()){
				group.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.product_list_top_btn_bg));
			}else{
				index = i;
			}
			
		}
		currentTab = (ChannelInfo) group
				.findViewById(checkedId).getTag();
		// A channel id of 0 hides the favourite button; any other id shows it.
		if(currentTab.getChannelId()!=0){
			favButton.setVisibility(View.VISIBLE);
		}
		else{
			favButton.setVisibility(View.INVISIBLE);
		}
		slidePager.setCurrentItem(index, true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
        // Loaded before onResume runs, since onResume reads the hint flag from hintPrefs.
        hintPrefs = this.getSharedPreferences("HINT_PREFERENCE",Context.MODE_PRIVATE);	
		topScrollView = (HorizontalScrollView) findViewById(R.id.product_list_top_hsv);
		
		setupSlidePager();
		findViewById(R.id.top_btn_popmenu).setOnClickListener(new PopMenuClickListener(this));
		((TextView) findViewById(R.id.top_product_txt))
		.setText(getIntent().getStringExtra("name")==null?"":getIntent().getStringExtra("name"));
		
		returnButton = (ImageButton) findViewById(R.id.top_return_btn);
		returnButton.setOnClickListener(backClickListener);
		
		favButton = (ImageButton) findViewById(R.id.top_fav_btn);
		favButton.setVisibility(View.INVISIBLE);
		favButton.setOnClickListener(new FavClickListener(this));
		
		findViewById(R.id.progress_composite).setOnTouchListener(new ProductTouchListener(this));
		((MainTabActivity)getParent()).slidingMenu.addIgnoredView(slidePager);
		new ProductInitTask(this).execute();	
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		viewChangeReceiver = new ViewChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.meltalia.ACTION_SHOW_VIEW_CHANGE");
		registerReceiver(viewChangeReceiver, filter);	
		
		// last click times of the message boxes, sent as "public,hot"
		long publicBoxClickTime = ((MainTabActivity)getParent()).clickMsgPrefs.getLong("CLICK_MSG_BOX_PUBLIC_TIME", 0);
		long hotBoxClickTime = ((MainTabActivity)getParent()).clickMsgPrefs.getLong("CLICK_MSG_BOX_HOT_TIME", 0);	
		// The first argument is "5". A click time of 0 becomes an empty field; for example public
		// 0 and hot 1700 send ",1700".
		new MessageHintTask(this).execute(new String[]{(String.valueOf(5)),new StringBuffer(publicBoxClickTime==0?"":String.valueOf(publicBoxClickTime)).append(",").append(hotBoxClickTime==0?"":String.valueOf(hotBoxClickTime)).toString()});
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(viewChangeReceiver);
		super.onDestroy();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {		
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	//check for hint
	    final View hint = ((MainTabActivity)this.getParent()).findViewById(R.id.product_slide_hint_layout);
	    // Back is consumed only while the hint is visible. Otherwise the method returns false for
	    // every key without calling super.
	    if(hint.getVisibility()==View.VISIBLE){
	    	hideSlideHint(hint);
	    	return true;
	    }
	    //end of check for hint
        }
        return false;
    }
    
    @Override
    protected void onResume() {
    	// Until the hint has been viewed, touches on it go to its own listener, and a
    	// TouchDelegate forwards touches inside the pager's hit rect to the pager.
    	if (!hintPrefs.getBoolean("IS_PRODUCT_HINT_VIEWED", false)) {
    	    final View hint = ((MainTabActivity)this.getParent()).findViewById(R.id.product_slide_hint_layout);
    	    hint.setOnTouchListener(new ProductHintTouchListener(this));
    	    Rect sliperRect = new Rect();
    	    slidePager.getHitRect(sliperRect);
    	    hint.setTouchDelegate(new TouchDelegate(sliperRect, slidePager));
    	}
		((MainTabActivity)getParent()).slidingMenu.clearIgnoredViews();
		((MainTabActivity)getParent()).ignoreBottomProductBar();
		((MainTabActivity)getParent()).slidingMenu.addIgnoredView(findViewById(R.id.channel_composite));
		if(slidePager.getCurrentItem()==pageViews.size()-1)
			((MainTabActivity)getParent()).slidingMenu.removeIgnoredView(slidePager);
		else
			((MainTabActivity)getParent()).slidingMenu.addIgnoredView(slidePager);
		// Message hints are refreshed on every resume; super.onResume runs after all of this.
		updateMessageHints();
    	super.onResume();
    }
}
