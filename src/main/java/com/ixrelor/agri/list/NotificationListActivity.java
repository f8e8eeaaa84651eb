/*
 * Shows a two-page message box: page 0 holds hot messages and page 1 holds public ones. Each page
 * is a pull-to-refresh list over its own HistoryAdapter and data list. dataLists, listAdapters and
 * pageViews are parallel lists indexed by page, and each page's listeners receive that index or
 * list view. The intent's "type" extra, 2 by default, picks both the page that starts selected and
 * the tab button the indicator sits under.
 */
package com.ixrelor.agri.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.ixrelor.agri.BaseActivity;
import com.ixrelor.agri.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListActivity extends BaseActivity {
	Button hotRadio;
	Button publicRadio;
	View indicator;
	
	String pushUrl = "http://wap.meltalia.com/channel/1.2.3/pushbox.ashx?";

	ViewPager slidePager = null;
  private NotifyPagerAdapter pagerAdapter;

	LinkedList pageViews = new LinkedList();
	LinkedList listAdapters = new LinkedList();
	LinkedList dataLists = new LinkedList();
	
	SharedPreferences typePrefs = null;
	public SharedPreferences clickPrefs = null;

	final JSONArray parseArray(String result) {
		JSONArray jObj = null; 
        try {  
        	jObj = new JSONArray(result);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return jObj;
	}	
	
	private void setupTabs() {
		publicRadio = (Button) findViewById(R.id.public_radio);
		hotRadio = (Button) findViewById(R.id.hot_radio);

		// The indicator is created in code and added to the top layout. It is aligned by both left
		// and right edges to one button, so it takes that button's width.
		indicator = new ImageView(this);
		indicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_swicher_blue_hint));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	  int type = this.getIntent().getExtras().getInt("type", 2);

		// Type 2 places the indicator under the hot button; any other value places it under the
		// public button.
		if(2 == type){
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.hot_radio);
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.hot_radio);
		}else{
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.public_radio);
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.public_radio);
		}
		indicator.setLayoutParams(params);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top_change_layout);
		layout.addView(indicator);

		hotRadio.setOnClickListener(new HotRadioClickListener(this));
		publicRadio.setOnClickListener(new PublicRadioClickListener(this));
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
	
	private void setupPages(){
		// Two lists are created, so index 0 and index 1 line up across dataLists, listAdapters and
		// pageViews.
		dataLists.add(new LinkedList());
		dataLists.add(new LinkedList());
		listAdapters.add(new HistoryAdapter(this, (List)dataLists.get(0)));
		listAdapters.add(new HistoryAdapter(this, (List)dataLists.get(1)));
		
		for(int i=0;i<listAdapters.size();i++){
			PullToRefreshListView listView = new PullToRefreshListView(this);
			listView.setDivider(new ColorDrawable(0xffdcdcdc));
			listView.setDividerHeight(2);
			listView.setFooterDividersEnabled(false);
			listView.setHeaderDividersEnabled(false);
			listView.setVerticalScrollBarEnabled(false);
			listView.setCacheColorHint(Color.TRANSPARENT);
			
			listView.setAdapter((ListAdapter) listAdapters.get(i));
			RelativeLayout progress_footer = (RelativeLayout) getLayoutInflater().inflate(R.layout.next_page_footer, null);
			listView.addFooterView(progress_footer);
			// Each retry button is bound to its own list view, so a retry reloads only that page.
			progress_footer.findViewById(R.id.next_page_refresh_text).setOnClickListener(new RetryClickListener(this, listView));
			// The page index i tells the refresh and next-page listeners which data list and
			// adapter to use.
			listView.setOnRefreshListener(new NotifyRefreshListener(this, i));	
			listView.setOnNextPage(new NotifyNextPageListener(this,i));
			listView.setOnItemClickListener(new NotifyItemClickListener(this, listView));
			pageViews.add(listView);
		}
		slidePager = (ViewPager)findViewById(R.id.slide_page);
		pagerAdapter = new NotifyPagerAdapter(this, pageViews);
		slidePager.setAdapter(pagerAdapter);
		slidePager.setOnPageChangeListener(new NotifyPageChangeListener(this));
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_list);
		// NOTIFY_TYPE_PREF is the same preferences file ProductListActivity reads for its
		// new-message flags.
		typePrefs = getSharedPreferences("NOTIFY_TYPE_PREF", Context.MODE_PRIVATE);
    		clickPrefs = getSharedPreferences("CLICK_MSG_BOX_SP", Context.MODE_PRIVATE);
		// setupPages must run before the setCurrentItem calls below, because slidePager is
		// assigned there.
		setupTabs();
		setupPages();
		findViewById(R.id.fav_img_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.return_img_btn).setOnClickListener(new NotifyBackClickListener(this));
		findViewById(R.id.progress_composite).setOnTouchListener(new NotifyTouchListener(this));
		int type = getIntent().getExtras().getInt("type",2);
		// type 2 opens the hot message page, which is loaded right away
		if(2==type){
			slidePager.setCurrentItem(0, true);
			Map params = new HashMap();
			params.put("type", 2);
			params.put("siteid", 5);
			new NotifyLoadTask(this).execute(params);
		}else{
			// For any type other than 2, page 1 is selected and no load task is started here.
			slidePager.setCurrentItem(1, true);
		}
	}
}
