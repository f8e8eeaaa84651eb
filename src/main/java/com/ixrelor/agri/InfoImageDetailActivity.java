/*
 * Shows a full-screen bitmap passed as the parcelable "image" extra, so the launch intent must
 * carry extras; a tap is handled by ImageDetailClickListener with this activity.
 */
package com.ixrelor.agri;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

public class InfoImageDetailActivity extends Activity{
	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_img_detail);

		imageView = (ImageView)findViewById(R.id.view_image);

		Bitmap bitmap = (Bitmap)getIntent().getExtras().get("image");

		imageView.setImageBitmap(bitmap);
		
		imageView.setOnClickListener(new ImageDetailClickListener(this));

	}

}
