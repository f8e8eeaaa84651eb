package com.ixrelor.agri.activity.news;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.adapter.ChannelGridAdapter;
import com.ixrelor.agri.event.ChannelOrderChangedEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.DragGrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid screen for choosing and ordering one product's news columns. The list comes from the local
 * store, or from the server when none is stored. It is written back whenever the screen closes.
 */
public class ChannelOrder2Activity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout errorContainer;

	private DragGrid channelGrid;
	private ChannelGridAdapter gridAdapter;

	/**
	 * The adapter was given this same list, so it is only changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Column> channels = new ArrayList<Column>();
	public Product product;
	private boolean displayPrice;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.news_order_pop_layout);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.closeImageView).setOnClickListener(this);
		errorContainer = (RelativeLayout) findViewById(R.id.errorContainer);

		channelGrid = (DragGrid) findViewById(R.id.channelGridView);
		channelGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Tapping an item saves the current order, then reports the tapped
						// position with mode 1 and closes. Position 0 is the leading "全部" entry.
						NewsDbHelper helper = new NewsDbHelper(ChannelOrder2Activity.this);
						// Stored columns for this class and site are deleted before saving, so the
						// saved rows mirror channels.
						helper.deleteColumns(product.getClassId(),product.getSiteId());
						helper.saveColumns(channels,
							product.getClassId(),product.getSiteId());
						EventBus.getDefault().post(new ChannelOrderChangedEvent(1, position));
						ChannelOrder2Activity.this.finish();
					}
				});
		gridAdapter = new ChannelGridAdapter(this, channels);
		channelGrid.setAdapter(gridAdapter);

		if (getIntent().getExtras() != null) {
			displayPrice = getIntent().getExtras().getBoolean("isDisplayPrice");
			product = (Product) getIntent().getExtras().getSerializable("product");
			// Without a product that has both a class id and a site id, nothing is loaded and the
			// grid stays empty.
			if (product != null && !TextUtils.isEmpty(product.getClassId())
					&& !TextUtils.isEmpty(product.getSiteId())) {
				TextView et = (TextView) findViewById(R.id.titleTextView);
				et.setText(product.getName());
				NewsDbHelper helper = new NewsDbHelper(this);
				List<Column> list = helper
						.getColumns(product.getClassId(), product.getSiteId());
				// Stored columns get a "全部" entry in front whose id is the class id. No "价格" entry
				// is added on this path, unlike the server path.
				if (list != null && list.size() > 0) {
					Column column = new Column();
					column.setName("全部");
					column.setId(product.getClassId());
					channels.add(column);
					channels.addAll(list);
				} else {
					// Nothing is stored yet (null or empty list), so the list is fetched from the
					// server.
					addShareScore(product.getClassId(), product.getSiteId());
				}
			}
		}
	}

	/**
	 * <pre>									
	 * Desp  :		获取用户设置的栏目
	 */
	private void addShareScore(final String classId ,final String siteId) {
		// 如果请求时没有登录，不请求队列数据
		String loginUserId = PrefsUtil.getString(this, "USER_PRIVATE_DATA",
				"USER_ID_KEY", "");
		// With no logged-in user id the request is skipped and the grid stays empty.
		if ("".equalsIgnoreCase(loginUserId))
			return;
		StringRequest request = new StringRequest(
		Request.Method.POST,
		"https://mapi.example/agri/5.0/getcolumnlist",

		new Response.Listener<String>() {

			@Override
			public void onResponse(String info) {
				try {
					
					JSONObject json = new JSONObject(
							info);
					// Either code clears the cached user data and raises LogoutEvent. "info" is
					// not read and the list is left unchanged.
					if (json.has("code")
							&& ("1011".equalsIgnoreCase(json
									.getString("code")) || "1012"
									.equalsIgnoreCase(json
											.getString("code")))) {
						clearUserCache(
								ChannelOrder2Activity.this);
						EventBus.getDefault().post(new LogoutEvent());
					} else {
						JSONArray array = json.getJSONArray("info");

						// Resulting order is "全部", then "价格" when isDisplayPrice was set, then the
						// server columns in response order. Both of the first two entries use the
						// class id as their id.
						Column co = new Column();
						co.setName("全部");
						co.setId(classId);
						channels.add(co);
						
						if(product!=null){
							if(displayPrice) {
								co = new Column();
								co.setName("价格");
								co.setId(classId);
								channels.add(co);
							}
						}
						

						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							co = new Column();
							co.setName(obj.getString("column_name"));
							co.setId(obj.getString("sccid"));
							// When sub-columns are present they always start with "全部", so
							// sub_column_name ["A","B"] gives three sub-columns.
							if (obj.has("sub_column_name")) {
								JSONArray subObj = obj
										.getJSONArray("sub_column_name");
								co.setSubColumns(new ArrayList<String>());
								co.getSubColumns().add("全部");
								for (int j = 0; j < subObj
										.length(); j++) {
									String name = subObj.getString(j);
									co.getSubColumns().add(name);
								}
							}
							channels.add(co);
						}
						gridAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// A missing "info", "column_name" or "sccid" ends up here and is only logged.
					// No error layout is shown for it.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Each error kind selects a different error-layout variant. All three retry with
				// the same class and site.
				if (error instanceof com.android.volley.TimeoutError) {
					showErrorLayout(errorContainer, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addShareScore(product.getClassId(),product.getSiteId());
						}

					}, 2);
				} else if (error instanceof com.android.volley.NetworkError) {
					showErrorLayout(errorContainer, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addShareScore(product.getClassId(),product.getSiteId());
						}

					}, 3);
				} else {
					showErrorLayout(errorContainer, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addShareScore(product.getClassId(),product.getSiteId());
						}

					}, 0);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("product_type", "8");
				map.put("user_id", PrefsUtil.getString(ChannelOrder2Activity.this,
						"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
				map.put("class_id", classId);
				map.put("access_token", PrefsUtil.getString(ChannelOrder2Activity.this,
						"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
				map.put("site_id", siteId);
				// The signature covers the map as filled so far, so it must stay the last entry
				// added. A parameter put after it would not be covered.
				map.put( "sign",( (InitApp)getApplication() ).signParams(map) );
                return map;
			}
		};
		((InitApp) getApplication()).addDefaultRequest(request);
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
		switch (v.getId()) {
		// Close, like back, saves the current order and reports mode 0 with position 0.
		case R.id.closeImageView:
			NewsDbHelper helper = new NewsDbHelper(
					getApplicationContext());
			helper.deleteColumns(product.getClassId(),product.getSiteId());
			helper.saveColumns(channels,
					product.getClassId(),product.getSiteId());
			EventBus.getDefault().post(new ChannelOrderChangedEvent(0, 0));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NewsDbHelper helper = new NewsDbHelper(
					getApplicationContext());
			helper.deleteColumns(product.getClassId(),product.getSiteId());
			helper.saveColumns(channels,
					product.getClassId(),product.getSiteId());
			EventBus.getDefault().post(new ChannelOrderChangedEvent(0, 0));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
