package com.ixrelor.agri;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrelor.agri.activity.guide.GuideOneActivity;
import com.ixrelor.agri.db.PrefsUtil;

/**
 * The launcher: the first run shows the guide, which ends in MainActivity; later runs open
 * MainActivity at once.
 */
public class FirstActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean guided = PrefsUtil.getBoolean(this, "GUIDE_PRIVATE_DATA", "GUIDE_TWO_KEY", false);
		startActivity(new Intent(this, guided ? MainActivity.class : GuideOneActivity.class));
		finish();
	}
}
