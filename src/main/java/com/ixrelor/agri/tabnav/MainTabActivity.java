/*
 * Builds the app's main screen: a TabHost with a fixed home tab, then one tab per product read as
 * JSON from the USER_INFO preferences. A RadioGroup of buttons mirrors those tabs, and a
 * right-side sliding menu holds the settings and contact actions. onCreate must run its steps in
 * order: preferences and menu, then product parsing, then tabs and buttons, then the initial
 * selection. onCheckedChanged maps a checked button to a tab by its text, which equals the tab
 * tag. onKeyDown handles back by closing the menu, returning home from a product list, or asking
 * to exit. onActivityResult forwards results to ssoHandler when another part of the app has set
 * it.
 */
package com.ixrelor.agri.tabnav;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixrelor.agri.MainActivity;
import com.ixrelor.agri.R;
import com.ixrelor.agri.list.ProductListActivity;
import com.ixrelor.agri.model.ProductItem;
import com.ixrelor.social.AppInstanceProvider;
import com.slidingmenu.lib.SlidingMenu;
import com.social.weibo.auth.ShareApi;
import com.social.weibo.auth.WeiboAuthConfig;
import com.social.weibo.auth.sso.SsoLoginHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

    public RadioGroup tabGroup;
    public TabHost tabHost;
    /**
     * Holds ProductItem objects in stored order. Index i here matches tab i+1 and button child
     * i+1.
     */
    private ArrayList products = new ArrayList();
    public SlidingMenu slidingMenu;
    private LayoutInflater inflater;
    /**
     * Static, so the value is shared across all instances of this activity.
     */
    public static int selectedIndex = 0;
    SharedPreferences userInfoPrefs = null;
    SharedPreferences notifyPrefs = null;
    private NotificationManager notificationManager;
    public SharedPreferences clickMsgPrefs = null;
    SharedPreferences hintPrefs;
    public static ShareApi appInstance;
    
    IWXAPI wxApi;
    String telServiceNumber;
    String telServiceName;
    WeiboAuthConfig weiboAuth;
    /**
     * Stays null unless assigned from outside this class. onActivityResult checks for that.
     */
    public SsoLoginHandler ssoHandler;
    
    /**
     * 解析JSONArray字符串，返回JSONArray对象，解析失败时返回null
     * 
     * @param jsonString
     *            json数组格式的字符串
     */
    final JSONArray parseJsonArray(String jsonString) {
	// Returns null instead of throwing when the string is not a valid JSON array, so callers must
	// handle null.
	JSONArray jsonObj = null;
	try {
	    jsonObj = new JSONArray(jsonString);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return jsonObj;
    }
    
    public void ignoreBottomProductBar(){
    	// Registers the bottom product bar with the sliding menu so that touches on it do not drag
    	// the menu open.
    	slidingMenu.addIgnoredView(findViewById(R.id.bottom_product_list_bar));
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.main);
	try {
		// Wrapped so that an SDK failure only leaves wxApi null, and the rest of onCreate still
		// runs.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	hintPrefs = getSharedPreferences("HINT_PREFERENCE", MODE_PRIVATE);
	notifyPrefs = getSharedPreferences("NOTIFY_TYPE_PREF", MODE_PRIVATE);
	clickMsgPrefs = getSharedPreferences("CLICK_MSG_BOX_SP", MODE_PRIVATE);
	userInfoPrefs = getSharedPreferences("USER_INFO",
		MODE_PRIVATE);
	// Both values default to an empty string. The empty name is what makes the tel label show its
	// fallback text below.
	telServiceNumber = userInfoPrefs.getString("tel_service_number", "");
	telServiceName = userInfoPrefs.getString("tel_service_name", "");
	weiboAuth = WeiboAuthConfig.create("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html");
	
	// 配置滑动式侧边栏
	slidingMenu = new SlidingMenu(MainTabActivity.this);
	slidingMenu.setMode(1);
	slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	slidingMenu.setShadowWidthRes(R.dimen.slide_menu_shadowwidth);
	slidingMenu.setBehindOffsetRes(R.dimen.slide_menu_width);
	slidingMenu.setFadeDegree(0.35f);
	slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
	slidingMenu.setMenu(R.layout.right_slide_menu);

	// 设置侧边栏项点击效果
	slidingMenu.findViewById(R.id.your_fav_layout).setOnClickListener(new FavoriteClickListener(this));
	slidingMenu.findViewById(R.id.settings_layout).setOnClickListener(new SettingsClickListener(this));
	slidingMenu.findViewById(R.id.search_layout).setOnClickListener(new SearchClickListener(this));
	slidingMenu.findViewById(R.id.hot_message_box).setOnClickListener(new HotMessageClickListener(this));
	slidingMenu.findViewById(R.id.public_message_box).setOnClickListener(new PublicMessageClickListener(this));
	TextView telInnerTextView = (TextView) slidingMenu.findViewById(R.id.tel_layout) .findViewById(R.id.tel_service);
	telInnerTextView.setText("".equals(telServiceName) ? "400-000-0000": telServiceName);
	slidingMenu.findViewById(R.id.tel_layout).setOnClickListener(new TelClickListener(this));
	slidingMenu.findViewById(R.id.focus_weixin).setOnClickListener(new WeixinFocusClickListener(this));
	// Stored in a static field before the listeners that may read it are attached.
	appInstance = AppInstanceProvider.create(this);
	slidingMenu.findViewById(R.id.focus_sinaweibo).setOnClickListener(new SinaWeiboFocusClickListener(this));
	slidingMenu.findViewById(R.id.toggle_disturb).setOnClickListener(new DisturbToggleClickListener(this));
	slidingMenu.findViewById(R.id.qa_layout).setOnClickListener(new QaClickListener(this));
	// The home swipe hint is shown only while IS_HOME_HINT_VIEWED is false. The hint view is
	// passed to the open listener so it can react when the menu opens.
	if (!hintPrefs.getBoolean("IS_HOME_HINT_VIEWED", false)) {
	    final View slideHint = findViewById(R.id.slide_hint_layout);
	    slideHint.setVisibility(View.VISIBLE);
	    slidingMenu.setOnRightOpenListener(new SlideHintOpenListener(this, slideHint));
	    findViewById(R.id.slide_hint_layout).setOnTouchListener(new SlideHintTouchListener(this));
	}
	inflater = this.getLayoutInflater();
	tabGroup = (RadioGroup) this.findViewById(R.id.main_tab);
	tabGroup.setOnCheckedChangeListener(this);
	// Defaults to 0 when the launching intent has no "from" extra. It is forwarded unchanged to
	// every product tab.
	int from = this.getIntent().getIntExtra("from", 0);
	String _products = userInfoPrefs.getString("product", "");
	// The expected format is a JSON array of arrays, each with at least six string elements in
	// order: name, lbid, then four more fields. For example, [["Rice","12",...]] yields one
	// ProductItem named Rice with lbid "12". Items parsed before a JSONException stay in the list.
	if(_products != null && !_products.trim().equals("")){
		
	    try {
		JSONArray jsonArr = null;
		jsonArr = this.parseJsonArray(_products);
		for (int i = 0; i < jsonArr.length(); i++) {
		    JSONArray o = (JSONArray) jsonArr.get(i);
		    ProductItem pi = new ProductItem();
		    pi.setName((String) o.get(0));
		    pi.setLbid((String) o.get(1));
		    pi.setThirdField((String) o.get(2));
		    pi.setFourthField((String) o.get(3));
		    pi.setFifthField((String) o.get(4));
		    pi.setSixthField((String) o.get(5));
		    products.add(pi);
		}
	    } catch (JSONException ex) {
		ex.printStackTrace();
	    }
	}
	

	// The home tab is added first, so it is always index 0 with the tag "Home".
	tabHost = this.getTabHost();
	tabHost.addTab(tabHost
		.newTabSpec("Home")
		.setIndicator(getResources().getString(R.string.main_home),
			getResources().getDrawable(android.R.color.transparent))
		.setContent(new Intent(this, MainActivity.class)));

	// Each product tab uses the product name as both its tag and its indicator. That is what lets
	// onCheckedChanged find it from the button text. The classid extra is forwarded only to the
	// tab whose name equals the launching intent's "product" extra.
	for (int i = 0; i < products.size(); i++) {
	    Intent intent = new Intent(this, ProductListActivity.class);
	    intent.putExtra("lbid1", ((ProductItem) products.get(i)).getLbid());
	    intent.putExtra("name", ((ProductItem) products.get(i)).getName());
	    intent.putExtra("from", from);
	    if (getIntent().getExtras() != null) {
		if (((ProductItem) products.get(i)).getName().equals(
			getIntent().getExtras().getString("product"))) {
		    if (getIntent().getExtras().getString("product") != null) {
			intent.putExtra("classid", getIntent().getExtras().getString("classid"));		
		    }
		}
	    }
	    tabHost.addTab(tabHost
		    .newTabSpec(((ProductItem) products.get(i)).getName())
		    .setIndicator(
			    ((ProductItem) products.get(i)).getName(),
			    getResources().getDrawable(
				    android.R.color.transparent))
		    .setContent(intent));

	    RadioButton btn = (RadioButton) inflater.inflate(
		    R.layout.tab_nav_item, null);
	    // The button id is the lbid parsed as an integer, so lbid must be numeric. The "productid"
	    // extra is later matched against these ids.
	    btn.setId(Integer.valueOf(((ProductItem) products.get(i)).getLbid()));
	    btn.setText(((ProductItem) products.get(i)).getName());
	    btn.setTag(products.get(i));

	    // Inserting at i+1 keeps the product buttons in list order after the group's first child.
	    tabGroup.addView(btn, i + 1);
	}
	slidingMenu.findViewById(R.id.moreBtn).setOnClickListener(
		new MoreButtonClickListener(this));
	// Every tab child that contains a top_return_btn gets the same return listener. Tabs without
	// one are skipped.
	for (int i = 0; i < tabHost.getChildCount(); i++) {
	    View topReturnBtn = tabHost.getChildAt(i).findViewById(
		    R.id.top_return_btn);
	    if (topReturnBtn != null) {
		topReturnBtn.setOnClickListener(new TopReturnClickListener(this));
	    }
	}

	// With a "product" extra, the matching tab is selected by its trimmed name, and the button
	// whose id equals "productid" is highlighted. The extra is then removed so later reads of the
	// intent no longer see it. In every other case the home tab and radio_button0 are selected.
	if (getIntent().getExtras() != null) {
	    if (getIntent().getExtras().getString("product") != null) {
		tabHost.setCurrentTabByTag(getIntent().getExtras().getString("product").trim());
		tabGroup.findViewById(getIntent().getExtras().getInt("productid")).setBackgroundDrawable(getResources().getDrawable(R.drawable.common_bottomselectedbg));
		getIntent().removeExtra("product");	
	    } else {
		tabHost.setCurrentTab(0);
		((RadioButton) tabGroup.findViewById(R.id.radio_button0))
			.setChecked(true);
	    }
	} else {
	    tabHost.setCurrentTab(0);
	    ((RadioButton) tabGroup.findViewById(R.id.radio_button0))
		    .setChecked(true);
	}
	
	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	// The background product load starts only when an account is stored. The account is passed as
	// the third argument.
	if(!"".equals(userInfoPrefs.getString("userAccount", ""))){
		ProductLoadTask prodLoadTask = new ProductLoadTask(this);
		prodLoadTask.execute("3", "5", userInfoPrefs.getString("userAccount", ""));
	}
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
		// radio_button0 is the home button. Any other id belongs to a product button created in
		// onCreate.
		switch (checkedId) {
		case R.id.radio_button0:
		    tabHost.setCurrentTab(0);
		    break;
		default:
			 // The product hint follows the same rule as the home hint, using its own preference
			 // flag.
			 if (!hintPrefs.getBoolean("IS_PRODUCT_HINT_VIEWED", false)) {
	 		    final View productSlideHint = findViewById(R.id.product_slide_hint_layout);
	 		    productSlideHint.setVisibility(View.VISIBLE);
	 		    slidingMenu.setOnRightOpenListener(new ProductHintOpenListener(this, productSlideHint));
		    } 
			// The button text equals the product name, which is also the tab tag, so this switches
			// to that product's tab.
			String description = ((RadioButton) group.findViewById(checkedId)).getText().toString();
			tabHost.setCurrentTabByTag(description);
			// Restores the normal background on the button whose id matches "productid", clearing
			// the highlight set in onCreate.
			for (int i = 0, count = group.getChildCount(); i < count; i++) {
			    View viewItem = group.getChildAt(i);
			    if (getIntent().getExtras() != null) {
				if (viewItem.getId() == getIntent().getExtras().getInt("productid")) {
				    viewItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_btn_bg));
				}
			    }
			}
			break;
		}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	// Forwards the result so a pending SSO login started through ssoHandler can finish.
    	if (ssoHandler != null) {
			ssoHandler.handleActivityResult(requestCode, resultCode, intent);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// The menu key opens or closes the sliding menu. Returning false keeps the system options menu
	// from showing.
	slidingMenu.toggle(true);
	return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    // Back is handled in priority order: close an open menu, then return from a product list
	    // to home, then confirm exit. Each branch consumes the event.
	    if (slidingMenu.isMenuShowing()) {
		slidingMenu.toggle(true);
		return true;
	    }
	    if (getCurrentActivity() instanceof ProductListActivity) {
		// Resets every button background before returning to the home tab.
		for (int i = 0, count = tabGroup.getChildCount(); i < count; i++) {
		    tabGroup.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.home_btn_bg));
		}
		tabHost.setCurrentTab(0);
		((RadioButton) tabGroup.findViewById(R.id.radio_button0)).setChecked(true);
		return true;
	    }
	    new AlertDialog.Builder(MainTabActivity.this)
		    .setTitle("提示")
		    .setMessage("确认退出吗？")
		    .setPositiveButton("确定", new ExitConfirmListener(this))
		    .setNegativeButton("取消", new ExitCancelListener(this))
		    .create().show();
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }
}
