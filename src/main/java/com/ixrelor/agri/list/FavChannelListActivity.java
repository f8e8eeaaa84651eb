/*
 * Lists items for a class and product chosen by the caller in a pull-to-refresh list. A
 * HistoryAdapter is backed by the shared items list. onCreate builds the title, wires item-click,
 * refresh, next-page and footer-retry listeners, then starts FavLoadTask with a classid/lbid1
 * parameter map. A GestureDetector sees every touch before normal dispatch.
 */
package com.ixrelor.agri.list;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.agri.BaseActivity;
import com.ixrelor.agri.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class FavChannelListActivity extends BaseActivity {
	HistoryAdapter listAdapter;
	PullToRefreshListView listView;
	GestureDetector gestureDetector;

	String listUrl = "http://wap.meltalia.com/channel/1.2.3/mobile2.ashx";

	LinkedList items = new LinkedList();

	private ImageButton returnButton;
	private Button refreshButton;

	final JSONObject parseObject(String result) {
		JSONObject jObj = null; 
        try {  
        	jObj = new JSONObject(result);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return jObj;
	}
	
	private void setupGestureDetector(){
		gestureDetector = new GestureDetector(this, new FavGestureListener(this));
	}
	
	private void setupList() {
		// The adapter and the listeners share this activity's items list and receive the activity
		// itself.
		listAdapter = new HistoryAdapter(this, items);
		listView = (PullToRefreshListView) findViewById(R.id.info_list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new FavItemClickListener(this));
		listView.setOnRefreshListener(new FavRefreshListener(this));
		listView.setOnNextPage(new FavNextPageListener(this));	

		// The footer is inflated without a parent; its button is the retry control for a failed
		// next-page load.
		RelativeLayout progress_footer = (RelativeLayout) getLayoutInflater().inflate(R.layout.next_page_footer, null);
		listView.addFooterView(progress_footer);
		refreshButton = (Button) progress_footer.findViewById(R.id.next_page_refresh_text);
		refreshButton.setOnClickListener(new FavRetryClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav_channel_newslist);
		
		findViewById(R.id.fav_img_btn).setVisibility(View.INVISIBLE);
		returnButton = (ImageButton) findViewById(R.id.return_img_btn);
		returnButton.setOnClickListener(new FavBackClickListener(this));
		String products = getIntent().getStringExtra("product")==null?"":getIntent().getStringExtra("product");
		String category = getIntent().getStringExtra("className")==null?"":getIntent().getStringExtra("className");
		TextView topTitleText = ((TextView)findViewById(R.id.title_composite));
		// Missing extras become empty strings; for example product "Corn" and className "Seeds"
		// give "Corn/Seeds", and with neither present the title reads "/".
		topTitleText.setText(products + "/" + category);
		findViewById(R.id.progress_composite).setOnTouchListener(new FavTouchListener(this));
		
		setupList();
		Map params = new HashMap();
		// classid comes straight from the string extra, while productid defaults to 0 and is sent
		// as lbid1.
		params.put("classid", getIntent().getStringExtra("classid"));
		params.put("lbid1", getIntent().getIntExtra("productid", 0));

		setupGestureDetector();
		
		new FavLoadTask(this).execute(params);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector handles a gesture, the event returns false and never reaches the child
		// views.
		if (gestureDetector.onTouchEvent(event))
			return false;
		return super.dispatchTouchEvent(event);
	}
}
