/*
 * Shows a grid of channel names passed in through the launching intent, and closes once one is
 * picked. Tapping a cell posts a ChannelOrderChangedEvent with the tapped position on the default
 * EventBus, then finishes. The channel list and title are read only when the intent carries a
 * "product" extra with a non-empty id. The close image and the back key both just finish the
 * screen.
 */
package com.ixrelor.agri.activity.news;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.adapter.ChannelOrderAdapter;
import com.ixrelor.agri.event.ChannelOrderChangedEvent;
import com.ixrelor.agri.model.Product;

import java.util.ArrayList;

public class SimpleChannelOrderActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 栏目列表
	 */
	private ArrayList<String> channels = new ArrayList<String>();

	private GridView channelGrid;
	private RelativeLayout errorLayout;
	private ChannelOrderAdapter channelAdapter;

	private boolean loaded;

	public Product product;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_channel);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.closeImageView).setOnClickListener(this);
		errorLayout = (RelativeLayout) findViewById(R.id.errorContainer);
		channelGrid = (GridView) findViewById(R.id.channelGridView);
		channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The event carries the constant 1 and the tapped grid position, for example 3 for
				// the fourth cell. The screen closes right after, so each visit yields at most one
				// selection.
				EventBus.getDefault().post(
						new ChannelOrderChangedEvent(1, position));
				finish();
			}
		});
		Bundle b = getIntent().getExtras();
		if (b != null) {
			product = (Product) getIntent().getExtras().getSerializable(
					"product");
			// Only a deserialized product with a non-empty id unlocks the title and channel list.
			// Without one, the grid is built over the initial empty list.
			if (product != null && !TextUtils.isEmpty(product.getId())
					&& !TextUtils.isEmpty(product.getType() + "")) {
				TextView title = (TextView) findViewById(R.id.titleTextView);
				title.setText(product.getName());
				channels = b.getStringArrayList("channels");
			}
		}
		// The adapter is created after the extras are read, so it wraps whichever list ended up in
		// channels.
		channelAdapter = new ChannelOrderAdapter(this, channels);
		channelGrid.setAdapter(channelAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "资讯-栏目排序";
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.closeImageView) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly and returns true, so the base class does not also handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
