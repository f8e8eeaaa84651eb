/*
 * Shows a product catalogue as a row of radio tabs above a ViewPager. The pager adapter is built
 * on the same pageViews list the activity holds. Checking a tab stores its ChannelInfo tag as
 * currentTab and moves the pager to the page with the same index. onCreate reads the siteId and
 * name extras, wires the pager, back button and progress-overlay touch listener, and only then
 * starts CatalogueLoadTask.
 */
package com.ixrelor.agri.list;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrelor.agri.BaseActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.model.ChannelInfo;

import java.util.LinkedList;

import org.json.JSONObject;

public class CatalogueProductListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	RadioGroup tabGroup;
	HorizontalScrollView topScrollView;
	ChannelInfo currentTab;
	String siteId;
	
	LinkedList tabList;
	String listUrl = "http://wap.meltalia.com/channel/1.2.3/mobile2.ashx";

	private ViewPager slidePager = null;

	LinkedList pageViews = new LinkedList();
    CataloguePagerAdapter pagerAdapter;

	LinkedList pageListsA = new LinkedList();

	LinkedList pageListsB = new LinkedList();
	
	private ImageButton returnButton;

	/**
	 * Returns null for input that is not valid JSON, printing the exception.
	 */
	final JSONObject parseObject(String result) {
		JSONObject jObj = null; 
        try {  
        	jObj = new JSONObject(result);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return jObj;
	}
	
	private void setupPager(){
		slidePager = (ViewPager)findViewById(R.id.slide_page);
		pagerAdapter = new CataloguePagerAdapter(this, pageViews);
		slidePager.setAdapter(pagerAdapter);
		slidePager.setOnPageChangeListener(new CataloguePageChangeListener(this));
	}

	/**
	 * Field initializer, so the listener already exists when onCreate assigns it.
	 */
	View.OnClickListener backClickListener = new CatalogueBackClickListener(this);

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// index stays 0 when no child matches. Unchecked children get their default background
		// back; for example checking the third child sets index 2 and pages to item 2, so page
		// order must match tab order.
		int index = 0;
		for (int i = 0; i < group.getChildCount(); i++){
			if (checkedId != group.getChildAt(i).getId()){
				group.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.product_list_top_btn_bg));
			}else{
				index = i;
			}
		}
		// Each tab view must carry a ChannelInfo as its tag for this cast.
		currentTab = (ChannelInfo) group
				.findViewById(checkedId).getTag();
		slidePager.setCurrentItem(index, true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		topScrollView = (HorizontalScrollView) findViewById(R.id.product_list_top_hsv);
		
		// Defaults to "0" when the caller passes no siteId.
		siteId = getIntent().getStringExtra("siteId")==null?"0":getIntent().getStringExtra("siteId");
		
		setupPager();
		// The pop-up menu button and, below, the favourite button are hidden on this screen.
		findViewById(R.id.top_btn_popmenu).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.top_product_txt))
		.setText(getIntent().getStringExtra("name")==null?"":getIntent().getStringExtra("name"));
		
		returnButton = (ImageButton) findViewById(R.id.top_return_btn);
		returnButton.setOnClickListener(backClickListener);
		
		findViewById(R.id.top_fav_btn).setVisibility(View.INVISIBLE);

		findViewById(R.id.progress_composite).setOnTouchListener(new CatalogueTouchListener(this));
		
		new CatalogueLoadTask(this).execute();
	}
}
