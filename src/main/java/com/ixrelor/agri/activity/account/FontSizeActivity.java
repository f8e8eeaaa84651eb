/*
 * Lets the user pick one of three text sizes with a seek bar that snaps to fixed stops on release.
 * The choice is saved as FONT_SIZE in the USER_PRIVATE_DATA preferences and previewed on a sample
 * text view. On open, the stored value (default 4) sets the bar position and the preview size.
 */
package com.ixrelor.agri.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.CustomTitleBar;

/**
 * 字体大小界面
 */
public class FontSizeActivity extends BaseActivity {
	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "系统设置-字体大小";
	}

	private SeekBar seekBar = null;
	private TextView contentTextView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_size);

		contentTextView = (TextView) findViewById(R.id.contentTextView);

		// title区域
		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
		titleBar.setBtnOnClickListener(-1, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// The progress is set before the listener is built, so the listener's progress field
		// starts at 50.
		seekBar.setProgress(50);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the last reported position. It starts at the bar's current position, so
			// releasing before any change keeps the current size.
			int progress = seekBar.getProgress();

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The bar snaps to three stops: 0–24 → 1 (pref 0, 16sp), 25–74 → 50 (pref 4,
				// 20sp), and anything else → 100 (pref 8, 24sp).
				if (progress < 25) {
					seekBar.setProgress(1);
					PrefsUtil.put(FontSizeActivity.this, "USER_PRIVATE_DATA",
							"FONT_SIZE", 0);
					contentTextView.setTextSize(16);
				} else if (progress > 24 && progress < 75) {
					seekBar.setProgress(50);
					PrefsUtil.put(FontSizeActivity.this, "USER_PRIVATE_DATA",
							"FONT_SIZE", 4);
					contentTextView.setTextSize(20);
				} else {
					seekBar.setProgress(100);
					PrefsUtil.put(FontSizeActivity.this, "USER_PRIVATE_DATA",
							"FONT_SIZE", 8);
					contentTextView.setTextSize(24);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This also runs for the setProgress calls made by code below and in
				// onStopTrackingTouch. The field therefore tracks stops set by code as well as
				// positions the user drags to.
				this.progress = progress;
			}
		});

		// A stored value other than 0, 4 or 8 matches no case, which leaves the bar at 50 and the
		// preview at the size set in the layout.
		switch (PrefsUtil.get(FontSizeActivity.this, "USER_PRIVATE_DATA",
				"FONT_SIZE", 4)) {
		case 0:
			seekBar.setProgress(1);
			contentTextView.setTextSize(16);
			break;
		case 4:
			seekBar.setProgress(50);
			contentTextView.setTextSize(20);
			break;
		case 8:
			seekBar.setProgress(100);
			contentTextView.setTextSize(24);
			break;
		}

	}

}
