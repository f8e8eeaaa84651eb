/*
 * Lists the signed-in user's favourite channels and lets entries be added or removed. onCreate
 * wires the title bar, a switch to the favourite-news screen, a delete checkbox and the list, then
 * requests the saved channels once. The response goes to FavChannelLoadHandler, and the adapter
 * reads the shared items list. Both requests post form fields to the same collect endpoint through
 * CollectTask, and each identifies the user by the account stored under USER_INFO.
 */
package com.ixrelor.agri;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.adapter.FavChannelAdapter;
import com.ixrelor.util.CollectTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("unchecked")
public class FavChannelActivity extends BaseActivity {
	private ImageButton returnButton;
	private TextView titleText;
	private TextView changeFavTypeText;
	
	CheckBox deleteCheckBox;
	/**
	 * A raw list handed to the adapter when it is created, so the adapter shows whatever this same
	 * list holds.
	 */
	LinkedList items = new LinkedList();
	FavChannelAdapter adapter;
	
	GestureDetector gestureDetector;
	
	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new FavChannelGestureListener(this));
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return (gestureDetector.onTouchEvent(ev)) ? false : super.dispatchTouchEvent(ev);
	}
	
	final List favItems = new ArrayList();
	
	/**
	 * Sends type "4" with the channel id as "classid", and the second handler is given the
	 * caller's list. A missing account is sent as an empty username rather than skipped.
	 */
	final void addFavChannel(String infoId, final List list)
	{
		List params = new ArrayList();
		
		String userAccount = getSharedPreferences("USER_INFO", MODE_PRIVATE).getString("userAccount", "");
		
		params.add(new BasicNameValuePair("username", userAccount));
		params.add(new BasicNameValuePair("classid", infoId));
		params.add(new BasicNameValuePair("type", "4"));
		params.add(new BasicNameValuePair("siteid", "5"));
		new CollectTask(this, "http://wap.demo-info.example/channel/1.2.3/collect.ashx", params,
				new FavChannelCollectHandler(this), new FavChannelListUpdateHandler(this, list)).execute();
	}
	
	/**
	 * Unlike adding, this request carries no item id: only type "11", the site and the user.
	 */
	private void loadFavChannels()
	{
		List params = new ArrayList();
		
		String userAccount = getSharedPreferences("USER_INFO", MODE_PRIVATE).getString("userAccount", "");
		
		params.add(new BasicNameValuePair("username", userAccount));
		params.add(new BasicNameValuePair("siteid", "5"));
		params.add(new BasicNameValuePair("type", "11"));
		new CollectTask(this, "http://wap.demo-info.example/channel/1.2.3/collect.ashx", params,
				new FavChannelLoadHandler(this)).execute();
	}

	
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
		returnButton.setOnClickListener(new FavChannelReturnClickListener(this));
		
		// top_txt is the same view filled with the "name" extra just above, so this menu title
		// replaces that name.
		titleText = (TextView) this.findViewById(R.id.top_txt);
		titleText.setText(getResources().getString(R.string.menu_fav_channel));
		
		changeFavTypeText = (TextView) this.findViewById(R.id.change_fav_type);
		changeFavTypeText.setText(R.string.goto_fav_news);
		
		changeFavTypeText.setOnClickListener(new FavChannelChangeTypeClickListener(this));
		
		deleteCheckBox = (CheckBox) this.findViewById(R.id.top_delete_btn);
		
		deleteCheckBox.setOnCheckedChangeListener(new FavChannelDeleteCheckedListener(this));
		
		adapter = new FavChannelAdapter(this, items);
		
		ListView lv = (ListView) this.findViewById(R.id.info_list);
		
		lv.setOnItemClickListener(new FavChannelItemClickListener(this));
		
		lv.setAdapter(adapter);
		
		initGestureDetector();
		
		// The list is fetched only here; onResume does nothing extra, so coming back to this
		// screen shows the list as it was.
		loadFavChannels();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
