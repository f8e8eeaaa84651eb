/*
 * Shows up to two local image files, passed as the extras "pic1" and "pic2", in a swipeable pager
 * with a page counter and back and delete buttons. initViews collects the paths, sets the counter
 * and attaches PictureAdapter, which builds one view per path as the pager asks for it. The back,
 * delete and page-change listeners are each built with this activity.
 */
package com.ixrelor.agri.activity.picture;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.view.ExtendedViewPager;
import com.ixrelor.agri.view.PictureView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DelectPictureActivity extends Activity {
	ExtendedViewPager viewPager;
	TextView numberTextView;
	public List<String> picturePaths = new ArrayList<String>();;// picture paths

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delect_picture);
		initViews();
	}

	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Empty or absent extras are skipped, so when "pic2" is the only one present it
			// becomes the single page at index 0.
			if (!TextUtils.isEmpty(bundle.getString("pic1"))) {
				picturePaths.add(bundle.getString("pic1"));
			}
			if (!TextUtils.isEmpty(bundle.getString("pic2"))) {
				picturePaths.add(bundle.getString("pic2"));
			}

		}
		findViewById(R.id.backImage).setOnClickListener(
				new PictureBackClickListener(this));

		findViewById(R.id.delectTv).setOnClickListener(
				new DeletePictureClickListener(this));

		numberTextView = (TextView) findViewById(R.id.numberTv);

		// With no paths, neither branch runs and the counter keeps its layout text.
		if (picturePaths.size() == 1) {
			numberTextView.setText("1/1");
		} else if (picturePaths.size() == 2) {
			numberTextView.setText("1/2");
		}
		viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new PictureAdapter());
		// A non-empty "flag" opens on the second page, if there is one. This must come after setAdapter.
		if (bundle != null && !TextUtils.isEmpty(bundle.getString("flag"))
				&& picturePaths.size() == 2) {
			numberTextView.setText("2/2");
			viewPager.setCurrentItem(1);
		}

		viewPager.setOnPageChangeListener(new PicturePageChangeListener(this));
	}

	/**
	 * 
	 * 相册的PagerAdapter
	 */
	public class PictureAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPictureView(container, position);
		}

		@Override
		public int getCount() {
			return picturePaths.size();
		}

		/**
		 * Each call creates a new PictureView, loads the file at picturePaths[position] through a
		 * file URI, and adds the view to the pager at wrap-content size.
		 */
		public View createPictureView(ViewGroup container, int position) {
			PictureView imageView = new PictureView(container.getContext());
			/* 按位置加载对应的图片文件 */
			imageView.setImageURI(Uri.fromFile(new File(picturePaths
					.get(position))));
			container.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
