/*
 * Shows agricultural price pages in a WebView for one selected product and offers a popup menu for
 * picking another product from lists grouped by site. The site list comes from a permission JSON.
 * It is read from preferences at startup and refreshed by a POST each time the menu opens.
 * parseSiteList turns it into visible lists that the adapter shares, plus full copies that search
 * filters from. A pick from the adapter arrives in onChildSelected, which remembers it in
 * preferences and calls loadPage to build a signed URL for the WebView. Forced logouts arrive
 * through EventBus, so registration in onCreate is paired with unregistration in onDestroy.
 */
package com.ixrelor.agri.activity.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.activity.web.PriceExploreActivity;
import com.ixrelor.agri.adapter.SiteExpandableAdapter2;
import com.ixrelor.agri.event.ForceLogoutEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.db.GroupComparator;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.db.PinyinHelper;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.model.SiteGroup;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back buttons and as the adapter's child-selection callback,
 * so every product pick in the popup ends in onChildSelected.
 */
public class PriceActivity extends BaseActivity implements
        OnClickListener, SiteExpandableAdapter2.OnChildSelectListener {
    private PopupWindow popupWindow ;
    private WebView webView;
    private PopupWindow menuPopup;
    /**
     * Shares siteGroups and siteProducts by reference, so refilling those lists in place and
     * calling notifyDataSetChanged updates it. A non-empty search replaces this adapter with a new
     * one over the same two lists.
     */
    private SiteExpandableAdapter2 siteAdapter;
    private ClearEditText searchEdit;
    private TextView searchButton;
    private ExpandableListView groupListView;
    private String pendingName = null;
    /**
     * Visible groups shown in the popup. The list is only cleared and refilled, never reassigned,
     * so every adapter built over it stays in step with it.
     */
    private List<SiteGroup> siteGroups = new ArrayList<SiteGroup>();//查询到中处理的产地分组
    /**
     * Keyed by the site id turned into a string, for example site_id 12 becomes key "12".
     * SiteGroup ids use the same key form, so a group id looks up its product list here.
     */
    private final HashMap<String, List<Product>> siteProducts = new HashMap<String, List<Product>>();//查询到中处理的品种
    /**
     * Full, unfiltered result of the last parseSiteList. Search reads from it, and clearing the
     * search text copies it back into siteGroups.
     */
    private List<SiteGroup> allSiteGroups = new ArrayList<SiteGroup>();
    /**
     * Holds the same List objects as siteProducts after a parse, because putAll copies references.
     * Search builds new lists, so filtering leaves these intact.
     */
    private final Map<String, List<Product>> allSiteProducts = new HashMap<String, List<Product>>();
    private TextView productNameView;
    private ImageView productWindowView;
    /**
     * Rendered through Html.fromHtml whenever the stored contact name equals the hotline label, in
     * the popup footer and in the no-permission overlay alike.
     */
    private String serviceHotlineHtml = "全国统一服务热线:<font color='#0058d3'><u>400-000-0000</u></font>";
    private boolean isPrice;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // The launching Intent must carry an extras bundle. The "product" entry may be absent, in
        // which case initMenuPopup picks a remembered or first product itself.
        Bundle bundle=getIntent().getExtras();
        isPrice=bundle.getBoolean("isPrice");
        Product currentProduct = (Product) bundle.getSerializable("product");
        // Must be set before initViews, because initMenuPopup branches on currentProduct to decide
        // between hiding the menu toggle and choosing a default product.
        this.currentProduct = currentProduct;
        initViews();

        // Works only from cached preferences, so the permission overlay is decided before any
        // network answer arrives. It needs the views from setContentView but nothing from
        // initViews.
        checkUserPermission();// 加载之前先判断是否有订阅权限
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        // Only refreshes the field and title here. The page for a passed product was already
        // loaded inside initMenuPopup.
        if (currentProduct != null) {
            showProduct(currentProduct);
        }
    }

	@Override
	protected Context getPageContext() {
		return this;
	}
	@Override
	protected String getPageName() {
		return "首页-价格库";
	}
    
    
    private void initViews() {
        findViewById(R.id.backImage).setOnClickListener(this);
        productWindowView = (ImageView) findViewById(R.id.productWindowIv);
        productNameView = (TextView) findViewById(R.id.productNameTextView);
        // The menu opens only when it is closed and a user id is stored; any other tap dismisses
        // it. Each opening starts requestUserPower, whose answer arrives asynchronously and
        // refills the lists while the popup is already on screen, offset 30 px below the icon.
        productWindowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	String userId = PrefsUtil.getString(PriceActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
                if (!menuPopup.isShowing() && !TextUtils.isEmpty(userId)) {
                    requestUserPower();
                    menuPopup.showAsDropDown(productWindowView, 0, 30);
                } else {
                    menuPopup.dismiss();
                }
            }
        });
        
        webView = (WebView)findViewById(R.id.webView);
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, never starts.
        webView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				return true;
			}
		});
        // Caching is off, so each load fetches fresh prices, and file access, app cache, DOM
        // storage and databases are disabled. Wide viewport and overview mode fit the page to the
        // screen width; isNetworkUnavailable and the retry handler toggle these two again.
        WebSettings w = webView.getSettings();
        w.setJavaScriptEnabled(true);
        w.setJavaScriptCanOpenWindowsAutomatically(false);
        w.setCacheMode(WebSettings.LOAD_NO_CACHE);
        w.setAllowFileAccess(false);// 禁用文件访问
        w.setAppCacheEnabled(false);
        w.setDomStorageEnabled(false);
        w.setDatabaseEnabled(false);
        w.setUseWideViewPort(true);
    	w.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				// Activity.setProgress takes a 0 to 10000 scale, so a WebView percentage is
				// multiplied by 100; for example 45 becomes 4500. At 100 the separate progress bar
				// view is hidden.
				setProgress(newProgress * 100);
				if(newProgress == 100){
					findViewById(R.id.webProgressbar).setVisibility(View.GONE);
				}
			}
		});
        webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each check is a substring test anywhere in the URL, not a prefix test. An
				// open_new_view URL hands its link and title query parameters to
				// PriceExploreActivity with flag "pricedetail". Returning true in every case means
				// the WebView never navigates on its own, which is why the last branch loads
				// ordinary URLs explicitly.
				if(url.indexOf("mtd://open_new_view")!=-1){
					Uri uri = Uri.parse(url);
					String link = uri.getQueryParameter("link");
					String title = uri.getQueryParameter("title");
					Intent intent = new Intent(PriceActivity.this, PriceExploreActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", link);
					intent.putExtra("flag", "pricedetail");
					startActivity(intent);
				}else if(url.indexOf("mtd://go_back")!=-1){
					finish();
				}else if(url.indexOf("mtd://open_order_price")!=-1 || url.indexOf("mtd://open_go_pay")!=-1){
					
				}else if(url.indexOf("mtd://login")!=-1){
					// Login replaces this screen: LoginActivity slides in from the right and this
					// activity finishes, so returning from login does not come back here.
					Intent intent = new Intent(PriceActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.stay_screen);
					finish();
				}else{
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
        // Runs last because it may call loadPage at once, which needs the WebView settings and
        // clients configured above and productNameView already found.
        initMenuPopup();
    }
    
    /**
     * Requires a non-null currentProduct, since its name goes into the parameters. The user id and
     * access token are read from preferences on every call, so the URL always carries the current
     * login.
     */
    private void loadPage(String class_id){
//    	属性列表
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_type", "8");
		params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		params.put("class_id", class_id);
		params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		params.put("from", "1");
		params.put("product_name", currentProduct.getName());
		params.put("version", InitApp.APP_VERSION);
		params.put("device_type", "0");
		params.put("device_token", InitApp.deviceToken);
		// Built before the network check so the retry handler below reloads exactly this URL, with
		// the same token and signature, rather than rebuilding it.
		final String url = InitApp.buildSignedUrl("https://mapi.pricedata.example/MTD_Common_Static/price_service/price_agri/agri_index.html?", params, true);
		// Offline, the progress bar gives way to the error view. Its retry restores the viewport
		// settings that the offline check switched off and loads the URL without checking the
		// network again.
		if(isNetworkUnavailable()){
			findViewById(R.id.webProgressbar).setVisibility(View.GONE);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.errorContainer).setVisibility(View.GONE);
					findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
					webView.getSettings().setUseWideViewPort(true);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.loadUrl(url);
				}
			}, 3);
		}else{
			// Online path: the error view from an earlier failed attempt is hidden and the
			// progress bar shown again, since the WebChromeClient only hides it on reaching 100.
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		}
    }
    
    /**
     * 
     * @return false 有网络，true 无网络
     */
    private boolean isNetworkUnavailable(){
    	// Returns true when offline. Every call also rewrites the viewport settings, so calling it
    	// is never a pure query.
    	boolean flag = false;
    	if(!NetworkUtil.isConnected(this)){
    		// Side effect: going offline turns off wide viewport and overview mode. A later online
    		// check or the retry turns them back on.
    		webView.getSettings().setUseWideViewPort(false);
    		webView.getSettings().setLoadWithOverviewMode(false);
    		flag = true;
    	}else{
    		webView.getSettings().setUseWideViewPort(true);
    		webView.getSettings().setLoadWithOverviewMode(true);
    	}
    	return flag;
    }
    
    private void initMenuPopup() {
        // Parses the cached permission JSON first, so siteGroups is filled before the adapter is
        // built and before a default product is chosen below.
        parseSiteList(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", ""));
        View contentView = LayoutInflater.from(this).inflate(R.layout.news_menu_layout, null);
        groupListView = (ExpandableListView) contentView.findViewById(R.id.expandableListView);
        searchButton = (TextView) contentView.findViewById(R.id.searchB);
        searchEdit = (ClearEditText) contentView.findViewById(R.id.searchE);
        int[] screen = ScreenUtil.getScreenSize(this);
        // Height is the first value from ScreenUtil.getScreenSize minus the status bar, the title
        // bar and 50 dp. For example, 1920 − 72 − 144 − 150 (50 dp at density 3) gives 1554 px.
        menuPopup = new PopupWindow(contentView,
        		LayoutParams.MATCH_PARENT, screen[0]-ScreenUtil.getStatusBarHeight(this)-ScreenUtil.getTitleBarHeight(this)-(int)ScreenUtil.dpToPx(50, this));
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup, or the back key, dismiss it.
        menuPopup.setBackgroundDrawable(new ColorDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Shows the hotline text when the stored contact name is the hotline label, otherwise
        // "manager: phone (name)". A tap opens the dialer with the stored contact phone prefilled;
        // ACTION_DIAL does not place the call itself.
        TextView telephoneTV = (TextView) contentView.findViewById(R.id.telephoneTV);
        if("服务热线".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))){
        	telephoneTV.setText(Html.fromHtml(serviceHotlineHtml));
        }else{
        	telephoneTV.setText(Html.fromHtml("客户经理:<font color='#0058d3'><u>" +
                    PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")
                    + "</u></font><font color='#0058d3'>(" +
                    PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")
                    + ")</font>"));
        }

        telephoneTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + PrefsUtil.getString(PriceActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")));
                startActivity(intent);
            }
        });
        // The adapter receives the title view, the popup and this activity as listener, so a child
        // tap can update the title, close the menu and report the pick through onChildSelected.
        siteAdapter = new SiteExpandableAdapter2(this, siteGroups, siteProducts, productNameView, menuPopup, this);

        // Without a passed product, a product remembered from an earlier pick is rebuilt from
        // USER_SELECTED_PRODUCT preferences when its name is non-empty; otherwise the first child
        // of the first group is used. With no groups at all, nothing is loaded and the WebView
        // stays empty.
        try {
			if(currentProduct==null){
				if(siteGroups.size()>0){
					Product tempProduct = null;
					if(!TextUtils.isEmpty(PrefsUtil.getString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", ""))){
						tempProduct = new Product();
						tempProduct.setName(PrefsUtil.getString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", ""));
						tempProduct.setClassId(PrefsUtil.getString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID", ""));
						tempProduct.setSiteId(PrefsUtil.getString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_SITEID", ""));
					}else{
						tempProduct = siteAdapter.findChild(0, 0);
					}
					if(tempProduct!=null){
						siteAdapter.selectedChild = 0;
						siteAdapter.selectedGroup = 0;
						currentProduct = tempProduct;
						setProductName(currentProduct.getName());
						loadPage(currentProduct.getClassId());
					}
				}
			}else{
				// A product handed in by the caller fixes the page to that product, so the menu
				// toggle is hidden and no other product can be picked.
				productWindowView.setVisibility(View.GONE);
				setProductName(currentProduct.getName());
				loadPage(currentProduct.getClassId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        groupListView.setGroupIndicator(null);
        groupListView.setAdapter(siteAdapter);
        // Toggles the group by hand and records the state per group: 1 means collapsed, 2
        // expanded. Returning true stops the list from toggling the group a second time and
        // undoing the change.
        groupListView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                NewsDbHelper dbHelper = new NewsDbHelper(PriceActivity.this);
                if(parent.isGroupExpanded(groupPosition)){
                    parent.collapseGroup(groupPosition);
                    dbHelper.saveGroupState(siteGroups.get(groupPosition), 1);
                }else{
                    parent.expandGroup(groupPosition);
                    dbHelper.saveGroupState(siteGroups.get(groupPosition), 2);
                }
                return true;
            }
        });
        // Reapplies saved states by group id. A saved 1 collapses the group; any other saved
        // value, or no record, expands it. For example, with groups "3", "5" and "9" and only "5"
        // saved as 1, only "5" starts collapsed.
        NewsDbHelper handler=new NewsDbHelper(this);
        HashMap<String, SiteGroup> map= handler.getGroupStates();
        int gCount = siteGroups.size();
        for (int i=0;i<gCount;i++){
            if(map.containsKey(siteGroups.get(i).getId())){
                if(map.get(siteGroups.get(i).getId()).getExpandState()==1){
                	groupListView.collapseGroup(i);
                }else{
                	groupListView.expandGroup(i);
                }
            }else{
            	groupListView.expandGroup(i);
            }

        }
        // The search button turns red while there is text and grey when the field is empty.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    searchButton.setTextColor(Color.parseColor("#E04B49"));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
                }else{
                    searchButton.setTextColor(Color.parseColor("#BEBEBE"));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_myproduct_view);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                    searchButton.setTextColor(Color.parseColor("#E04B49"));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
                }else{
                    // Emptying the field restores the full lists in place and notifies the current
                    // adapter, which shares those same lists even after a search replaced it. All
                    // groups are then expanded, regardless of saved states.
                    groupListView.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                    siteGroups.clear();
                    siteGroups.addAll(allSiteGroups);
                    siteProducts.clear();
                    siteProducts.putAll(allSiteProducts);
                    siteAdapter.notifyDataSetChanged();
                    for (int i = 0; i < siteGroups.size(); i++) {
                        groupListView.expandGroup(i);
                    }
                    searchButton.setTextColor(Color.parseColor("#BEBEBE"));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_myproduct_view);
                }
            }
        });
        // Filters with a case-sensitive substring match on product names only. Groups keep the
        // order of allSiteGroups, and products keep their sorted order within each group. An empty
        // query does nothing.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search = searchEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(search)){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                    // Clears the shared lists in place before refilling them, so the adapter still
                    // attached sees the filtered content as well.
                    siteProducts.clear();
                    siteGroups.clear();
                    for (int i = 0; i < allSiteGroups.size(); i++) {
                        SiteGroup siteGroup = allSiteGroups.get(i);
                        List<Product> products = allSiteProducts.get(siteGroup.getId());
                        // A product list is always present for each group id here, because
                        // parseSiteList adds a group and its product list from the same entry.
                        for (int j = 0; j < products.size(); j++) {
                            if(products.get(j).getName().indexOf(search)!=-1){
                                SiteGroup group = new SiteGroup();
                                group.setId(siteGroup.getId());
                                group.setName(siteGroup.getName());
                                // A fresh SiteGroup is built for each match, so de-duplication
                                // depends on how SiteGroup.equals compares groups. With matches
                                // "apple" and "applesauce" in site 3, one group "3" is added,
                                // holding both products.
                                if(!siteGroups.contains(group)){
                                	siteGroups.add(group);
                                }
                                if(siteProducts.containsKey(siteGroup.getId())){
                                    siteProducts.get(siteGroup.getId()).add(products.get(j));
                                }else{
                                	List<Product> list = new ArrayList<Product>();
                                    list.add(products.get(j));
                                    siteProducts.put(siteGroup.getId(), list);
                                }
                            }
                        }
                    }
                    // No match hides the list and shows the error view inside the popup, with type
                    // 1 passed to showErrorLayout. Otherwise a new adapter is set and every
                    // matching group is expanded.
                    if(siteProducts.size()==0){
                    	groupListView.setVisibility(View.GONE);
                    	contentView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    	showErrorLayout(contentView.findViewById(R.id.errorContainer), null, 1);
                    }else{
                    	groupListView.setVisibility(View.VISIBLE);
                    	contentView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        siteAdapter = new SiteExpandableAdapter2(PriceActivity.this, siteGroups, siteProducts, productNameView, menuPopup, PriceActivity.this);
                        groupListView.setAdapter(siteAdapter);
                        for (int i=0;i<siteGroups.size();i++){
                        	groupListView.expandGroup(i);
                        }
                    }
                }

            }
        });

        // Enter on key-up runs the same filtering as the search button. An empty query is consumed
        // without filtering, and all other keys return false so typing proceeds normally.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        String search = searchEdit.getText().toString().trim();
                        if(TextUtils.isEmpty(search)){
                            return true;
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                        siteProducts.clear();
                        siteGroups.clear();
                        for (int i = 0; i < allSiteGroups.size(); i++) {
                            SiteGroup siteGroup = allSiteGroups.get(i);
                            List<Product> products = allSiteProducts.get(siteGroup.getId());
                            for (int j = 0; j < products.size(); j++) {
                                if(products.get(j).getName().indexOf(search)!=-1){
                                    SiteGroup group = new SiteGroup();
                                    group.setId(siteGroup.getId());
                                    group.setName(siteGroup.getName());
                                    if(!siteGroups.contains(group)){
                                    	siteGroups.add(group);
                                    }
                                    if(siteProducts.containsKey(siteGroup.getId())){
                                        siteProducts.get(siteGroup.getId()).add(products.get(j));
                                    }else{
                                    	List list = new ArrayList<Product>();
                                        list.add(products.get(j));
                                        siteProducts.put(siteGroup.getId(), list);
                                    }
                                }
                            }
                        }
                        if(siteProducts.size()==0){
                        	groupListView.setVisibility(View.GONE);
                        	contentView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        	showErrorLayout(contentView.findViewById(R.id.errorContainer), null, 1);
                        }else{
                        	groupListView.setVisibility(View.VISIBLE);
                        	contentView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                            siteAdapter = new SiteExpandableAdapter2(PriceActivity.this, siteGroups, siteProducts, productNameView, menuPopup, PriceActivity.this);
                            groupListView.setAdapter(siteAdapter);
                            for (int i=0;i<siteGroups.size();i++){
                            	groupListView.expandGroup(i);
                            }

                        }
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
    }

    // 检查用户有无订阅权限，是否登录判断
    public void checkUserPermission() {
        // JSON failures are swallowed, leaving permissionObj or infoJson null. Those nulls then
        // count as having no permission for a logged-in user.
        try {
            JSONObject permissionObj = null;
            JSONArray infoJson = null;
            String userId = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            String permissionStr = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
            try{
            	permissionObj = new JSONObject(permissionStr);
            }catch(Exception e){}
            try{
            	infoJson = permissionObj.getJSONArray("info");
            }catch(Exception e){}
            // With no stored user id the overlay stays hidden, so a logged-out user sees the page
            // without the subscription prompt.
            if ("".equalsIgnoreCase(userId)) {
            	findViewById(R.id.noNewsPermissionLayout).setVisibility(View.GONE);
            } else {
                if (permissionStr == null
                        || permissionStr.equalsIgnoreCase("")
                        || infoJson == null
                        || infoJson.length() == 0
                        ) {
                    // 无数据
                    findViewById(R.id.noNewsPermissionLayout).setVisibility(View.VISIBLE);
                    // Marking the overlay clickable makes it absorb touches, so views beneath it
                    // cannot be used while it is shown.
                    findViewById(R.id.noNewsPermissionLayout).setClickable(true);
                    // This is the activity layout's phone view, separate from the one inside the
                    // popup, so both need their own text and dial handler.
                    TextView telephoneTV = (TextView) findViewById(R.id.telephoneTV);
                    if ("服务热线".equals(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))) {
                        telephoneTV.setText(Html.fromHtml(serviceHotlineHtml));
                    } else {
                        telephoneTV.setText(Html.fromHtml("客户经理:<font color='#0058d3'><u>"
                                + PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")
                                + "</u></font><font color='#0058d3'>("
                                + PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")
                                + ")</font>"));
                    }
                    telephoneTV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:"
                                            + PrefsUtil.getString(PriceActivity.this, 
                                            		"USER_PRIVATE_DATA", 
                                            		"PREF_CONTACT_TEL_KEY", 
                                            		"")));
                            startActivity(intent);
                        }
                    });
                    // 没有订阅权限，点击开通，跳转到订阅界面
                    findViewById(R.id.openPermissonTv).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	startActivity(new Intent(PriceActivity.this,
                                            ProductSubscribeActivity.class));
                                    overridePendingTransition(R.anim.stay_screen,
                                            R.anim.out_to_right);
                                    // Opening the subscription screen finishes this one, so the
                                    // permission check runs again when the user returns here
                                    // later.
                                    finish();
                                }
                            });
                } else {
                    // 有权限
                    findViewById(R.id.noNewsPermissionLayout).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the page back button and the overlay's back button finish the activity.
            case R.id.backImage: {
                finish();
                break;
            }
            case R.id.backPermissionImage: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    public void setProductName(String productName) {
        productNameView.setText(productName);
    }

    // 强制下线
    public void onEvent(ForceLogoutEvent forceEvent) {
        if (this != null) {
        	clearUserCache(this);
            EventBus.getDefault().post(new LogoutEvent());
            InitApp.showConfirmDialogWithNegative(this, forceEvent.getMessage(), "重新登录", "取消",
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InitApp.dismissDialog();
                            clearUserCache(PriceActivity.this);
                            startActivity(new Intent(PriceActivity.this, LoginActivity.class));
                            overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InitApp.dismissDialog();
                            clearUserCache(PriceActivity.this);
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registration in onCreate, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
    }



    /**
     * Offline, only a toast is shown. Otherwise a signed GET is queued. A code of "0" does
     * nothing, codes 1011 and 1012 clear the session, post LogoutEvent and offer login, and any
     * other code or a network error is ignored.
     */
    public void checkToken() {
        if (!NetworkUtil.isConnected(this)) {
            ToastUtil.show(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
        } else {
        	HashMap<String, String> params = new HashMap<String, String>();
			params.put("product_type", "8");
			params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
			params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
			String url = InitApp.buildSignedUrl("https://mapi.pricedata.example/integral/checktoken?", params, false);
            com.android.volley.toolbox.StringRequest jsonObjectRequest = new com.android.volley.toolbox.StringRequest(
                    Request.Method.GET,
                    url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if(!"0".equalsIgnoreCase(jsonObj.getString("code"))){
                        	if("1011".equalsIgnoreCase(jsonObj.getString("code"))
                        	||"1012".equalsIgnoreCase(jsonObj.getString("code"))){
                        		// The session is cleared before the dialog opens, so neither
                        		// dialog button needs to clear it again.
                        		clearUserCache(PriceActivity.this);
                                EventBus.getDefault().post(new LogoutEvent());
                                InitApp.showConfirmDialogWithNegative(PriceActivity.this, jsonObj.optString("msg"), "重新登录", "取消",
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();
                                                PriceActivity.this.startActivity(new Intent(PriceActivity.this, LoginActivity.class));
                                                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                            }
                                        },
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();
                                            }
                                        });
                        	}
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                }
            });
            InitApp app = (InitApp) getApplication();
            app.addDefaultRequest(jsonObjectRequest);
        }
    }

    /**
     * 请求用户订阅的有权限的产地
     * user_id、access_token、product_type、cmd
     */
    private void requestUserPower() {
        if(this!=null){
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                    "https://mapi.pricedata.example/agri/5.0/userpower",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                if (jsonObj.has("code")) {
                                    if ("0".equalsIgnoreCase(jsonObj.getString("code"))) {
                                        // The response is parsed in place, so the adapter attached
                                        // at that moment updates on notify. The raw response is
                                        // cached for the next start, and saved expansion states
                                        // are reapplied because parsing may have changed the group
                                        // positions.
                                        parseSiteList(response);
                                        siteAdapter.notifyDataSetChanged();
                                        PrefsUtil.putString(PriceActivity.this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", response);
                                        NewsDbHelper handler=new NewsDbHelper(PriceActivity.this);
                                        HashMap<String, SiteGroup> map= handler.getGroupStates();
                                        int gCount = siteGroups.size();
                                        for (int i=0;i<gCount;i++){
                                            if(map.containsKey(siteGroups.get(i).getId())){
                                                if(map.get(siteGroups.get(i).getId()).getExpandState()==1){
                                                    groupListView.collapseGroup(i);
                                                }else{
                                                    groupListView.expandGroup(i);
                                                }
                                            }else{
                                                groupListView.expandGroup(i);
                                            }
                                        }
                                    } else if ("1011".equalsIgnoreCase(jsonObj.getString("code"))||"1012".equalsIgnoreCase(jsonObj.getString("code"))) {
                                        InitApp.showConfirmDialogWithNegative(PriceActivity.this, jsonObj.getString("msg"), "重新登录", "取消",
                                                new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(PriceActivity.this);
                                                        startActivity(new Intent(PriceActivity.this, LoginActivity.class));
                                                        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                                    }
                                                },
                                                new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        InitApp.dismissDialog();
                                                        clearUserCache(PriceActivity.this);
                                                    }
                                                });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("user_id", PrefsUtil.getString(PriceActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("access_token", PrefsUtil.getString(PriceActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    params.put("product_type", "8");
                    params.put("cmd", "2");
                    InitApp app = (InitApp) getApplication();
                    params.put("sign", app.signParams(params));
                    return params;
                }
            };
            InitApp app = (InitApp) getApplication();
            app.addDefaultRequest(request);
        }
    }

    // 订阅了 构建数据最初
    private void parseSiteList(String response) {
        try {
            siteGroups.clear();
            siteProducts.clear();
            String userId = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");

            JSONObject permissionObj = new JSONObject(response);
            JSONArray infoJson = permissionObj.getJSONArray("info");
            // Requires a logged-in user and a non-empty info array; otherwise the else branch
            // empties the full copies and returns.
            if (!"".equalsIgnoreCase(userId) && response != null && !response.equalsIgnoreCase("") && infoJson.length() != 0) {
                PinyinHelper pinyinHelper = PinyinHelper.getInstance();
                for (int i = 0; i < infoJson.length(); i++) {
                    JSONObject jsonObj = infoJson.getJSONObject(i);
                    Product product = new Product();
                    product.setSiteId(jsonObj.getInt("site_id") + "");
                    product.setClassId(jsonObj.getInt("class_id") + "");
                    product.setName(jsonObj.getString("class_name"));
                    product.setPinyin(jsonObj.optString("pinyin"));
                    product.setSiteName(jsonObj.getString("site_name"));
                    // Each entry adds one product to its site's list. The list is created the
                    // first time a site id appears, so entries of one site may come in any order.
                    List<Product> childList = siteProducts.get(jsonObj.getInt("site_id") + "");
                    if (childList == null) {
                        childList = new ArrayList<Product>();
                        siteProducts.put(jsonObj
                                .getInt("site_id") + "", childList);
                    }
                    childList.add(product);
                    
                    SiteGroup site = new SiteGroup();
                    // 当前的产地有没有在集合中存储,没有则存储
                    site.setId(jsonObj.getInt("site_id") + "");
                    site.setName(jsonObj.getString("site_name"));
                    if (!siteGroups.contains(site)) {
                        // Only a site's first entry computes a first letter: the first pinyin
                        // character, uppercased and kept only if it is A to Z. For example, pinyin
                        // "shandong" gives "S", while a leading digit leaves the letter unset.
                        String fullPinyin = pinyinHelper.toPinyin(site.getName());
                        String pinyin = fullPinyin.substring(0, 1).toUpperCase();
                        if (pinyin.matches("[A-Z]")) {
                            site.setFirstLetter(pinyin.toUpperCase());
                        }
                        siteGroups.add(site);
                    }
                }
                // Sorts each product list by Product's natural ordering. An exception earlier in
                // the loop skips this, yet the partially filled lists are still group-sorted and
                // copied below.
                Iterator<String> iterator = siteProducts.keySet().iterator();
                while (iterator.hasNext()) {
                	String childKey = iterator.next();
                    Collections.sort(siteProducts.get(childKey));
                }
            } else {
                // Returning here skips sorting and the copy, so the all* lists are cleared here to
                // match the visible lists, which are already cleared.
                allSiteProducts.clear();
                allSiteGroups.clear();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Group order comes from GroupComparator. The copies are made only after both sorts, so
        // restoring from the full lists keeps the sorted order.
        GroupComparator comparator = new GroupComparator();
        Collections.sort(siteGroups, comparator);
        allSiteProducts.clear();
        allSiteProducts.putAll(siteProducts);
        allSiteGroups.clear();
        allSiteGroups.addAll(siteGroups);
    }

    @Override
    public void onChildSelected(Product product) {
        // Called by the adapter on a child tap. The choice is stored in USER_SELECTED_PRODUCT
        // preferences, which initMenuPopup reads as the default on the next start, and then its
        // page is loaded.
        if (product != null && this != null) {
        	currentProduct = product;
            productNameView.setText(currentProduct.getName());
            PrefsUtil.putString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME", currentProduct.getName());
            PrefsUtil.putString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID", currentProduct.getClassId());
            PrefsUtil.putString(this, "USER_SELECTED_PRODUCT", "USER_PRODUCT_SITEID", currentProduct.getSiteId());
            loadPage(currentProduct.getClassId());
        }
    }
    
    /**
     * Only sets the field and title without loading a page, so callers must load the page
     * separately when it is needed.
     */
    public void showProduct(Product product){
    	if(product != null && this!=null){
    		currentProduct = product;
    		productNameView.setText(currentProduct.getName());
    	}
    }

}
