/*
 * Shows one news article inside a WebView. It reads the article type and key from the launching
 * intent, fetches the article JSON with a signed GET request, builds a complete HTML page locally
 * and loads that page into the WebView. The page calls back into the activity through a JavaScript
 * bridge named "android" for related-news taps, subscription toggling, history and advert clicks.
 * The activity sends state back by running the page's setPush and changeAdInfo scripts. The
 * response handler fills title, content, pubTime, relatedNews, adverts, infoItemId and pushState,
 * and these must be set before buildHtml runs. Subscription changes go through a server call, are
 * mirrored in both the page and the native float bar, and are broadcast on the event bus.
 */
package com.ixrelor.agri.activity.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.FullScreenActivity;
import com.ixrelor.agri.activity.guide.GuideNewsDetailActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.subscribe.ProductSearchActivity;
import com.ixrelor.agri.activity.web.AgriExploreActivity;
import com.ixrelor.agri.db.ApiRequest;
import com.ixrelor.agri.db.ApiSuccessListener;
import com.ixrelor.agri.db.ErrorCallback;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.event.CollectPriceEvent;
import com.ixrelor.agri.event.ForceLogoutEvent;
import com.ixrelor.agri.event.OrderCreatedEvent;
import com.ixrelor.agri.event.PushStateEvent;
import com.ixrelor.agri.event.RefreshDetailEvent;
import com.ixrelor.agri.view.ImageLabelView;
import com.ixrelor.agri.view.ScrollListener;
import com.ixrelor.agri.view.ScrollListenerWebView;
import com.ixrelor.agri.view.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.UMShareAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements OnClickListener itself, so the title-bar buttons, the no-permission popup rows and
 * the font-size rows all end up in the single onClick switch, keyed by view id.
 */
