/*
 * Runs a business news search screen with two modes. The first is a scroll view holding hot words
 * from the server and recent words from preferences; the second is a result list with
 * pull-to-refresh and load-more. onCreate looks up views, then error views, then sets listeners,
 * then requests hot words, and initViews must run first because the later steps use the fields it
 * assigns. Tapping the search label saves the query to the recent list, redraws that list, fetches
 * page 1 and switches from the words view to the results view.
 */
package com.ixrelor.agri.activity.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.adapter.SearchResultAdapter;
import com.ixrelor.agri.model.News;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.ImageLabelView;
import com.ixrelor.agri.view.MyGridLayout;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 商务搜索界面
 * 
 * 
 */
public class BusinessNewsSearchActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private MyGridLayout recentGrid;
	MyGridLayout hotGrid;
	ClearEditText filterEdit;
	RelativeLayout resultLayout;
	private RelativeLayout recentLayout;
	ImageLabelView searchLabelView;
	ScrollView mainScrollView;
	List<News> searchResults;
	ListView resultListView;
	SearchResultAdapter searchAdapter;
	in.srain.cube.views.ptr.PtrFrameLayout pullRefreshContainer;
	LoadMoreListViewContainer loadMoreContainer;
	/**
	 * Page of the current search; it is reset to 1 for each new search and passed to searchNews as
	 * a string.
	 */
	int pageNo = 1;
	RelativeLayout hotErrorLayout;
	RelativeLayout searchErrorLayout;
	ImageView hotErrorImage;
	ImageView searchErrorImage;
	TextView hotErrorDetail;
	TextView searchErrorDetail;
	TextView hotErrorText;
	TextView searchErrorText;
	LinearLayout hotWordsLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businfo_search);
		initViews();
		initErrorViews();
		setListeners();
		initHotWords();
	}

	private void initViews() {
		findViewById(R.id.backImage).setOnClickListener(
				new SearchBackClickListener(BusinessNewsSearchActivity.this));
		hotWordsLayout = (LinearLayout)findViewById(R.id.hotll2);
		searchResults = new ArrayList<News>();
		searchAdapter = new SearchResultAdapter(BusinessNewsSearchActivity.this, searchResults);
		resultListView = (ListView)findViewById(R.id.newsListView);
		// The header is added before setAdapter, as ListView on older platform versions requires.
		View headView = LayoutInflater.from(this).inflate(R.layout.business_search_headview, null);
		resultListView.addHeaderView(headView);
		pullRefreshContainer = (in.srain.cube.views.ptr.PtrFrameLayout)findViewById(R.id.pullRefreshContainer);
		pullRefreshContainer.setLoadingMinTime(1000);
		pullRefreshContainer.setPtrHandler(new PullRefreshSearchHandler(BusinessNewsSearchActivity.this));
		
		loadMoreContainer = (LoadMoreListViewContainer)findViewById(R.id.loadMoreListViewContainer);
		loadMoreContainer.useDefaultHeader();
		loadMoreContainer.setLoadMoreHandler(new SearchLoadMoreHandler(BusinessNewsSearchActivity.this));
		loadMoreContainer.setOnScrollListener(new ResultScrollListener(BusinessNewsSearchActivity.this));
		resultListView.setAdapter(searchAdapter);
		
		hotGrid = (MyGridLayout) findViewById(R.id.hotGrid);
		recentGrid = (MyGridLayout) findViewById(R.id.recentGrid);
		recentLayout = (RelativeLayout)findViewById(R.id.recentReLayout);
		// loadRecentWords runs before filterEdit and the fields below it are assigned; it uses
		// only recentLayout and recentGrid, which are found just above.
		loadRecentWords();
		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		filterEdit.setOnFocusChangeListener(new SearchFocusListener(BusinessNewsSearchActivity.this));
		filterEdit.setOnClickListener(new SearchClickListener(BusinessNewsSearchActivity.this));
		filterEdit.setOnKeyListener(new SearchKeyListener(BusinessNewsSearchActivity.this));
		mainScrollView = (ScrollView)findViewById(R.id.relativeLayout1);
		resultLayout = (RelativeLayout)findViewById(R.id.relativeLayout2);
		searchLabelView = (ImageLabelView) findViewById(R.id.searchILV);
		searchLabelView.setOnClickListener(this);
	}
	
	/**
	 * Both error panels use the same child ids, so each lookup is scoped to its own container.
	 * Retries on the hot panel and on the search panel go to different listeners.
	 */
	private void initErrorViews() {
		hotErrorLayout = (RelativeLayout)findViewById(R.id.hotGridError);
		hotErrorImage = (ImageView)hotErrorLayout.findViewById(R.id.errorImageView);
		hotErrorDetail = (TextView)hotErrorLayout.findViewById(R.id.detailTextView);
		hotErrorText = (TextView)hotErrorLayout.findViewById(R.id.errorTextView);
		hotErrorText.setOnClickListener(new ErrorRetryListenerSearch(BusinessNewsSearchActivity.this));
		searchErrorLayout = (RelativeLayout)findViewById(R.id.pullRefreshError);
		searchErrorImage = (ImageView)searchErrorLayout.findViewById(R.id.errorImageView);
		searchErrorDetail = (TextView)searchErrorLayout.findViewById(R.id.detailTextView);
		searchErrorText = (TextView)searchErrorLayout.findViewById(R.id.errorTextView);
		searchErrorText.setOnClickListener(new RecentErrorRetryListener(BusinessNewsSearchActivity.this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchILV:
			// Acts only while the label is visible. The label is hidden once a search starts, so
			// further taps do nothing until something shows it again.
			if (searchLabelView.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(filterEdit.getText().toString().trim())) {
					Toast.makeText(BusinessNewsSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Ends any pending load-more round, reporting that more data is available,
					// before the new search starts.
					loadMoreContainer.loadMoreFinish(false, true);
					hideKeyboard();
					String content = PrefsUtil.getString(
							BusinessNewsSearchActivity.this,
							"RECENT_PRODUCT_DATA",
							"RECENT_BUSINESS_PRODUCT_LIST", "");
					// Recent words are stored as one comma-joined string, oldest first. The
					// current word is removed wherever it appears and then appended, and if
					// exactly five other words remain, the oldest is dropped. For example,
					// "a,b,c,d,e" plus "f" becomes "b,c,d,e,f", and "a,b,c,d,e" plus "c" becomes
					// "a,b,d,e,c".
					if (TextUtils.isEmpty(content)) {
						PrefsUtil.putString(BusinessNewsSearchActivity.this,
								"RECENT_PRODUCT_DATA",
								"RECENT_BUSINESS_PRODUCT_LIST", filterEdit.getText().toString().trim());
					} else {
						String[] words = PrefsUtil.getString(
								BusinessNewsSearchActivity.this,
								"RECENT_PRODUCT_DATA",
								"RECENT_BUSINESS_PRODUCT_LIST", "").split(",");
						ArrayList<String> prefContentList = new ArrayList<String>();
						for (int i=0;i<words.length;i++) {
							if (!words[i].equals(filterEdit.getText().toString().trim())) {
								prefContentList.add(words[i]);
							}
						}
						if (prefContentList.size() == 5) {
							prefContentList.remove(0);
						}	
						StringBuffer sBuffer = new StringBuffer();
						for (int i=0;i<prefContentList.size();i++) {
							sBuffer.append(prefContentList.get(i)).append(",");
						}
						PrefsUtil.putString(BusinessNewsSearchActivity.this,
								"RECENT_PRODUCT_DATA",
								"RECENT_BUSINESS_PRODUCT_LIST", sBuffer.append(filterEdit.getText().toString().trim()).toString());
					}
					// Redraws the recent grid from the string just saved, before switching to the
					// results view.
					loadRecentWords();
					pageNo = 1;
					searchNews(filterEdit.getText().toString().trim(), pageNo+"", "0");
					mainScrollView.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					searchLabelView.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	private void initHotWords() {
		// 热搜数据
		loadHotWords();
	}

	/**
	 * 加载热词
	 */
	final void loadHotWords() {
		// Without a network, the right-hand container is hidden and the shared error layout offers
		// a retry through HotErrorRetryListener. Otherwise both views are reset before the request
		// goes out, so a retry that gets through shows the words area again.
		if (!NetworkUtil
				.isNetworkAvailable(BusinessNewsSearchActivity.this)) {
			findViewById(R.id.rightContainer).setVisibility(View.GONE);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			showErrorLayout(findViewById(R.id.errorContainer),
					new HotErrorRetryListener(BusinessNewsSearchActivity.this), 3);
			return;
		}
		findViewById(R.id.rightContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.errorContainer).setVisibility(View.GONE);
		HotWordsRequest hotWordsRequest = new HotWordsRequest(
				BusinessNewsSearchActivity.this, 1, "http://api.example/agri/1/hotword",
				new HotWordsSuccessListener(BusinessNewsSearchActivity.this),
				new HotWordsErrorListener(BusinessNewsSearchActivity.this));
		((InitApp) getApplication()).addRequest(hotWordsRequest);
	}

	/**
	 * 填充搜索词
	 * 
	 * @param items
	 *            : 搜索词数组
	 * @param grid
	 *            : gridLayout控件
	 * @param type
	 *            : 词标记(热搜词使用0，最近搜索词使用2)
	 */
	private void fillWordGrid(ArrayList<String> items, MyGridLayout grid,
			String type) {
		// Clears the grid, then adds one single-line label per word, ellipsized at the end. Type
		// "0" keeps the red text and the hot-word background, while type "2" switches to grey text
		// and the recent-word background. Every label gets a WordClickListener.
		grid.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			TextView tv = new TextView(this);
			tv.setTextSize(18);
			tv.setTextColor(Color.parseColor("#E85349"));
			tv.setSingleLine(true);
			tv.setClickable(false);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setLayoutParams(new MyGridLayout.GridLayoutParams(15, 15));
			// setBackground exists only from API level 16, so earlier versions fall back to
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT > 15) {
				tv.setBackground(getResources().getDrawable(R.drawable.search_hot_word_bg));
			} else {
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_hot_word_bg));
			}
			if (type.equals("0")) {
				tv.setText(items.get(i));
			} else if (type.equals("2")) {
				tv.setText(items.get(i));
				tv.setTextColor(Color.parseColor("#808080"));
				if (android.os.Build.VERSION.SDK_INT > 15) {
					tv.setBackground(getResources().getDrawable(R.drawable.search_recent_word_bg));
				} else {
					tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_recent_word_bg));
				}
			}
			tv.setOnClickListener(new WordClickListener(BusinessNewsSearchActivity.this));
			grid.addView(tv);
		}
	}
	
	
	private void searchNews(String word, String pageNo, String type) {
		// The network check comes before the page-1 clear, so with no connection the previous
		// results stay in the list behind the error panel.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			searchErrorLayout.setVisibility(View.VISIBLE);
			pullRefreshContainer.setVisibility(View.GONE);
			searchErrorImage.setImageResource(R.drawable.no_network_error);
			searchErrorDetail.setText("没有连接网络");
			searchErrorText.setText("请连接之后,点击屏幕刷新");
			searchErrorText.setVisibility(View.VISIBLE);
			return;
		}
		// Page "1" starts a new result set by clearing the list. Other pages leave the current
		// list in place, and the page is also passed to SearchSuccessListener.
		if (pageNo.equals("1")) {
			searchResults.clear();
			searchAdapter.notifyDataSetChanged();
		}
		SearchRequest searchNews = new SearchRequest(
				BusinessNewsSearchActivity.this, 1, "http://api.example/agri/1/search_info",
				new SearchSuccessListener(BusinessNewsSearchActivity.this, pageNo),
				new SearchErrorListener(BusinessNewsSearchActivity.this), word, pageNo);
		((InitApp) getApplication()).addRequest(searchNews);
	}

	/**
	 * 加载最近搜索词
	 */
	final void loadRecentWords() {
		// Reverses the stored oldest-first string so the newest word is shown first; for example,
		// "a,b,c" fills the grid as c, b, a. An empty string hides the whole recent section
		// instead.
		String content = PrefsUtil.getString(BusinessNewsSearchActivity.this,
				"RECENT_PRODUCT_DATA",
				"RECENT_BUSINESS_PRODUCT_LIST", "");
		if ("".equals(content)) {
			recentLayout.setVisibility(View.GONE);
			return;
		}
		recentLayout.setVisibility(View.VISIBLE);
		String[] wordAry = content.split(",");
		ArrayList<String> suggestContentList = new ArrayList<String>();
		for (int i = 0; i < wordAry.length; i++) {
			suggestContentList.add(wordAry[wordAry.length-1-i]);
		}
		fillWordGrid(suggestContentList, recentGrid, "2");
	}

	private void setListeners() {
		resultListView.setOnItemClickListener(new ResultItemClickListener(BusinessNewsSearchActivity.this));
	}

	/**
	 * 隐藏输入法
	 */
	final void hideKeyboard() {
		// Hides the soft keyboard using the window token of whichever view currently has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen here so the slide-out-to-right animation can be applied;
		// overridePendingTransition takes effect when it is called right after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
