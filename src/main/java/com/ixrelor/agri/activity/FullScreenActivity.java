/*
 * Plays a video full screen from the "url" string extra of the launching intent, using standard
 * media controls. A loading progress bar is hidden once the player reports it is prepared, and the
 * back image closes the screen with a slide-out animation.
 */
package com.ixrelor.agri.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.db.LogUtil;

public class FullScreenActivity extends BaseActivity {
	private VideoView videoView = null;
	private MediaController mediaController = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar so the video can use the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_full_screen);
		videoView = (VideoView)findViewById(R.id.videoView);
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		// Requires the launching intent to carry extras; the same "url" string is parsed a second
		// time below for playback.
		LogUtil.e("videoUrl", Uri.parse(getIntent().getExtras()
				.getString("url"))+"");
		videoView.setVideoURI(Uri.parse(getIntent().getExtras()
				.getString("url")));
		videoView.requestFocus();
		videoView.start();
		findViewById(R.id.backImageView)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Keeps this screen still while it slides out to the right.
				overridePendingTransition(R.anim.stay_screen,
						R.anim.out_to_right);
				
			}
		});
	}
	
	@Override
	protected String getPageName() {
		return "";
	}

	@Override
	protected Context getPageContext() {
		return this;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The listener is attached in onStart, after playback was already requested in onCreate;
		// its only job is to hide the loading indicator.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer player) {
				findViewById(R.id.progressBar).setVisibility(View.GONE);
			}
		});
	}
}