public class DetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request code used when loadDetail sends a logged-out user to the login screen.
	 * onActivityResult reloads the article on RESULT_OK and closes this screen on any other
	 * result.
	 */
	public static final int REQ_DETAIL_GO_LOGIN = 1018;

	private View titleBarLayout;
	private View titleFloatLayout;
	private ImageLabelView favIcon;
	private ImageLabelView goodIcon;
	private View shareIcon;
	private FrameLayout errorFrame;
	private View progressBar;
	private ScrollListenerWebView webView;
	private PopupWindow noPermissionPopup;
	private View pushPopupView;
	/**
	 * Sent to the server as click_source. A null or empty value is replaced by "1" when the
	 * request is built.
	 */
	private String clickSource = "1";
	/**
	 * htmlContent holds the last page produced by buildHtml. The retry and error paths reset it to
	 * an empty string before reloading.
	 */
	private String htmlContent = "", title, content = "", unusedText, pubTime;
	private JSONObject info;
	private JSONArray relatedNews;
	private DisplayImageOptions imageOptions;
	/**
	 * type is the article type from the intent. It decides whether login is required (2, 6 and 7),
	 * whether user credentials are attached, how the title bar looks and which page name the
	 * statistics use.
	 */
	private int unusedIndex, type;
	/**
	 * collectState and pushState hold "1" for collected or subscribed and "0" otherwise.
	 * Unsubscribing is sent to the server as set_type "3", but locally it is stored back as "0".
	 */
	private String newsKey, collectState = "0", zanState = "0", pushState = "0";
	/**
	 * relatedClassId is set by clickRelativeNews and read by the buy button in the no-permission
	 * popup. classId and infoItemId come from the article response; an infoItemId of 0 means the
	 * article has no subscribable item.
	 */
	private int relatedClassId, classId, infoItemId;
	private String relatedClassName, infoItemName;
	/**
	 * Read once in onCreate and sent as content_type "old" or "new" in the content request URL.
	 */
	private boolean oldStyle = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);


		// Must be read before loadDetail runs below, because the request URL includes it.
		oldStyle = PrefsUtil.getBoolean(this,"APP_STATIC_PREF","PREF_HAS_SET_OLD_STYLE_KEY",false);
		
		// Has to run before loadDetail, which immediately uses progressBar, and before the
		// response handler, which uses webView.
		initViews();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Converting through toString before parsing accepts the type whether it was stored as
			// a string or an int extra; both "2" and 2 give 2.
			type = Integer.parseInt(bundle.get("type").toString());
			newsKey = bundle.getString("newsKey");
			title = bundle.getString("title");
			// This can replace the default "1" with null when the extra is absent; loadDetail
			// substitutes "1" in that case.
			clickSource = bundle.getString("click_source");
			loadDetail();
		} else {
			// Without extras, the article is loaded only if setHuaweiParams returns a map holding
			// infoType, newsKey and title.
			Map params = setHuaweiParams(getIntent());
			if (params != null) {
				type = Integer.parseInt(params.get("infoType") + "");
				newsKey = params.get("newsKey") + "";
				title = params.get("title") + "";
				loadDetail();
			}
		}


		// Images are cached on disk but not in memory, and decoded as RGB_565, which takes 2 bytes
		// per pixel instead of 4. Building these options after loadDetail is fine because they are
		// only read when the user taps an image link.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

		// Registration makes the onEvent methods below receive posted events. It is undone in
		// onDestroy.
		de.greenrobot.event.EventBus.getDefault().register(this);
	}


	/**
	 * Looks up the views, routes the header buttons to this activity's onClick, and configures the
	 * WebView: JavaScript enabled, this activity exposed as the "android" bridge, a transparent
	 * background, progress and scroll listeners, and a URL interceptor.
	 */
	protected void initViews() {
		errorFrame = (FrameLayout) findViewById(R.id.errorFrameLayout);
		titleBarLayout = findViewById(R.id.titleBarLayout);
		titleFloatLayout = findViewById(R.id.titleFloatLayout);
		favIcon = (ImageLabelView) findViewById(R.id.title_bar_fav);
		goodIcon = (ImageLabelView) findViewById(R.id.title_bar_good);
		shareIcon = findViewById(R.id.title_bar_share);
		findViewById(R.id.backImage).setOnClickListener(this);
		findViewById(R.id.closeImage).setOnClickListener(this);
		findViewById(R.id.back2Image).setOnClickListener(this);
		findViewById(R.id.close2Image).setOnClickListener(this);
		findViewById(R.id.menuMoreImage).setOnClickListener(this);
		findViewById(R.id.push2Linear).setOnClickListener(this);
		findViewById(R.id.iconImage).setOnClickListener(this);
		findViewById(R.id.titleTv).setOnClickListener(this);


		progressBar = findViewById(R.id.webProgressbar);
		webView = (ScrollListenerWebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Every method marked @JavascriptInterface in this class can then be called from page
		// scripts as android.name(...). That is how the generated HTML's onclick handlers reach
		// native code.
		webView.addJavascriptInterface(this, "android");
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Activity.setProgress expects a value from 0 to 10000, so the page progress from
				// 0 to 100 is scaled by 100; for example, 37 becomes 3700.
				setProgress(progress * 100);
				// The spinner is hidden only when loading completes. loadDetail shows it again for
				// every new load.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		// ScrollListenerWebView decides when each callback fires. These callbacks only toggle the
		// share icon and the floating title bar.
		webView.setScrollListener(webView, new ScrollListener() {

			@Override
			public void hideTitleBar() {
				shareIcon.setVisibility(View.GONE);
			}

			@Override
			public void showTitleBar() {
				shareIcon.setVisibility(View.VISIBLE);
			}

			@Override
			public void hideTitleFloat() {
				titleFloatLayout.setVisibility(View.GONE);
			}

			@Override
			public void showTitleFloat() {
				titleFloatLayout.setVisibility(View.VISIBLE);

			}
		});

		// The full-screen image overlay closes when the container or the photo is tapped;
		// onKeyDown also closes it on back.
		final View imageContainer = findViewById(R.id.viewImageContainer);
		imageContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageContainer.setVisibility(View.GONE);
			}
		});
		PhotoView photoView = (PhotoView) findViewById(R.id.iv_photo);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				imageContainer.setVisibility(View.GONE);
			}
		});

		// shouldOverrideUrlLoading returns true for every URL, so the WebView never navigates by
		// itself. Each link is mapped to a screen, shown in the image overlay, or handed to the
		// system with ACTION_VIEW.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				int index = url.indexOf("mtd://newsextend?id=");
				if (index != -1) {
					index += 20;
					String id = url.substring(index);
					// A link with nothing after "id=" is swallowed without opening anything.
					if (!"".equalsIgnoreCase(id)) {
						Intent intent = new Intent(DetailActivity.this, DetailTableActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("id", id);
						startActivity(intent);
					}
				} else if(url.indexOf("mtd://play_video?") != -1){
					Intent intent = null;
					try {
						// getQueryParameter already percent-decodes the video parameter, so
						// URLDecoder.decode applies a second decoding before the value is passed
						// to the full-screen player.
						intent = new Intent(DetailActivity.this, FullScreenActivity.class).putExtra("url", URLDecoder.decode(Uri.parse(url).getQueryParameter("video"),"utf-8"));
						startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					// Comparing in lower case makes ".JPG" match too. The extension may appear
					// anywhere in the URL, not only at its end, for the link to count as an image.
					String tmp = url.toLowerCase();
					if (tmp.indexOf(".jpg") == -1 && tmp.indexOf(".jpeg") == -1 && tmp.indexOf(".png") == -1 && tmp.indexOf(".gif") == -1) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} else {

						// The image loader is initialised with a default configuration only if the
						// application has not already done so.
						if (!ImageLoader.getInstance().isInited()) {
							ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
							ImageLoader.getInstance().init(config);
						}

						// The small progress spinner is shown when loading starts and hidden on
						// cancel, failure or completion.
						ImageLoader.getInstance().displayImage(url, photoView, imageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								findViewById(R.id.imageLoaderProgressBar).setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								findViewById(R.id.imageLoaderProgressBar).setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
								findViewById(R.id.imageLoaderProgressBar).setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
								findViewById(R.id.imageLoaderProgressBar).setVisibility(View.GONE);
							}

						});

						// The overlay becomes visible immediately, before the image has finished
						// loading.
						imageContainer.setVisibility(View.VISIBLE);

					}
				}
				return true;
			}
		});

	}


	/**
	 * Called from the onclick of each related-news row that buildHtml writes; the arguments are
	 * that row's JSON fields. The class id and name are stored first so the buy button of the
	 * no-permission popup can use them. A status of 1 opens the related article in a new
	 * DetailActivity, and any other status shows the popup.
	 */
	@JavascriptInterface
	public void clickRelativeNews(String title, int newsKey, int classId, int sccid, int siteId, int status, String cName) {

		StatService.onEvent(DetailActivity.this, "news_relate_info", "资讯-相关信息");

		relatedClassId = classId;
		relatedClassName = cName;
		// This path checks login through InitApp.isLoggedIn, whereas the other paths check for a
		// stored user id.
		if (!((InitApp) getApplication()).isLoggedIn()) {
			startActivity(new Intent(DetailActivity.this, LoginActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
		} else {
			if (status == 1) {
				Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("newsKey", newsKey + "");
				// Passed as the string "2", which onCreate parses. Type 2 makes the new screen
				// require login in loadDetail.
				intent.putExtra("type", "2");
				intent.putExtra("click_source", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
			} else {
				// The page's bridge calls in on a background thread; the popup is built on the main one.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showNoPermissionPop();
					}
				});
			}
		}
	}

	/**
	 * Carries reload requests from the bridge thread onto the main thread, because loadDetail
	 * touches views. Messages 1 and 2 both reload the current newsKey.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				loadDetail();
			} else if (msg.what == 2) {
				loadDetail();
			}
			return true;
		}
	});

	@JavascriptInterface
	public void reloadNextNews() {
		// Reloads the same newsKey; nothing here changes which article is requested.
		mHandler.sendEmptyMessage(2);
	}

	@JavascriptInterface
	public void loadResearch(String from, String title, String url) {
		Intent intent = new Intent(this, AgriExploreActivity.class);
		intent.putExtra("flag", "sddy");
		intent.putExtra("title", title);
		intent.putExtra("share_title", title);
		intent.putExtra("share", "1");
		intent.putExtra("share_link", url);
		intent.putExtra("url", url);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
	}

	/**
	 * For types 1, 2, 6, 7, 8 and 11, the favourite icon is hidden and the share icon shown. Any
	 * other type leaves both icons as the layout declares them.
	 */
	private void updateTitleBar() {
		switch (type) {
		case 1:
		case 11:
			findViewById(R.id.title_bar_fav).setVisibility(View.GONE);
			findViewById(R.id.title_bar_share).setVisibility(View.VISIBLE);
			break;
		case 2:
		case 7:
			findViewById(R.id.title_bar_fav).setVisibility(View.GONE);
			findViewById(R.id.title_bar_share).setVisibility(View.VISIBLE);
			break;
		case 6:
			findViewById(R.id.title_bar_fav).setVisibility(View.GONE);
			findViewById(R.id.title_bar_share).setVisibility(View.VISIBLE);
			break;
		case 8:
			findViewById(R.id.title_bar_fav).setVisibility(View.GONE);
			findViewById(R.id.title_bar_share).setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is forwarded to the share SDK first, so share callbacks complete whatever
		// the request code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// This case occurs only when loadDetail started login; cancelling login closes the article
		// instead of leaving a blank page.
		case REQ_DETAIL_GO_LOGIN:
			if (resultCode == RESULT_OK) {
				loadDetail();
			} else {
				finish();
				overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getString("newsKey") != null) {
			type = Integer.parseInt(bundle.get("type").toString());
			newsKey = bundle.getString("newsKey");
			title = bundle.getString("title");
			if (newsKey != null) {
				loadDetail();
			}
		} else {
			Map params = setHuaweiParams(intent);
			if (params != null) {
				type = Integer.parseInt(params.get("infoType") + "");
				newsKey = params.get("newsKey") + "";
				title = params.get("title") + "";
				loadDetail();
			}
		}
	}

	/**
	 * Handles the share, favourite and font-size ids. Share and favourite first require a stored
	 * user id and otherwise open login.
	 */
	public void handleClick(View v) {
		if (v.getId() == R.id.title_bar_share) {
			try {
				if ("".equalsIgnoreCase(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
					startActivity(new Intent(DetailActivity.this, LoginActivity.class));
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
					params.put("newskey", newsKey);
					params.put("product_type", "8");
					// The share link is signed over user_id, newskey and product_type 8.
					String url = InitApp.buildSignedUrlTertiary("http://app.newsapp.example/integral/clientshareindex?", params, true);

					if (type == 1) {
						StatService.onEvent(DetailActivity.this, "news_share_jingxuan", "精选资讯-分享");
					} else {
						StatService.onEvent(DetailActivity.this, "news_share_normal", "资讯-分享");
					}

					// The share title gets a bracketed app tag appended. The signed url is passed
					// as both the share url and the target url, with share type "3".
					openSharePop(findViewById(R.id.mainRL), title + "[农情速递]", title, url, url, "3", newsKey);
				}
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.title_bar_fav) {
			if ("".equalsIgnoreCase(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
				startActivity(new Intent(DetailActivity.this, LoginActivity.class));
				return;
			}
			// Sends the opposite of the current state: "1" becomes "0", and any other value
			// becomes "1".
			toggleCollect("1".equals(collectState) ? "0" : "1");
		} else if (v.getId() != R.id.title_bar_good && v.getId() == R.id.adjust_font) {
			// FONT_SIZE stores the extra pixels 0, 4 or 8. The dialog lists the large font first,
			// so 8 maps to index 0, 4 to 1 and 0 to 2; any other stored value preselects the
			// middle entry.
			int factor = PrefsUtil.getInt(this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);

			int index = 0;

			if (factor == 0) {
				index = 2;
			} else if (factor == 4) {
				index = 1;
			} else if (factor == 8) {
				index = 0;
			} else {
				index = 1;
			}

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("设置正文字体大小");
			String[] data = { "大号字体", "中号字体", "小号字体" };
			adb.setSingleChoiceItems(data, index, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// The choice is written back as 8, 4 or 0. The page is then rebuilt from
						// the cached fields, without a network call.
						PrefsUtil.putInt(DetailActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 8);
						break;
					case 1:
						PrefsUtil.putInt(DetailActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);
						break;
					case 2:
						PrefsUtil.putInt(DetailActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 0);
						break;
					}
					buildHtml();
					webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
					dialog.dismiss();
				}
			});
			AlertDialog ad = adb.create();
			ad.show();
			return;
		}
	}

	/**
	 * Posts a collect or uncollect request whose form fields come from getParams: setValue "1"
	 * collects and "0" removes. Without a network connection, only a toast is shown.
	 */
	private void toggleCollect(final String setValue) {
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastUtil.show(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
			return;
		} else {
			com.android.volley.toolbox.StringRequest collectRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://mapi.newsapp.example/agri/5.0/newscollect", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.has("code") && jsonObj.getString("code").equals("0")) {
							// Success is told apart by the message text. Only the exact
							// collect-success message sets state "1"; any other message with code
							// 0 counts as a removal and also deletes the local record of type 6.
							if (jsonObj.getString("msg").equals("收藏成功")) {
								collectState = "1";
								favIcon.setImageIcon(R.drawable.ic_nav_collection_selected);
							} else {
								collectState = "0";
								favIcon.setImageIcon(R.drawable.ic_nav_collection_normal);
								new NewsDbHelper(DetailActivity.this).deleteNews(6, newsKey);
							}
							// The toast icon follows the requested setValue rather than the state
							// the response produced.
							ToastUtil.show(DetailActivity.this, jsonObj.getString("msg"),
									"0".equals(setValue) ? R.drawable.ic_middle_collection_unselected : R.drawable.ic_middle_collection_selected);
							// Broadcast so that other screens showing collected items can refresh.
							de.greenrobot.event.EventBus.getDefault().post(new CollectPriceEvent());
						} else if ("1011".equalsIgnoreCase(jsonObj.getString("code")) || "1012".equalsIgnoreCase(jsonObj.getString("code"))) {
							clearUserCache(DetailActivity.this);
							InitApp.showConfirmDialogWithNegative(DetailActivity.this, jsonObj.getString("msg"), "重新登录", "取消", new OnClickListener() {

								@Override
								public void onClick(View v) {
									InitApp.dismissDialog();
									clearUserCache(DetailActivity.this);
									startActivity(new Intent(DetailActivity.this, LoginActivity.class));
									DetailActivity.this.finish();
									overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									InitApp.dismissDialog();
									clearUserCache(DetailActivity.this);
									DetailActivity.this.finish();
									overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
								}
							});
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			}) {
				@Override
				protected java.util.Map<String, String> getParams() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("producttype", "8");
					params.put("userid", PrefsUtil.getString(DetailActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
					params.put("newskey", newsKey);
					params.put("setvalue", setValue);
					params.put("infotype", "6");
					params.put("Access_Token", PrefsUtil.getString(DetailActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
					// The signature is computed over every parameter put above, so it must be
					// added last; a parameter added after this line would not be covered.
					params.put("sign", ((InitApp) getApplication()).signParams(params));
					return params;
				}
			};
			((InitApp) getApplication()).addDefaultRequest(collectRequest);
		}

	}

	/**
	 * Shows the spinner, sends logged-out users to login for the types that need it, then issues
	 * the signed content request. On success it fills the article fields, builds and loads the
	 * HTML, sets up the subscription controls and updates the local news record.
	 */
	private void loadDetail() {
		progressBar.setVisibility(View.VISIBLE);

		// Types 2, 6 and 7 require a stored user id. Without one, login is started for a result
		// and this method returns with the spinner still showing; onActivityResult either reloads
		// or closes.
		switch (type) {
		case 6:
		case 7:
		case 2:
			if ("".equalsIgnoreCase(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
				startActivityForResult(new Intent(DetailActivity.this, LoginActivity.class), REQ_DETAIL_GO_LOGIN);
				overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
				return;
			}
		}

		updateTitleBar();

		Map<String, String> params = new HashMap<String, String>();
		// Credentials are attached only for the listed types and only when a user id is stored;
		// otherwise the request is made anonymously.
		switch (type) {
		case 6:
		case 7:
		case 1:
		case 2:
		case 8:
		case 11:
		case 10:
			if (!TextUtils.isEmpty(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
				params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
				params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
			}
			break;
		}
		params.put("info_type", type + "");
		params.put("product_type", "8");
		params.put("newskey", newsKey);
		params.put("device_type", "0");
		params.put("version", InitApp.APP_VERSION);

		if (TextUtils.isEmpty(clickSource)) {
			params.put("click_source", "1");
		} else {
			params.put("click_source", clickSource);
		}

		int[] widthAndHeight = ScreenUtil.getScreenSize(this);
		// When ScreenUtil reports a zero first element, 800 and 480 are substituted. The value
		// sent as width is the array's second element, so it is 480 in that fallback.
		if (widthAndHeight[0] == 0) {
			widthAndHeight[0] = 800;
			widthAndHeight[1] = 480;
		}

		String width = widthAndHeight[1] + "";
		params.put("width", width);
		if(!oldStyle){
			params.put("content_type","new");
		}else{
			params.put("content_type","old");
		}

		// The URL parameters above are signed into the query string by buildSignedUrl.
		String url = InitApp.buildSignedUrl("https://mapi.newsapp.example/agri/5.0/newscontent?", params, true);

		ApiRequest getRequest = new ApiRequest(Request.Method.GET, url, new ApiSuccessListener(this, errorFrame, 4) {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					// Only code "0" is treated as success; every other code goes to the else
					// branch below.
					if ("0".equalsIgnoreCase(jsonObj.getString("code"))) {
						title = jsonObj.getJSONObject("info").getString("title");
						webView.computeTitleOffset(DetailActivity.this, title);
						((TextView) findViewById(R.id.titleTv)).setText(title.trim());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						// pubtime arrives in seconds and is multiplied by 1000 to get the
						// milliseconds that Date expects. It is formatted in the device's default
						// time zone.
						pubTime = sdf.format(new Date(jsonObj.getJSONObject("info").getLong("pubtime") * 1000));
						content = jsonObj.getJSONObject("info").getString("content");
						// These reads throw when is_collect or is_zan is missing. The exception
						// then lands in the catch below, before the page is built.
						jsonObj.getJSONObject("info").getString("is_collect");
						jsonObj.getJSONObject("info").getString("is_zan");
						// optString returns an empty string when is_push is missing, which leaves
						// the subscription controls untouched below.
						pushState = jsonObj.getJSONObject("info").optString("is_push");
						classId = jsonObj.getJSONObject("info").optInt("class_id");
						infoItemId = jsonObj.getJSONObject("info").optInt("info_item_id");
						infoItemName = jsonObj.getJSONObject("info").optString("info_item_name");
						// Absent lists are set to null so that a previous article's related items
						// or adverts are not rendered again.
						if (jsonObj.getJSONObject("info").has("recommend_news_list")) {
							relatedNews = jsonObj.getJSONObject("info").optJSONArray("recommend_news_list");
						} else {
							relatedNews = null;
						}
						if (jsonObj.getJSONObject("info").has("recommend_adv_list")) {
							adverts = jsonObj.getJSONObject("info").optJSONArray("recommend_adv_list");
						} else {
							adverts = null;
						}
						// buildHtml reads every field assigned above, so it must run after them.
						buildHtml();
						webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");

						if (infoItemId != 0) {
							if (!TextUtils.isEmpty(pushState)) {
								if ("1".equals(pushState)) {
									// The script is delayed by 150 ms because loadDataWithBaseURL
									// returns before the page and its setPush function exist.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											webView.loadUrl("javascript:setPush(1)");
										}
									}, 150);
									((ImageView) findViewById(R.id.push2Iv)).setImageResource(R.drawable.ic_check_mark);
									((TextView) findViewById(R.id.push2Tv)).setText("已提醒");
									pushState = "1";

								} else {
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											webView.loadUrl("javascript:setPush(0)");
										}
									}, 150);
									((ImageView) findViewById(R.id.push2Iv)).setImageResource(R.drawable.ic_plus);
									((TextView) findViewById(R.id.push2Tv)).setText("提醒");
									pushState = "0";
								}
							}

							// The guide screen opens on every load with an item as long as the
							// guide flag in preferences is false.
							if (!PrefsUtil.getBoolean(DetailActivity.this, "GUIDE_PRIVATE_DATA", "GUIDE_NEWSDETAIL_KEY", false)) {
								Intent intent = new Intent(DetailActivity.this, GuideNewsDetailActivity.class);
								intent.putExtra("title", title);
								startActivity(intent);
							}
						} else {
							// With no subscribable item, both push controls are hidden and the
							// title text is given a fixed width of 120 dp.
							findViewById(R.id.push2Linear).setVisibility(View.GONE);
							findViewById(R.id.pushLineId).setVisibility(View.GONE);
							TextView textview = (TextView) findViewById(R.id.titleTv);
							LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) textview.getLayoutParams();
							lparams.width = (int) ScreenUtil.dp2px(120f, DetailActivity.this);
							textview.setLayoutParams(lparams);
						}

						NewsDbHelper dbHelper = new NewsDbHelper(DetailActivity.this);
						// Marks the article in the local database, using the type and newsKey as
						// the key, with three empty strings.
						dbHelper.updateNewsDetail(type, newsKey, "", "", "");

					} else {
						// On a failure code the spinner is hidden. 1011 and 1012 post a
						// forced-logout event and close the screen; 1013 offers to dial the stored
						// contact number; any other code shows the message and closes the screen
						// when the toast is dismissed.
						progressBar.setVisibility(View.GONE);
						if (jsonObj.has("code")) {
							if ("1011".equalsIgnoreCase(jsonObj.getString("code")) || "1012".equalsIgnoreCase(jsonObj.getString("code"))) {
								de.greenrobot.event.EventBus.getDefault().post(new ForceLogoutEvent(jsonObj.getString("msg")));
								finish();
								overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
							} else if ("1013".equalsIgnoreCase(jsonObj.getString("code"))) {
								InitApp.showConfirmDialogWithNegative(DetailActivity.this,
										jsonObj.getString("msg") + PrefsUtil.getString(DetailActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "4000000000"),
										"拨打电话", "不，谢谢", new OnClickListener() {

											@Override
											public void onClick(View v) {
												InitApp.dismissDialog();
												Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
														+ PrefsUtil.getString(DetailActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "4000000000")));
												startActivity(intent);
												DetailActivity.this.finish();
												overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
											}
										}, new OnClickListener() {

											@Override
											public void onClick(View v) {
												InitApp.dismissDialog();
												DetailActivity.this.finish();
												overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
											}
										});
							} else {
								ToastUtil.show(DetailActivity.this, jsonObj.getString("msg"), R.drawable.ic_middle_haspraised, new ToastUtil.Callback() {

									@Override
									public void onDismiss() {
										DetailActivity.this.finish();
										overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRetry() {
				// Clearing htmlContent before reloading means a failed retry does not leave stale
				// markup behind.
				htmlContent = "";
				loadDetail();
			}

		}, new ErrorCallback(this, errorFrame) {
			@Override
			public void onRetry() {
				htmlContent = "";
				loadDetail();
			}

			@Override
			public void onError(VolleyError error) {
				// After the base error handling, a blank page is loaded and the spinner is hidden
				// so no old content remains visible.
				super.onError(error);
				htmlContent = "";
				webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
				progressBar.setVisibility(View.GONE);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				switch (type) {
				case 6:
				case 7:
				case 1:
				case 2:
				case 8:
				case 11:
				case 10:
					if (!TextUtils.isEmpty(PrefsUtil.getString(DetailActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
						params.put("user_id", PrefsUtil.getString(DetailActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
						params.put("access_token", PrefsUtil.getString(DetailActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
					}
					break;
				}

				params.put("info_type", type + "");
				params.put("product_type", "8");
				params.put("newskey", newsKey);
				params.put("device_type", "0");
				params.put("version", InitApp.APP_VERSION);

				if (TextUtils.isEmpty(clickSource)) {
					params.put("click_source", "1");
				} else {
					params.put("click_source", clickSource);
				}

				int[] widthAndHeight = ScreenUtil.getScreenSize(DetailActivity.this);
				if (widthAndHeight[0] == 0) {
					widthAndHeight[0] = 800;
					widthAndHeight[1] = 480;
				}

				String width = widthAndHeight[1] + "";
				params.put("width", width);

				params.put("sign", ((InitApp) getApplication()).signParams(params));

				return params;
			}
		};

		((InitApp) getApplication()).addDefaultRequest(getRequest);
	}

	/**
	 * Advert list from the last response, read by buildHtml for the first advert and by adRunnable
	 * for the rotation.
	 */
	private JSONArray adverts;
	/**
	 * Created lazily on the first openMenuSharePop and then reused.
	 */
	public PopupWindow mPopupWindow;

	// Escapes a value for a single-quoted JavaScript string literal, also when the literal sits inside an HTML attribute
	private static String escapeJsString(String value) {
		// Backslashes are escaped first, so the backslashes added by the later replacements are
		// not doubled. For example, a'b<c becomes a\x27b\x3cc.
		return value.replace("\\", "\\\\").replace("'", "\\x27").replace("\"", "\\x22").replace("\n", "\\n").replace("\r", "\\r")
				.replace("&", "\\x26").replace("<", "\\x3c").replace(">", "\\x3e").replace("%", "\\x25");
	}

	/**
	 * Assembles the whole page from the cached fields, without network access. FONT_SIZE is read
	 * on every call, so a rebuild picks up a new size. The call also stops any running advert
	 * rotation and restarts it when there are several adverts.
	 */
	private void buildHtml() {
		StringBuilder builder = new StringBuilder();

		// Table text is 15 plus FONT_SIZE pixels. The embedded script defines setPush, which swaps
		// the subscribe image; callJava, which forwards to changePushImgSrc; and changeAdInfo,
		// which rewrites the advert table and its click target.
		builder.append("<html><meta content=\"telephone=no\" name=\"format-detection\" /><meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width\" />"
				+ "<head><style>\n")
				.append("body {margin-left:auto; margin-right:auto; word-break:break-all;}\n")
				.append(".about_we {\n            margin-top: 10px;\n            color:#4e4d4d;" + "\n            width: 100%;" + "\n            height: 36px;"
						+ "\n            line-height: 36px;" + "\n            font-size: 15px;" + "\n            text-indent: 10px;padding-bottom:5px;"
						+ "\n        }\n        .red-line {\n            float: left;\n            height: 18px;\n            width: 4px;\n            margin-top: 10px;\n            margin-left: 8px;\n            background-color: #F55656;\n border-top-left-radius: 2px;\n    border-top-right-radius: 2px;\nborder-bottom-left-radius: 2px;\nborder-bottom-right-radius: 2px;        }\n")
				.append(" .cornerbtn {  margin-right: 10px; \n" + " margin-left: 10px;\n" + " font-size: 20px;\n" + " font-color: #e85349;\n" + " text-align:center;\n" + " color:#e85349;\n"
						+ " margin-top:16px;\n" + " padding-left:16px;\n" + " padding-right:16px;\n" + " padding-top:6px;\n" + " padding-bottom:6px;\n" + " border: 1px solid #e85349;\n"
						+ " -webkit-border-top-left-radius: 6px;\n" + " -webkit-border-top-right-radius: 6px;\n" + " -webkit-border-bottom-right-radius: 6px;\n"
						+ " -webkit-border-bottom-left-radius: 6px;\n       }\n")
				.append(".scrolldiv {width:100%;overflow:scroll;-webkit-overflow-scrolling: touch}\n")
				.append("::-webkit-scrollbar {width: 0px;height: 4px;}\n")
				.append("::-webkit-scrollbar-thumb {border-radius: 8px;background-color: #000;border: 2px solid #666;}\n")
				.append("::-webkit-scrollbar-track {-webkit-box-shadow: inset 0 0 6px rgba(0,0,0,0.2);}\n")
				.append("table {table-layout:fixed;border-collapse:collapse;margin-bottom:10px; font-size:").append(String.format("%1$dpx;}\n", 15 + PrefsUtil.getInt(this, "USER_PRIVATE_DATA", "FONT_SIZE", 4)))
				.append("table td{text-overflow:ellipsis;overflow:hidden;white-space:nowrap;}\n")
				.append("</style>\n")
				.append(" <script type=\"text/javascript\">  \n    function  setPush(param)\n\t{\n \t\tif(param==1)\n\t\t{"
						+ "\n     document.getElementById(\"pushId\").src=\"file:///android_asset/ic_focus_done.png\";\n\t\t}\n\t\telse \n\t\t{"
						+ "\n          document.getElementById(\"pushId\").src=\"file:///android_asset/icon_focus.png\";\n\t\t}\n\t}"
						+ "\n function callJava()\n\t{\n     android.changePushImgSrc();\n\t} "
						+ "\n  function changeAdInfo(title,advUrl,className,redirectUrl)\n\t{"
						+ "\n      document.getElementById(\"advTitleId\").textContent=title;"
						+ "\n      document.getElementById(\"advImgId\").src=advUrl;"
						+ "\n      document.getElementById(\"classNameId\").textContent=className;"
						+ "\n      document.getElementById(\"advTableId\").onclick = function() {  "
						+ "\n        window.android.openAdvPage(redirectUrl);  "
						+ "\n      };   \t}  </script>  "
				).append("</head>").append("<body>")
				.append("<div style='height:auto;width:auto;padding:0;margin:0'>");
		// The title is HTML-encoded at a fixed 22 px. Passing it through String.valueOf means a
		// null title prints as "null".
		builder.append(
				"<div style='word-wrap:break-word;word-break:break-all;text-align:center;padding-left:10px;padding-right:10px;padding-top:10px;padding-bottom:5px;margin:0 auto'><span style=\"font-family:'Adobe 黑体 Std R';color:#393939;max-length=9999px;text-align:center;line-height:33px; font-size:").append(String.format("%1$dpx;\">", 22));
		builder.append(TextUtils.htmlEncode(String.valueOf(title))).append("</span></div>");
		// The item header, holding the item name, the history button and the subscribe image,
		// exists only when infoItemId is non-zero. Its taps call startHistoryPage and callJava.
		if (infoItemId != 0) {
			builder.append(
					"<div style='padding-left:5px;padding-right:5px;padding-bottom:15px;margin:0 auto;'><span  style=\"font-family:'Adobe 黑体 Std R'; display:block; float:left; color:#8b8e8e; max-length=9999px; font-size:").append(
					String.format("%1$dpx;\">", 16));

			builder.append("</span></div>");

			builder.append(
					"<table width=\"95%\" align=\"center\"  style=\"table-layout:fixed;\" >\n   <tr><td rowspan=\"2\" align=\"center\" valign=\"middle\" width=\"40px\" height=\"40px\"><img width=\"40px\" height=\"40px\" src=\"file:///android_asset/detail_icon.png\"/></td><td id=\"titleId\" width=\"62%\" valign=\"middle\" onclick=\"javascript:android.startHistoryPage()\" style=\"font-size:13px;padding-left:3px;padding-top:3px;color:#4e4e4e;white-space:normal;word-wrap:break-word;word-break:break-all; \">"
							+ TextUtils.htmlEncode(String.valueOf(infoItemName))
							+ "</td>\n   <td  valign=\"middle\" align=\"right\" rowspan=\"3\" style=\"padding-right:10px;\"><img  id=\"pushId\" width=\"85px\" height=\"26px\" src=\"file:///android_asset/icon_focus.png\" onclick=\"callJava()\"/></td></tr>\n   <tr><td  valign=\"middle\" style=\"font-size:12px;padding-left:3px;\"><img width=\"88px\" height=\"18px\" onclick=\"javascript:android.startHistoryPage()\" src=\"file:///android_asset/btn_history_detail.png\"/></td></tr>\n   </table>");
		}
		builder.append("</div>");

		// Several images share the id pushId. getElementById returns the first one in document
		// order, which is the subscribe image when the item header above was written.
		builder.append("<div style=\"margin-top:20px; \"><img id=\"pushId\" width=\"100%\" height=\"15px\" src=\"file:///android_asset/detail_content_shape.png\"/></div>");

		builder.append(
				"<table width=\"90%\" align=\"center\">\n" + "   <tr>\n" + "   <td width=\"32%\" align=\"center\"><hr style=\"overflow: hidden;text-overflow: ellipsis;height:1px;border:none;"
						+ "background-color:#e8e8e8;filter:Alpha(opacity=50);\"/>" + "</td>\n"
						+ "   <td style=\"font-family:'Adobe 黑体 Std R';color:#c3c3c3;font-size:12px\" align=\"center\">")
				.append(pubTime).append("  ").append(
						"</td> <td width=\"32%\" align=\"center\"><hr style=\"overflow: hidden;text-overflow: ellipsis;height:1px;border:none;background:#e8e8e8;filter:Alpha(opacity=50);\"/></td>\n")
				.append("   </tr>\n" + " </table>");

		// The body is 16 plus FONT_SIZE pixels; with the default 4 that gives 20 px, and the
		// largest setting of 8 gives 24 px. content is inserted as HTML markup, unescaped.
		builder.append("<div style='line-height:150%;word-wrap:break-word;word-break:break-all;"
				+ "text-align:justify;padding-left:13px;padding-right:9px;padding-top:0px;color:#49555c;font-size:").append(String.format("%1$dpx;'>", 16 + PrefsUtil.getInt(this, "USER_PRIVATE_DATA", "FONT_SIZE", 4)))
				.append(content).append("</div>");

		/** 相关信息 */
		if (relatedNews != null && relatedNews.length() > 0) {

			builder.append("<hr style=\"border-top:1px solid #dddddd;border-bottom:7px solid #f4f4f4;\"/>");

			builder.append("<div style='clear:both'></div>")
					.append("<div class=\"about_we\">\n" + "\t\t\t<div class=\"red-line\"></div>" + "相关信息" + "</div>\n</div>");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (int i = 0; i < relatedNews.length(); i++) {
				JSONObject tmp;
				try {
					tmp = relatedNews.getJSONObject(i);

					builder.append("<span style='padding-bottom:0px' onclick=\"android.clickRelativeNews('" + escapeJsString(tmp.optString("title")) + "'," + tmp.optInt("newskey") + "," + tmp.optInt("class_id") + ","
							+ tmp.optInt("sccid") + "," + tmp.optInt("site_id") + "," + tmp.optInt("status") + ",'" + escapeJsString(tmp.optString("class_name")) + "')\">\n")
							.append("<div style='overflow: hidden;text-overflow: ellipsis;white-space: nowrap;color:#3c3c3c;margin-left:10px;margin-right:10px;font-size: 15px;margin-top:2px;' >" + TextUtils.htmlEncode(tmp.optString("title")) + "</div>\n")
							.append("<div style='overflow: hidden;text-overflow: ellipsis;white-space: nowrap;color:#b4b4b4;margin-left:10px;margin-right:10px;font-size: 12px;margin-top:8px;'>" + sdf.format(new Date(tmp.optLong("pubtime") * 1000)) + "\n</div>\n");


					// The last row gets the thick separator that closes the section; the other
					// rows get a thin indented line.
					if (i == relatedNews.length() - 1) {
						builder.append("<hr style=\"border-top:1px solid #e8e8e8;border-bottom:7px solid #f4f4f4;background:#00e8e8e8;\"/>");
					} else {
						builder.append("<hr style=\"overflow: hidden;text-overflow: ellipsis;height:1px;border:none;background:#e8e8e8;margin-left:10px;margin-right:10px;\"/>\n");
					}
					builder.append("</span>");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		// Stop the rotation of a previous page before the adverts may start it again
		adHandler.removeCallbacks(adRunnable);
		adRotating = false;
		// The first advert is rendered directly into the page. Its text and image URL are
		// HTML-encoded, and its redirect URL is escaped for the onclick string.
		if (adverts != null && adverts.length() > 0) {
			JSONObject tmp = adverts.optJSONObject(0);

			builder
					.append("<table id=\"advTableId\"  width=\"100%\"  border=\"0\" style=\"table-layout:fixed;\"" + " onclick=\"window.android.openAdvPage('" + escapeJsString(tmp.optString("adv_redirect_url"))
							+ "')\">\n   <tr><td id=\"advTitleId\" colspan=\"2\" align=\"left\"  style='color:#3c3c3c;font-size: 15px;white-space:normal;word-wrap:break-word;word-break:break-all;padding-left:10px' >" + TextUtils.htmlEncode(tmp.optString("adv_title"))
							+ "</td><td width=\"100px\"  rowspan=\"2\" style='padding-left:8px;padding-right:8px'><img id=\"advImgId\" width=\"100px\" height='75px' src=\"" + TextUtils.htmlEncode(tmp.optString("adv_image_url"))
							+ "\"/></td>\n </tr>\n" + "   <tr><td id=\"classNameId\" valign=\"bottom\" style='color:#bfbfbf;font-size: 11px;padding-top:22px;padding-left:10px'>").append(
							TextUtils.htmlEncode(tmp.optString("adv_class_name"))).append(
									"</td>\n   <td valign=\"bottom\" align=\"right\"> <img id=\"pushId\" width=\"25px\" height=\"15px\" src=\"file:///android_asset/tag_promote.png\" /></td>\n   </tr>\n   </table>");
			// With more than one advert, rotation starts at index 1 after 4 s. For 3 adverts the
			// order is 0, then 1 at 4 s, 2 at 8 s and 0 again at 12 s.
			if (adverts.length() > 1) {
				adIndex = 1;
				adHandler.postDelayed(adRunnable, 4000);
				adRotating = true;
			}
		}

		htmlContent = builder.append("</body></html>").toString();
	}

	// 广告轮换动画效果, 每条动画停留4s
	Handler adHandler = new Handler();
	/**
	 * Index of the next advert adRunnable will show. buildHtml resets it to 1.
	 */
	int adIndex = 1;
	/**
	 * adRunnable reposts itself only while this is true. buildHtml and onDestroy set it to false.
	 */
	boolean adRotating = false;

	/**
	 * Runs on the main thread through adHandler. It pushes the advert at adIndex into the page
	 * with changeAdInfo, passing escaped values, then advances adIndex and wraps it to 0 at the
	 * end of the list.
	 */
	Runnable adRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				JSONObject jobj = adverts.getJSONObject(adIndex);
				StringBuffer sb = new StringBuffer();
				sb.append("javascript:changeAdInfo(").append("'" + escapeJsString(jobj.optString("adv_title")) + "',").append("'" + escapeJsString(jobj.optString("adv_image_url")) + "',").append("'" + escapeJsString(jobj.optString("adv_class_name")) + "',")
						.append("'" + escapeJsString(jobj.optString("adv_redirect_url")) + "'").append(")");
				webView.loadUrl(sb.toString());

				adIndex++;
				if (adIndex >= adverts.length()) {
					adIndex = 0;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// The next run is scheduled after the update, so each advert stays for 4 s.
			if (adRotating) {
				adHandler.postDelayed(adRunnable, 4000);
			}
		}
	};

	@JavascriptInterface
	public void openAdvPage(String url) {
		StatService.onEvent(DetailActivity.this, "detail_adv", "资讯-广告");
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@JavascriptInterface
	public void changePushImgSrc() {
		if (infoItemId == 0) {
			com.ixrelor.agri.db.ToastUtil.show("因后台调整,该条信息本功能不可使用", DetailActivity.this);
		} else {
			webView.post(new Runnable() { // 强制总是在主线程（UI线程）调用。
				@Override
				public void run() {
					if (pushState.equals("0")) {
						InitApp.showAlertDialog(DetailActivity.this, "您将开启此类信息更新提醒", "知道了", new OnClickListener() {

							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();

								// The page and the native bar switch to subscribed before the
								// server answers; setPushState reverts them if the request fails.
								webView.loadUrl("javascript:setPush(1)");
								((ImageView) findViewById(R.id.push2Iv)).setImageResource(R.drawable.ic_check_mark);
								((TextView) findViewById(R.id.push2Tv)).setText("已提醒");

								// "1" asks the server to subscribe and "3" to unsubscribe;
								// getPushDialog follows only for subscribing.
								setPushState("1");
								getPushDialog();

							}
						});

					} else {
						InitApp.showAlertDialog(DetailActivity.this, "您将停止此类信息更新提醒", "知道了", new OnClickListener() {

							@Override
							public void onClick(View v) {
								InitApp.dismissDialog();
								webView.loadUrl("javascript:setPush(0)");
								((ImageView) findViewById(R.id.push2Iv)).setImageResource(R.drawable.ic_plus);
								((TextView) findViewById(R.id.push2Tv)).setText("提醒");
								setPushState("3");
							}
						});
					}

				}
			});
		}

	}

	@JavascriptInterface
	public void startHistoryPage() {
		// Does nothing without a subscribable item. is_using is "2" when pushState is "0" and "1"
		// for any other state.
		if (infoItemId != 0) {
			Intent intent = new Intent(this, HistoryNewActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("info_item_id", infoItemId + "");
			intent.putExtra("class_id", classId + "");
			intent.putExtra("is_using", pushState.equals("0") ? "2" : "1");
			startActivity(intent);
		}
	}

	/**
	 * Returns "0" for type 8 and "1" for every other type.
	 */
	private String getCollectType() {
		String collectType = "1";
		switch (type) {
		case 1:
			collectType = "1";
			break;
		case 8:
			collectType = "0";
			break;
		}
		return collectType;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back closes the image overlay first and consumes the key; only when the overlay is
		// hidden does the key reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.viewImageContainer).getVisibility() == View.VISIBLE) {
			findViewById(R.id.viewImageContainer).setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		// Type 1 gets the featured-article page name for statistics; all other types share one
		// name.
		return type == 1 ? "精选资讯详情" : "资讯详情";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backImage:
		case R.id.back2Image:
			finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			break;
		case R.id.closeImage:
			// OrderCreatedEvent is also received by this activity's own onEvent, which finishes
			// it, along with any other subscribers.
			de.greenrobot.event.EventBus.getDefault().post(new OrderCreatedEvent());
			break;
		case R.id.close2Image:
			de.greenrobot.event.EventBus.getDefault().post(new OrderCreatedEvent());
			break;
		case R.id.titleTv:
		case R.id.iconImage:
			startHistoryPage();
			break;
		case R.id.push2Linear:

			// Unlike the page path, the native bar's icon and text change only after setPushState
			// gets a successful response.
			if (pushState.equals("0")) {
				InitApp.showAlertDialog(DetailActivity.this, "您将开启此类信息更新提醒", "知道了", new OnClickListener() {

					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
						setPushState("1");
						getPushDialog();
					}
				});

			} else {
				InitApp.showAlertDialog(DetailActivity.this, "您将停止此类信息更新提醒", "知道了", new OnClickListener() {

					@Override
					public void onClick(View v) {
						InitApp.dismissDialog();
						setPushState("3");
					}
				});
			}

			break;
		case R.id.menuMoreImage:
			try {
				if ("".equalsIgnoreCase(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
					startActivity(new Intent(DetailActivity.this, LoginActivity.class));

				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
					params.put("newskey", newsKey);
					params.put("product_type", "8");
					// Same signed share link as handleClick, but opened in the menu popup that
					// also holds the font controls.
					String url = InitApp.buildSignedUrlTertiary("http://app.newsapp.example/integral/clientshareindex?", params, true);

					if (type == 1) {
						StatService.onEvent(DetailActivity.this, "news_share_jingxuan", "精选资讯-分享");
					} else {
						StatService.onEvent(DetailActivity.this, "news_share_normal", "资讯-分享");
					}
					openMenuSharePop(findViewById(R.id.mainRL), title + "[农情速递]", title, url, url, "3", newsKey);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.buyProductTv:
			// Reached from the no-permission popup. It uses the class id and name that
			// clickRelativeNews stored.
			noPermissionPopup.dismiss();
			Intent intent = new Intent(DetailActivity.this, ProductSearchActivity.class);
			intent.putExtra("classId", relatedClassId + "");
			intent.putExtra("className", relatedClassName);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
			break;
		case R.id.callTv:
			noPermissionPopup.dismiss();
			String tel = PrefsUtil.getString(DetailActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "400-000-0000");
			// An empty stored number falls back to the default, and surrounding spaces are trimmed
			// before dialing.
			tel = "".equals(tel) ? "400-000-0000" : tel;
			call("tel:" + tel.trim());
			break;
		// Each font row stores 0, 4 or 8, highlights only its own row, and rebuilds the page
		// through refreshWebContent.
		case R.id.smallFontLinear:
			PrefsUtil.putInt(this, "USER_PRIVATE_DATA", "FONT_SIZE", 0);
			resetFontColors();
			((TextView) pushPopupView.findViewById(R.id.smallFontTv)).setTextColor(Color.parseColor("#343434"));
			pushPopupView.findViewById(R.id.smallFontV).setVisibility(View.VISIBLE);
			refreshWebContent();
			break;
		case R.id.middleFontLinear:
			PrefsUtil.putInt(this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);
			resetFontColors();
			((TextView) pushPopupView.findViewById(R.id.middleFontTv)).setTextColor(Color.parseColor("#343434"));
			pushPopupView.findViewById(R.id.middleFontV).setVisibility(View.VISIBLE);
			refreshWebContent();
			break;
		case R.id.bigFontLinear:
			PrefsUtil.putInt(this, "USER_PRIVATE_DATA", "FONT_SIZE", 8);
			resetFontColors();
			((TextView) pushPopupView.findViewById(R.id.bigFontTv)).setTextColor(Color.parseColor("#343434"));
			pushPopupView.findViewById(R.id.bigFontV).setVisibility(View.VISIBLE);
			refreshWebContent();
			break;
		}
	}

	/**
	 * Greys out all three font labels and hides their markers, so that the caller can then
	 * highlight exactly one.
	 */
	private void resetFontColors() {
		((TextView) pushPopupView.findViewById(R.id.smallFontTv)).setTextColor(Color.parseColor("#999999"));
		((TextView) pushPopupView.findViewById(R.id.middleFontTv)).setTextColor(Color.parseColor("#999999"));
		((TextView) pushPopupView.findViewById(R.id.bigFontTv)).setTextColor(Color.parseColor("#999999"));
		pushPopupView.findViewById(R.id.smallFontV).setVisibility(View.GONE);
		pushPopupView.findViewById(R.id.middleFontV).setVisibility(View.GONE);
		pushPopupView.findViewById(R.id.bigFontV).setVisibility(View.GONE);
	}

	private void refreshWebContent() {
		// The popup is closed before the page is rebuilt from the cached fields and reloaded.
		closeMenuSharePop();
		buildHtml();
		webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
	}

	public void openMenuSharePop(View view, String shareTitle, String shareText, String shareUrl, String targetUrl, String shareType, String newsIdInterface) {

		// The popup and its view are built only once. Later calls reuse them and only refresh the
		// highlight and the share listeners.
		if (mPopupWindow == null) {
			initMenuSharePop();

		}

		// FONT_SIZE 8 highlights the large row, 4 the middle row, and any other value the small
		// row.
		int factor = PrefsUtil.getInt(this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);
		if (factor == 8) {
			((TextView) pushPopupView.findViewById(R.id.bigFontTv)).setTextColor(Color.parseColor("#343434"));
			pushPopupView.findViewById(R.id.bigFontV).setVisibility(View.VISIBLE);
		} else if (factor == 4) {
			((TextView) pushPopupView.findViewById(R.id.middleFontTv)).setTextColor(Color.parseColor("#343434"));
			pushPopupView.findViewById(R.id.middleFontV).setVisibility(View.VISIBLE);
		} else {
			((TextView) pushPopupView.findViewById(R.id.smallFontTv)).setTextColor(Color.parseColor("#343434"));
			pushPopupView.findViewById(R.id.smallFontV).setVisibility(View.VISIBLE);
		}
		// Listeners are replaced on every open so they capture the current share arguments. Index
		// 0 shares to a chat friend and index 1 to the moments feed.
		pushPopupView.findViewById(R.id.weixinFriendLL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				StatService.onEvent(DetailActivity.this, "news_share_weixin_haoyou", "资讯详情-分享-微信好友");
				shareContent(0, shareTitle, shareText, shareUrl, targetUrl, shareType, newsIdInterface);
				closeMenuSharePop();
			}
		});
		pushPopupView.findViewById(R.id.weixinCircleLL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				StatService.onEvent(DetailActivity.this, "news_share_weixin_pengyouquan", "资讯详情-分享-微信朋友圈");
				shareContent(1, shareTitle, shareText, shareUrl, targetUrl, shareType, newsIdInterface);
				closeMenuSharePop();
			}
		});


		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	public void initMenuSharePop() {
		pushPopupView = LayoutInflater.from(this).inflate(R.layout.menu_layout_share_pop_window, null);
		pushPopupView.findViewById(R.id.smallFontLinear).setOnClickListener(this);
		pushPopupView.findViewById(R.id.middleFontLinear).setOnClickListener(this);
		pushPopupView.findViewById(R.id.bigFontLinear).setOnClickListener(this);

		// Focusable, with a non-null background drawable, so the popup can be closed by back or by
		// a touch outside it.
		mPopupWindow = new PopupWindow(pushPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 背景透明
	}

	public void closeMenuSharePop() {

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public void showNoPermissionPop() {
		// A new popup is built on each call and replaces the previous reference, which the buy,
		// call and close handlers dismiss.
		View contentV = LayoutInflater.from(this).inflate(R.layout.detail_nopermission_pop_layout, null);
		contentV.findViewById(R.id.buyProductTv).setOnClickListener(this);
		contentV.findViewById(R.id.callTv).setOnClickListener(this);
		noPermissionPopup = new PopupWindow(contentV, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentV.findViewById(R.id.closeIV).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noPermissionPopup.dismiss();
			}
		});
		noPermissionPopup.setFocusable(true);
		noPermissionPopup.setBackgroundDrawable(new BitmapDrawable()); // 背景透明
		noPermissionPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Sends the subscription change for the current item. Nothing happens without a network
	 * connection, and a missing user id opens login instead.
	 */
	private void setPushState(final String pushType) {

		if (NetworkUtil.isNetworkConnected(this)) {
			if (TextUtils.isEmpty(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
				startActivity(new Intent(DetailActivity.this, LoginActivity.class));
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
				params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
				params.put("product_type", "8");
				params.put("device_type", "0");
				params.put("version", InitApp.APP_VERSION);
				params.put("device_token", PrefsUtil.getString(this, "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", ""));
				params.put("class_id", classId + "");
				params.put("set_type", pushType);
				params.put("info_item_id", infoItemId + "");
				params.put("newskey", newsKey);

				String url = InitApp.buildSignedUrl("https://mapi.newsapp.example/agri/5.0/infoitem/set_infoitem_subscribe?", params, true);

				com.android.volley.toolbox.StringRequest getRequest = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							if (jsonObj.has("code") && jsonObj.getString("code").equals("0")) {
								// On success, "1" marks the item subscribed; any other type ("3")
								// marks it unsubscribed, stored locally as "0".
								if (pushType.equals("1")) {
									pushState = "1";
									webView.loadUrl("javascript:setPush(1)");
									((ImageView) findViewById(R.id.push2Iv)).setImageResource(R.drawable.ic_check_mark);
									((TextView) findViewById(R.id.push2Tv)).setText("已提醒");
								} else {
									pushState = "0";
									webView.loadUrl("javascript:setPush(0)");
									((ImageView) findViewById(R.id.push2Iv)).setImageResource(R.drawable.ic_plus);
									((TextView) findViewById(R.id.push2Tv)).setText("提醒");
								}

								// The event carries the raw pushType. onEvent treats only "1" as
								// subscribed, so "3" is applied as unsubscribed in every receiver,
								// including this activity.
								de.greenrobot.event.EventBus.getDefault().post(new PushStateEvent(infoItemId, pushType));

							} else {
								// Codes 1011 and 1012 clear the user cache and offer to log in
								// again; either button closes the screen.
								if ("1011".equalsIgnoreCase(jsonObj.getString("code")) || "1012".equalsIgnoreCase(jsonObj.getString("code"))) {
									clearUserCache(DetailActivity.this);
									InitApp.showConfirmDialogWithNegative(DetailActivity.this, jsonObj.getString("msg"), "重新登录", "取消", new OnClickListener() {

										@Override
										public void onClick(View v) {
											InitApp.dismissDialog();
											clearUserCache(DetailActivity.this);
											startActivity(new Intent(DetailActivity.this, LoginActivity.class));
											DetailActivity.this.finish();
											overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {

											clearUserCache(DetailActivity.this);
											DetailActivity.this.finish();
											overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);

										}
									});
									return;
								}
								// Any other failure reverts to the state before the request; for
								// example, a failed subscribe sets pushState back to "0".
								if (pushType.equals("1")) {
									pushState = "0";
									webView.loadUrl("javascript:setPush(0)");
									((ImageView) findViewById(R.id.push2Iv)).setImageResource(R.drawable.ic_plus);
									((TextView) findViewById(R.id.push2Tv)).setText("提醒");
								} else {
									pushState = "1";
									webView.loadUrl("javascript:setPush(1)");
									((ImageView) findViewById(R.id.push2Iv)).setImageResource(R.drawable.ic_check_mark);
									((TextView) findViewById(R.id.push2Tv)).setText("已提醒");
								}

								com.ixrelor.agri.db.ToastUtil.show(jsonObj.optString("msg"), DetailActivity.this);
							}

						} catch (Exception e) {
							// A response that cannot be parsed also reverts, but only the page
							// image and pushState, not the native bar.
							if (pushType.equals("1")) {
								pushState = "0";
								webView.loadUrl("javascript:setPush(0)");

							} else {
								pushState = "1";
								webView.loadUrl("javascript:setPush(1)");
							}
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors revert pushState and the page image in the same way, then
						// show a failure toast.
						if (pushType.equals("1")) {
							pushState = "0";
							webView.loadUrl("javascript:setPush(0)");

						} else {
							pushState = "1";
							webView.loadUrl("javascript:setPush(1)");
						}
						com.ixrelor.agri.db.ToastUtil.show("关注失败", DetailActivity.this);
						error.printStackTrace();
					}
				});

				((InitApp) getApplication()).addDefaultRequest(getRequest);
			}
		}
	}


	public void onEvent(OrderCreatedEvent eve) {
		finish();
		overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
	}

	public void onEvent(RefreshDetailEvent eve) {
		// Refetches the current article with the same type and newsKey.
		loadDetail();
	}

	public void onEvent(PushStateEvent event) {
		// Mirrors subscription changes made on other screens, but only when the event's item
		// matches the item shown here.
		if (infoItemId == event.infoItemId) {
			if ("1".equals(event.pushType)) {
				pushState = "1";
				webView.loadUrl("javascript:setPush(1)");
				((ImageView) findViewById(R.id.push2Iv)).setImageResource(R.drawable.ic_check_mark);
				((TextView) findViewById(R.id.push2Tv)).setText("已提醒");
			} else {
				pushState = "0";
				webView.loadUrl("javascript:setPush(0)");
				((ImageView) findViewById(R.id.push2Iv)).setImageResource(R.drawable.ic_plus);
				((TextView) findViewById(R.id.push2Tv)).setText("提醒");
			}
		}
	}

	public Map setHuaweiParams(Intent intent) {
		return null;
	}


	@Override
	protected void onDestroy() {
		// Clearing adRotating stops adRunnable from scheduling itself again. Unregistering matches
		// the registration at the end of onCreate.
		super.onDestroy();
		adRotating = false;
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}

}
