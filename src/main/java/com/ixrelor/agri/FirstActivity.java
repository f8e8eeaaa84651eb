package com.ixrelor.agri;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixrelor.agri.activity.guide.GuideOneActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The launcher: the first run shows the guide, which ends in MainActivity; later runs open
 * MainActivity at once. The start screen that MainActivity fetched is shown for a moment first,
 * until its end time has passed.
 */
public class FirstActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String picUrl = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "START_SCREEN_PICURL", "");
		String endTime = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "START_SCREEN_ENDTIME", "");
		try {
			if (!TextUtils.isEmpty(picUrl) && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime).after(new Date())) {
				setContentView(R.layout.activity_first);
				((InitApp) getApplication()).getImageLoader().displayImage(picUrl, (ImageView) findViewById(R.id.startScreenImage),
						new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						goOn();
					}
				}, 2000);
				return;
			}
		} catch (ParseException e) {
		}
		goOn();
	}

	private void goOn() {
		boolean guided = PrefsUtil.getBoolean(this, "GUIDE_PRIVATE_DATA", "GUIDE_TWO_KEY", false);
		startActivity(new Intent(this, guided ? MainActivity.class : GuideOneActivity.class));
		finish();
	}
}
