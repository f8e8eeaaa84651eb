/*
 * Lists the user's favourite news items page by page, reusing the favourite-channel layout with an
 * extra next-page footer. onCreate wires the title bar, a switch to the channel screen, the delete
 * control and the list, then requests page pageNum, which starts at 0. Each request posts the
 * account from USER_INFO, the site and the page number to the collect endpoint through
 * CollectTask. FavNewsLoadHandler and FavNewsLoadCompleteHandler receive the response, and the
 * adapter reads the shared items list.
 */
package com.ixrelor.agri;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.adapter.FavNewsAdapter;
import com.ixrelor.util.CollectTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("unchecked")
public class FavNewsActivity extends BaseActivity {

	private ImageButton returnButton;
	private TextView titleText;
	private TextView changeFavTypeText;
	
	CheckBox deleteCheckBox;
	LinkedList items = new LinkedList();
	FavNewsAdapter adapter;
	
	GestureDetector gestureDetector;
	
	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new FavNewsGestureListener(this));
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return (gestureDetector.onTouchEvent(ev)) ? false : super.dispatchTouchEvent(ev);
	}



	final List favItems = new ArrayList();

	final void addFavNews(String infoId, final List list)
	{
		List params = new ArrayList();
		
		String userAccount = getSharedPreferences("USER_INFO", MODE_PRIVATE).getString("userAccount", "");
		
		params.add(new BasicNameValuePair("username", userAccount));
		// Adds one article by its "id" with type "3", the same request InfoDetailActivity sends
		// from its favourite button.
		params.add(new BasicNameValuePair("id", infoId));
		params.add(new BasicNameValuePair("type", "3"));
		params.add(new BasicNameValuePair("siteid", "5"));
		new CollectTask(this, "http://wap.demo-info.example/channel/1.2.3/collect.ashx", params,
				new FavNewsCollectHandler(this), new FavNewsListUpdateHandler(this, list)).execute();
	}
	
	int pageNum;
	final void loadFavNews()
	{
		// Page 0 starts a fresh list: with pageNum 0 the items list is emptied before the request,
		// while pageNum 2 leaves the earlier entries in place.
		if(pageNum == 0)
		{
			items.clear();
		}
		
		String userAccount = getSharedPreferences("USER_INFO", MODE_PRIVATE).getString("userAccount", "");
		
		List params = new ArrayList();

		params.add(new BasicNameValuePair("username", userAccount));
		params.add(new BasicNameValuePair("siteid", "5"));
		// The page number is sent as its decimal text, so 2 goes out as "2".
		params.add(new BasicNameValuePair("pagenum", pageNum+""));
		params.add(new BasicNameValuePair("type", "10"));
		new CollectTask(this, "http://wap.demo-info.example/channel/1.2.3/collect.ashx", params,
				new FavNewsLoadHandler(this), new FavNewsLoadCompleteHandler(this)).execute();
	}

	Button nextPageButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_channel_list);
		

		TextView tv = (TextView) this.findViewById(R.id.top_txt);
		String name = getIntent().getStringExtra("name");
		if(name == null)
			name = "";
		tv.setText(name);
		
		returnButton = (ImageButton) this.findViewById(R.id.top_return_btn);
		returnButton.setOnClickListener(new FavNewsReturnClickListener(this));
		
		titleText = (TextView) this.findViewById(R.id.top_txt);
		titleText.setText(getResources().getString(R.string.menu_fav_news));
		
		changeFavTypeText = (TextView) this.findViewById(R.id.change_fav_type);
		changeFavTypeText.setText(R.string.goto_fav_channels);
		
		changeFavTypeText.setOnClickListener(new FavNewsChangeTypeClickListener(this));
		
		deleteCheckBox = (CheckBox) this.findViewById(R.id.top_delete_btn);
		
		// Unlike the channel screen, a plain click listener is set here rather than a
		// checked-change one.
		deleteCheckBox.setOnClickListener(new FavNewsDeleteClickListener(this));

		// The footer is added before setAdapter further down, because older ListView versions
		// reject a footer that is added after an adapter is set.
		RelativeLayout nextPageFooter = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.next_page_footer, null); 
		
		((ListView) this.findViewById(R.id.info_list)).addFooterView(nextPageFooter);
		
		nextPageButton = (Button) nextPageFooter.findViewById(R.id.next_page_refresh_text);
		// INVISIBLE hides the button but keeps its space, so the footer row keeps its height.
		nextPageButton.setVisibility(View.INVISIBLE);
		nextPageButton.setOnClickListener(new FavNewsNextPageClickListener(this));
		
		adapter = new FavNewsAdapter(this, items);
		
		ListView lv = (ListView) this.findViewById(R.id.info_list);
		
		lv.setOnItemClickListener(new FavNewsItemClickListener(this));
		
		lv.setAdapter(adapter);
		initGestureDetector();
		loadFavNews();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	

}
