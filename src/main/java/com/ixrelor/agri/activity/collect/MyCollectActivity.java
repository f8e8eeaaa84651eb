/*
 * Lists the user's saved items of one of two kinds, chosen by the "type" intent extra, with
 * pull-to-refresh, automatic paging and an edit mode for selecting entries. Loading goes through
 * loadCollects and cancelling through cancelCollect; both check the network before queuing a
 * request on the application's request queue. Edit state lives in editMode and selectedItems, and
 * updateEditMode pushes it to the adapter together with collectList. Any change to either must be
 * followed by a setData call for the list to show it.
 */
package com.ixrelor.agri.activity.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.CollectListAdapter;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.entity.News;
import com.ixrelor.agri.view.DialogUtil;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity {
	
	private static final int REQUEST_CODE_DETAIL = 10000;
	
	public static final int TYPE_BUSINESS = 1;
	public static final int TYPE_INFORMATION = 0;

	/**
	 * Defaults to TYPE_INFORMATION (0) when the extra is absent; any value other than
	 * TYPE_BUSINESS (1) gets the information titles.
	 */
	int type = TYPE_INFORMATION;
	
	ListView listView = null;
	CollectListAdapter collectAdapter = null;
	List<News> collectList = new ArrayList<News>();
	
	PtrFrameLayout ptrContainer = null;
	LoadMoreListViewContainer loadMoreContainer = null;
	
	boolean editMode = false;
	
	/**
	 * Entries selected in edit mode; emptied whenever edit mode is switched off.
	 */
	List<String> selectedItems = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		
		if (getIntent() != null) {
			try {
				// A failure reading the extra is only logged, which leaves type at its default.
				type = getIntent().getIntExtra("type", TYPE_INFORMATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		initViews();

		((TextView) findViewById(R.id.titleTextView)).setText(type == TYPE_BUSINESS ? "我的商讯收藏" : "我的资讯收藏");
	}
	
	private void initViews() {
		listView = (ListView) findViewById(android.R.id.list);
		collectAdapter = new CollectListAdapter(this, collectList, false);
		listView.setOnItemClickListener(new CollectItemClickListener(this));

		ptrContainer = (PtrFrameLayout) findViewById(R.id.pullRefreshContainer);
		ptrContainer.setLoadingMinTime(1000);
		ptrContainer.setPtrHandler(new CollectRefreshHandler(this));
		ptrContainer.postDelayed(new CollectDelayedLoadRunnable(this), 150);
		
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
		// 加载更多
		loadMoreContainer.useDefaultHeader();
		loadMoreContainer.setLoadMoreHandler(new CollectLoadMoreHandler(this));
		// 设置自动加载更多
		loadMoreContainer.setAutoLoadMore(true);
		
		listView.setAdapter(collectAdapter);
		
		findViewById(R.id.cancelContainer).setOnClickListener(new CollectCancelClickListener(this));
		findViewById(R.id.editTextView).setOnClickListener(new CollectEditClickListener(this));
	}

	/**
	 * A null lastId empties collectList and resends it with the current edit state before any
	 * check, so old entries disappear even when offline.
	 */
	final void loadCollects(String lastId) {
		if (lastId == null) {
			collectList.clear();
			collectAdapter.setData(collectList, editMode, selectedItems);
		}
		if (!NetworkUtil.isNetworkAvailable((Context) this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			ptrContainer.refreshComplete();
			showErrorLayout(findViewById(R.id.errorContainer),
					new CollectRetryListener(this),
					3);
		} else {
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			
			// The request is queued only when a non-empty user id is stored in preferences;
			// otherwise nothing more happens.
			if (!"".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA",
					"USER_ID_KEY", ""))) {
				CollectListRequest collectRequest = new CollectListRequest(this,
						1, "http://api.newsapp.example/agri/1/getcollectlist",
						new CollectResponseListener(this), 
						new CollectErrorHandler(this), lastId);
				((InitApp) getApplication()).addRequest(collectRequest);				
			}
		}
	}

	/**
	 * Leaving edit mode drops every selection. In edit mode the cancel text replaces the cancel
	 * icon, the titles switch to their edit variants, and the button shows a count of zero, as
	 * 删除(0).
	 */
	private void updateEditMode(boolean editMode) {
		if (!editMode) {
			selectedItems.clear();
		}
		findViewById(R.id.cancelImageView).setVisibility(editMode ? View.GONE : View.VISIBLE);
		findViewById(R.id.cancelTextView).setVisibility(editMode ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.titleTextView)).setText(editMode ? (type == TYPE_BUSINESS ? "编辑商讯" : "编辑资讯") : 
			(type == TYPE_BUSINESS ? "我的商讯收藏" : "我的资讯收藏"));
		setEditButtonText(editMode ? String.format("删除(%d)", 0) : "编辑");
		collectAdapter.setData(collectList, editMode, selectedItems);
	}
	
	/**
	 * Null or empty text is ignored and leaves the button unchanged.
	 */
	final void setEditButtonText(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		((TextView) findViewById(R.id.editTextView)).setText(text);
	}
	
	/**
	 * Flips editMode and reapplies the whole UI state, so two calls return the screen to normal
	 * with no selections.
	 */
	final void toggleEditMode() {
		editMode = !editMode;
		updateEditMode(editMode);
	}

	public void cancelCollect() {
		// When offline, the refresh animation is stopped and a message dialog is shown instead of
		// sending the request.
		if (!NetworkUtil.isNetworkAvailable((Context) this)) {
			ptrContainer.refreshComplete();
			DialogUtil.showMessage(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
		} else {
			CancelCollectRequest cancelRequest = new CancelCollectRequest(this, 1,
					"http://api.newsapp.example/agri/1/canclecollection", new CancelCollectErrorListener(this),
					new CollectErrorListener(this));
			((InitApp) getApplication()).addRequest(cancelRequest);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only results for REQUEST_CODE_DETAIL are handled. RESULT_OK schedules a runnable 150 ms
		// later, while any other result closes this screen with a slide-out animation.
		if (requestCode == REQUEST_CODE_DETAIL) {
			if (resultCode == Activity.RESULT_OK) {
				ptrContainer.postDelayed(new CollectActivityResultRunnable(this), 150);
			} else {
				this.finish();
				overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			}
		}
	}
}
