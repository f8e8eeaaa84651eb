package com.ixrelor.agri;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationDetailsActivity extends Activity {
	
	private String callbackPackageName;
	private String callbackClassName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// read the activity launch parameters for this notification
		SharedPreferences settings = getSharedPreferences("client_preferences", Activity.MODE_PRIVATE);

		callbackPackageName = settings.getString("CALLBACK_ACTIVITY_PACKAGE_NAME", "");        
		callbackClassName = settings.getString("CALLBACK_ACTIVITY_CLASS_NAME", "");

		// retrieve the serialized notification data
		Intent launchIntent = getIntent();

		String title = launchIntent.getStringExtra("NOTIFICATION_TITLE");
		launchIntent.getStringExtra("NOTIFICATION_MESSAGE");
		
		// getExtras() must not be null here. A missing id becomes 0.
		int id = launchIntent.getExtras().getInt("NOTIFICATION_ID", 0);

		// A missing timestamp defaults to 0, which formats as the epoch in the device's time zone.
		long timestamp = launchIntent.getLongExtra("NOTIFICATION_TIMESTAMP", 0l);

		// initialize the default layout

		setContentView(new View(this));
		
		// set the intent's activity class
		launchIntent.setClass(this, InfoDetailActivity.class);
		
		// put the serialized notification data into the intent's extended data
		launchIntent.putExtra("title",title);
		// The launch intent is reused, so its original extras travel to InfoDetailActivity along
		// with these.
		launchIntent.putExtra("dt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp)));
		// Sent as a string because InfoDetailActivity reads "id" with getStringExtra and parses
		// it.
		launchIntent.putExtra("id", id+"");
		// Makes InfoDetailActivity's back and return actions go to WelcomeActivity.
		launchIntent.putExtra("isfrompush", true);
		
		startActivity(launchIntent);
		
		// Finishing removes this blank screen from the back stack.
		finish();
	}
}
