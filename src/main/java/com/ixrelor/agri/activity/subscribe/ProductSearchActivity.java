/*
 * Searches subscription products by keyword and shows the hits in two grids, a "news" one and a
 * "business" one, from which a logged-in user can add products to the cart. A keyword from the
 * Enter key, the search button, the retry layout or onResume goes to searchProducts. Its reply
 * fills newsItems and businessItems, and the reply handler's finally block picks the panel to show
 * and calls showProductGrid. Tapping an unchecked item runs flyCartTip, marks the item checked and
 * posts addProductToCart, whose success updates that item's status in the shared list and rebuilds
 * its grid. The cart count in each reply drives cartPopup, and refreshCartIcon restyles the bottom
 * bar to match.
 */
package com.ixrelor.agri.activity.subscribe;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.news.OrderNewsActivity;
import com.ixrelor.agri.event.LoginEvent;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.db.DialogUtil;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.model.ProductItem;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.MyNewGridLayout;
import com.ixrelor.agri.view.ShoppingCatPopupView;
import com.meltalia.news.payproject.agri.event.UnpaidOrderEvent;
import com.meltalia.news.payproject.agri.event.FinishEvent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;

/**
 * Registered with EventBus in onCreate and unregistered in onDestroy; the onEvent methods near the
 * end are its subscribers, and each one closes the screen.
 */
public class ProductSearchActivity extends BaseActivity implements OnClickListener {

    /**
     * A new dialog is created on each searchProducts call. Whichever callback dismisses it sets
     * the field to null, so the null checks in the other callbacks skip a second dismiss.
     */
    private ProgressDialog progressDialog;
    private ClearEditText searchEdit;
    /**
     * On this screen the popup's shown state is the only record of whether the last reply reported
     * items in the cart; refreshCartIcon and the bottom-bar click both read it.
     */
    private ShoppingCatPopupView cartPopup;
    private ImageView cartIconView;
    private RelativeLayout contentLayout, orderLayout;
    private TextView searchButton;

    private MyNewGridLayout newsGrid, businessGrid;
    /**
     * Filled only when searchProducts gets reply code 0. addProductToCart changes statuses in
     * these lists in place, so a redrawn grid keeps those changes until the next successful search
     * clears the lists.
     */
    private List<ProductItem> newsItems = new ArrayList<ProductItem>();
    private List<ProductItem> businessItems = new ArrayList<ProductItem>();

    /**
     * Sizes in dp, converted with DensityUtil.dip2px when the grid is laid out. With these values
     * childWidth takes away dip2px(15*3 + 30*2 + 0*4) = dip2px(105) before halving.
     */
    private int iconSize = 15, itemPadding = 0, checkSize = 30;

    /**
     * Both come from intent extras and stay empty when absent. A non-empty classId adds
     * search_class_id to the search and makes onResume search even with an empty box; className
     * pre-fills the box.
     */
    private String classId = "", className = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        try {
            // Registration and the extras reads share one try, so any exception here is swallowed
            // and classId and className keep their empty defaults.
            EventBus.getDefault().register(this);
            if (getIntent().hasExtra("classId")) {
                classId = getIntent().getExtras().getString("classId");
            }
            if (getIntent().hasExtra("className")) {
                className = getIntent().getExtras().getString("className");
            }
        } catch (Exception e) {
        }

        // Must run after the extras are read, because initViews copies className into the search
        // box.
        initViews();
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        // Returned to BaseActivity as this screen's page name.
        return "产品服务-搜索";
    }


    private void initViews() {

        newsGrid = (MyNewGridLayout) findViewById(R.id.newsGrid);
        businessGrid = (MyNewGridLayout) findViewById(R.id.businessGrid);
        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
        titleBar.setBtnOnClickListener(-1, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The empty listener makes this overlay clickable, so taps on it are consumed while
        // flyCartTip keeps it visible during the animation.
        findViewById(R.id.transparentV).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The popup is anchored to the same orderRL view that flyCartTip uses as the target of its
        // animation.
        cartPopup = new ShoppingCatPopupView(ProductSearchActivity.this, findViewById(R.id.orderRL));
        cartIconView = (ImageView) findViewById(R.id.shoppingCatIV);
        contentLayout = (RelativeLayout) findViewById(R.id.LL);
        orderLayout = (RelativeLayout) findViewById(R.id.orderRL);
        searchButton = (TextView) findViewById(R.id.searchB);
        searchButton.setOnClickListener(this);
        searchEdit = (ClearEditText) findViewById(R.id.searchE);
        if (!TextUtils.isEmpty(className)) {
            // This text is set before the TextWatcher below is attached, so it does not fire
            // afterTextChanged; onResume then searches with it.
            searchEdit.setText(className);
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box returns to the starting panel and hides the no-data, result and
                // error views. No request is sent, and the lists keep the old results.
                if (s.length() <= 0) {
                    findViewById(R.id.showRL).setVisibility(View.VISIBLE);
                    findViewById(R.id.noDataRL).setVisibility(View.GONE);
                    findViewById(R.id.dataSV).setVisibility(View.GONE);
                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                }
            }
        });
        searchEdit.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    // Only the release of Enter starts a search, so the press and release of one
                    // keystroke send one request. Returning true consumes that key; returning
                    // false for other keys lets normal typing go through.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        String keyword = searchEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(keyword)) {
                            Toast.makeText(ProductSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        hiddenSoftInput(searchEdit);
                        searchProducts(keyword);
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                }
                return false;
            }
        });
        findViewById(R.id.bottomRL).setOnClickListener(this);
    }

    /**
     * 搜索结果
     */
    private void searchProducts(final String keyword) {
        // Stays empty if building the URL below throws, because that exception is swallowed and
        // the request is still queued.
        String url = "";
        // When offline no request is sent. The error layout is shown with mode 3 and a retry
        // listener.
        if (!NetworkUtil.isNetworkAvailable(ProductSearchActivity.this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry reads the box again rather than reusing the keyword from
                            // the failed call, so text edited since then is what gets searched.
                            String keyword = searchEdit.getText().toString().trim();
                            if (TextUtils.isEmpty(keyword)) {
                                Toast.makeText(ProductSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            hiddenSoftInput(searchEdit);
                            searchProducts(keyword);
                        }
                    }, 3);
        } else {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            // Back can cancel the dialog, but a touch outside it cannot.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                // Users with no stored id are sent as user_id "0".
                if (TextUtils.isEmpty(PrefsUtil.getString(ProductSearchActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
                    map.put("user_id", "0");
                } else {
                    map.put("user_id", PrefsUtil.getString(ProductSearchActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                }
                map.put("product_type", "8");
                map.put("keyword", keyword);
                if (!TextUtils.isEmpty(classId)) {
                    map.put("search_class_id", classId);
                }
                map.put("version", InitApp.APP_VERSION);
                // Order matters: signParams sees the keyword unencoded, and only afterwards are
                // sign and keyword replaced by their UTF-8 URL-encoded forms for the query string.
                // For example a keyword "a b" is signed as "a b" and sent as "a+b".
                String sign = ((InitApp) getApplication()).signParams(map);
                try {
                    // If encoding throws, the catch leaves the raw sign and keyword in the map.
                    map.put("sign", URLEncoder.encode(sign, "utf-8"));
                    map.put("keyword", URLEncoder.encode(keyword, "utf-8"));
                } catch (Exception e) {
                }

                // False here, while searchProductsGuest and enterShoppingCart pass true to
                // buildSignedUrl.
                Boolean isrefreshurl = false;
                InitApp application = (InitApp) getApplication();
                url = application.buildSignedUrl("https://api.example/agri/5.0/search_subscribe_pro_list?", map, isrefreshurl);
                LogUtil.e("prodcutSearchUrl", url);
            } catch (Exception e1) {
            }
            com.android.volley.toolbox.StringRequest s = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            LogUtil.e("prodcutSearchResponse", arg0);
                            // Set only in the unknown-code branch. It tells the finally block to
                            // leave the error layout in place instead of redrawing results.
                            boolean errorShown = false;
                            try {
                                // Dismissed before any parsing, so a malformed reply cannot leave
                                // the dialog on screen.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                JSONObject json = new JSONObject(arg0);
                                // A reply without a "code" key runs no branch, and the finally
                                // block redraws whatever the lists already hold.
                                if (json.has("code")) {
                                    if ("0".equalsIgnoreCase(json.getString("code"))) {
                                        // The lists are cleared only on code "0", so repeated
                                        // searches do not pile up. On 1011 or 1012 the finally
                                        // block redraws whatever the previous search left.
                                        newsItems.clear();
                                        businessItems.clear();
                                        // getInt throws if cart_pdu_num is missing. The lists have
                                        // already been cleared at that point, so the catch runs
                                        // and the finally block shows the no-data panel.
                                        int cartProductNum = json.getInt("cart_pdu_num");
                                        if (cartProductNum > 0) {
                                            // A positive count is shown as the badge text; zero or
                                            // less hides the popup if it is showing.
                                            cartPopup.setText("" + cartProductNum);
                                            cartPopup.show();
                                        } else {
                                            if (cartPopup.isShown()) {
                                                cartPopup.hide();
                                            }
                                        }
                                        refreshCartIcon();
                                        // Each array holds groups, and each group has its own
                                        // "products" array. The loops flatten the groups into one
                                        // list per section and keep their order, so groups of 2
                                        // and 3 products give 5 items.
                                        JSONArray newsProducts = json.getJSONArray("zx_info");
                                        JSONArray businessProducts = json.getJSONArray("sx_info");
                                        JSONArray productArray = null;
                                        JSONObject product = null;
                                        for (int i = 0; i < newsProducts.length(); i++) {
                                            productArray = newsProducts.getJSONObject(i).getJSONArray("products");
                                            for (int j = 0; j < productArray.length(); j++) {
                                                // A missing or mistyped field in any product throws
                                                // partway through. Items parsed before it stay in
                                                // the lists, and the finally block shows them.
                                                product = (JSONObject) productArray.get(j);
                                                ProductItem item = new ProductItem();
                                                item.setClassId(product.getInt("class_id"));
                                                item.setClassStatus(product.getInt("class_status"));
                                                item.setPid(product.getInt("pid"));
                                                item.setPname(product.getString("pname"));
                                                item.setSiteId(product.getInt("site_id"));
                                                newsItems.add(item);
                                            }
                                        }
                                        for (int i = 0; i < businessProducts.length(); i++) {
                                            productArray = businessProducts.getJSONObject(i).getJSONArray("products");
                                            for (int j = 0; j < productArray.length(); j++) {
                                                product = (JSONObject) productArray.get(j);
                                                ProductItem item = new ProductItem();
                                                item.setClassId(product.getInt("class_id"));
                                                item.setClassStatus(product.getInt("class_status"));
                                                item.setPid(product.getInt("pid"));
                                                item.setPname(product.getString("pname"));
                                                item.setSiteId(product.getInt("site_id"));
                                                businessItems.add(item);
                                            }
                                        }
                                    } else if ("1011".equalsIgnoreCase(json.getString("code")) || "1012".equalsIgnoreCase(json.getString("code"))) {
                                        // For 1011 or 1012 both buttons clear the user cache and
                                        // close this screen; the second one also opens
                                        // LoginActivity first.
                                        InitApp.showStyledDialog(ProductSearchActivity.this, json.getString("msg"), "", "取消", "重新登录", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();
                                                clearUserCache(ProductSearchActivity.this);
                                                finish();
                                            }
                                        }, new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();
                                                clearUserCache(ProductSearchActivity.this);
                                                startActivity(new Intent(ProductSearchActivity.this, LoginActivity.class));
                                                finish();
                                            }
                                        }, null, false);
                                    } else {
                                        // Any other code shows the error layout in mode 0 with a
                                        // listener that does nothing.
                                        errorShown = true;
                                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                        showErrorLayout(findViewById(R.id.errorContainer),
                                                new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                }, 0);
                                    }
                                }
                            } catch (Exception e) {
                                // Covers an exception thrown before the dismiss at the top. Once
                                // the dialog is null this does nothing.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                e.printStackTrace();
                            } finally {
                                // This runs after success, after any other code and after a parse
                                // failure. An error layout shown above is left as it is. Otherwise
                                // both lists empty means the no-data panel, and else only the
                                // non-empty sections are shown.
                                if (errorShown) {
                                } else if (newsItems.size() == 0 && businessItems.size() == 0) {
                                    findViewById(R.id.showRL).setVisibility(View.VISIBLE);
                                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                    findViewById(R.id.noDataRL).setVisibility(View.VISIBLE);
                                    findViewById(R.id.dataSV).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.showRL).setVisibility(View.VISIBLE);
                                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                    findViewById(R.id.noDataRL).setVisibility(View.GONE);
                                    findViewById(R.id.dataSV).setVisibility(View.VISIBLE);
                                    // Each section is shown only when it has items, so a search
                                    // that only finds business products hides the news block.
                                    if (newsItems.size() == 0) {
                                        findViewById(R.id.newsLL).setVisibility(View.GONE);
                                    } else {
                                        findViewById(R.id.newsLL).setVisibility(View.VISIBLE);
                                        showProductGrid(newsItems, newsGrid, "news");
                                    }
                                    if (businessItems.size() == 0) {
                                        findViewById(R.id.businessLL).setVisibility(View.GONE);
                                    } else {
                                        findViewById(R.id.businessLL).setVisibility(View.VISIBLE);
                                        showProductGrid(businessItems, businessGrid, "business");
                                    }
                                }
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError arg0) {
                            // A failed request only removes the dialog; the panels and lists stay
                            // as the previous search left them.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
            );
            ((InitApp) getApplication()).addDefaultRequest(s);
        }
    }

    /**
     * 搜索结果（只刷新购物车数量）
     */
    private void searchProductsGuest(final String keyword) {
        // A lighter form of searchProducts: no progress dialog, no search_class_id, no signParams
        // call, and the flag passed as true. Only the cart count is read from the reply, so the
        // lists and panels are not touched.
        String url = "";
        if (!NetworkUtil.isNetworkAvailable(ProductSearchActivity.this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String keyword = searchEdit.getText().toString().trim();
                            if (TextUtils.isEmpty(keyword)) {
                                Toast.makeText(ProductSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            hiddenSoftInput(searchEdit);
                            // The retry runs the full searchProducts, and it needs non-empty text
                            // in the box.
                            searchProducts(keyword);
                        }
                    }, 3);
        } else {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                if (TextUtils.isEmpty(PrefsUtil.getString(ProductSearchActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
                    map.put("user_id", "0");
                } else {
                    map.put("user_id", PrefsUtil.getString(ProductSearchActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                }
                map.put("version", InitApp.APP_VERSION);
                map.put("product_type", "8");
                // The keyword is encoded as it goes into the map, since nothing is signed here
                // before the URL is built.
                map.put("keyword", URLEncoder.encode(keyword, "utf-8"));

                Boolean isrefreshurl = true;
                InitApp application = (InitApp) getApplication();
                url = application.buildSignedUrl("https://api.example/agri/5.0/search_subscribe_pro_list?", map, isrefreshurl);
                LogUtil.e("prodcutSearchUrl", url);
            } catch (Exception e1) {
            }
            com.android.volley.toolbox.StringRequest s = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            LogUtil.e("prodcutSearchResponse", arg0);
                            try {
                                JSONObject json = new JSONObject(arg0);
                                if (json.has("code")) {
                                    // Only code 0 is acted on; other codes and a missing "code"
                                    // key change nothing.
                                    if ("0".equalsIgnoreCase(json.getString("code"))) {
                                        int cartProductNum = json.getInt("cart_pdu_num");
                                        if (cartProductNum > 0) {
                                            cartPopup.setText("" + cartProductNum);
                                            cartPopup.show();
                                        } else {
                                            if (cartPopup.isShown()) {
                                                cartPopup.hide();
                                            }
                                        }
                                        refreshCartIcon();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        // A failed request is ignored, and the badge keeps its current state.
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError arg0) {
                        }
                    }
            );
            ((InitApp) getApplication()).addDefaultRequest(s);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                this.finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                break;
            case R.id.searchB:
                // The same empty-text check as the Enter key and the retry: a toast and no
                // request.
                String keyword = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(ProductSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    hiddenSoftInput(searchEdit);
                    searchProducts(keyword);
                }
                break;
            case R.id.bottomRL:
                // Logged-out users go to login. Logged-in users reach enterShoppingCart only while
                // the badge popup is shown, meaning the last reply reported a positive count;
                // otherwise the tap does nothing.
                if (!InitApp.instance.isLoggedIn()) {
                    startActivity(new Intent(ProductSearchActivity.this, LoginActivity.class));
                } else {
                    if (cartPopup.isShown()) {
                        enterShoppingCart();
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the grid from scratch. Each item becomes a RelativeLayout holding a check icon, a
     * name TextView and, for some statuses, a small badge. A name that fits within childWidth is
     * padded to exactly childWidth, so two cells share a row; a longer name takes a whole row.
     * flag is "news" for the news grid, and any other value gets the business styling and the
     * add-on-tap behaviour.
     */
    private void showProductGrid(List<ProductItem> productItems, MyNewGridLayout productGridLayout, String flag) {
        productGridLayout.removeAllViews();
        final int[] screenSize = ScreenUtil.getScreenSize(ProductSearchActivity.this);
        // Half of screenSize[1] after the icon, check and padding sizes are taken away. If
        // screenSize[1] is 1080 and dip2px(105) returns 315, childWidth is (1080 - 315) / 2 = 382
        // px.
        final int childWidth = (screenSize[1] - DensityUtil.dip2px(ProductSearchActivity.this, iconSize * 3 + checkSize * 2 + itemPadding * 4)) / 2;
        for (int i = 0; i < productItems.size(); i++) {
            // A fresh Product for each item, captured by the name's click listener and passed to
            // OrderNewsActivity as the "product" extra.
            final Product product = new Product();
            product.setClassId("" + productItems.get(i).getClassId());
            product.setSiteId("" + productItems.get(i).getSiteId());
            product.setPid("" + productItems.get(i).getPid());
            product.setProductName(productItems.get(i).getPname());
            product.setStatus(productItems.get(i).getClassStatus());
            // type keeps flag for the addProductToCart calls made from the listeners.
            final String type = flag;
            int status = productItems.get(i).getClassStatus();

            LayoutParams linkLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            final RelativeLayout tempView = new RelativeLayout(this);
            tempView.setLayoutParams(new MyNewGridLayout.NewGridLayoutParams(DensityUtil.dip2px(ProductSearchActivity.this, iconSize), DensityUtil.dip2px(ProductSearchActivity.this, iconSize)));
            tempView.setGravity(Gravity.CENTER_VERTICAL);

            final ImageView checkIcon = new ImageView(ProductSearchActivity.this);
            // The icon's view id is the product pid. The name view is placed RIGHT_OF this id, and
            // addProductToCart gets the pid back through getId().
            checkIcon.setId(productItems.get(i).getPid());
            // Height follows the grid's singleLineHeight, so each icon matches one text line of
            // the grid.
            LayoutParams layoutParams = new LayoutParams(DensityUtil.dip2px(ProductSearchActivity.this, checkSize), productGridLayout.singleLineHeight);
            layoutParams.setMargins(DensityUtil.dip2px(ProductSearchActivity.this, itemPadding), DensityUtil.dip2px(ProductSearchActivity.this, itemPadding),
                    DensityUtil.dip2px(ProductSearchActivity.this, itemPadding), DensityUtil.dip2px(ProductSearchActivity.this, itemPadding));
            checkIcon.setLayoutParams(layoutParams);
            checkIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Statuses 1, 3 and 5 start checked; every other status, 4 included, starts unchecked.
            // The tag string, not the image, is the state both click handlers test.
            if (status == 3 || status == 1 || status == 5) {
                checkIcon.setImageResource(R.drawable.ic_product_zhihui_l);
                checkIcon.setTag("checked");
            } else {
                checkIcon.setImageResource(R.drawable.ic_product_kexuan_l);
                checkIcon.setTag("uncheck");
            }

            final TextView nameView = new TextView(ProductSearchActivity.this);
            // Needs login, and only acts while the tag is "uncheck", so a checked item ignores
            // taps.
            checkIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!InitApp.instance.isLoggedIn()) {
                        startActivity(new Intent(ProductSearchActivity.this, LoginActivity.class));
                    } else {
                        if ("uncheck".equals(checkIcon.getTag())) {
                            flyCartTip(nameView);
                            // The icon is marked checked before the request returns, so a second
                            // tap cannot send the same product again. A 1062 reply, an unsuccessful
                            // add or a failed request puts it back to "uncheck".
                            checkIcon.setImageResource(R.drawable.ic_product_zhihui_l);
                            checkIcon.setTag("checked");
                            addProductToCart(checkIcon.getId(), type, product.getSiteId(), checkIcon);
                        }
                    }
                }
            });

            layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Uses the pid set as the icon's id just above, so the name sits to the right of the
            // icon.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, checkIcon.getId());

            // News names and business names differ only in text colour and background drawable.
            nameView.setTextSize(16);
            if ("news".equals(flag)) {
                nameView.setTextColor(Color.parseColor("#333333"));
                nameView.setBackgroundResource(R.drawable.ic_bg_product_uncheck_view);
            } else {
                nameView.setTextColor(Color.parseColor("#575757"));
                nameView.setBackgroundResource(R.drawable.ic_bg_product_bs_view);
            }
            nameView.setClickable(false);
            nameView.setLayoutParams(layoutParams);
            nameView.setGravity(Gravity.CENTER);
            nameView.setText(productItems.get(i).getPname());
            // A news name always opens OrderNewsActivity with its Product, whether or not the user
            // is logged in; a business name behaves like its check icon and adds the product to
            // the cart.
            nameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("news".equals(flag)) {
                        Intent newsIntent = new Intent(ProductSearchActivity.this, OrderNewsActivity.class);
                        newsIntent.putExtra("product", product);
                        startActivity(newsIntent);
                    } else {
                        if (!InitApp.instance.isLoggedIn()) {
                            startActivity(new Intent(ProductSearchActivity.this, LoginActivity.class));
                        } else {
                            if ("uncheck".equals(checkIcon.getTag())) {
                                flyCartTip(nameView);
                                checkIcon.setImageResource(R.drawable.ic_product_zhihui_l);
                                checkIcon.setTag("checked");
                                addProductToCart(checkIcon.getId(), type, product.getSiteId(), checkIcon);
                            }
                        }
                    }
                }
            });

            int width = 0;
            // UNSPECIFIED on both axes gives the text's natural width, which is compared with
            // childWidth below.
            nameView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            // width is the whole cell width, used later to right-align the badge. With the current
            // values it is dip2px(0) + childWidth + dip2px(30); if childWidth is 382 and
            // dip2px(30) returns 90, width is 472. itemPadding * 2 / 3 is integer division, so a
            // padding of 4 dp would give 2 dp.
            if (nameView.getMeasuredWidth() <= childWidth) {
                nameView.setWidth(childWidth);
                width = DensityUtil.dip2px(ProductSearchActivity.this, itemPadding * 2 / 3) + childWidth + DensityUtil.dip2px(ProductSearchActivity.this, itemPadding * 2 + checkSize);
            } else {
                // A name wider than one column takes a whole row. The check icon and padding are
                // taken off inside dip2px: with the current values 15*2 + 0*2 + 30 = 60, so the
                // name is screenSize[1] - dip2px(60). The cell width below is then 1080 - dip2px(30),
                // which is 990 px in the example.
                nameView.setWidth(screenSize[1] - DensityUtil.dip2px(ProductSearchActivity.this, iconSize * 2 + itemPadding * 2 + checkSize));
                width = screenSize[1] - DensityUtil.dip2px(ProductSearchActivity.this, iconSize * 2);
            }

            // Added in this order so that a badge added last is drawn above the icon and the name.
            tempView.addView(checkIcon);
            tempView.addView(nameView);

            linkLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Status 3 gets one badge, statuses 4 and 5 get another, and any other status gets
            // none. leftMargin = width minus the badge's measured width, which puts the badge's
            // right edge on the cell's right edge; with width 472 and a 60 px badge the margin is
            // 412.
            if (status == 3) {
                TextView statusView = new TextView(ProductSearchActivity.this);
                statusView.setLayoutParams(linkLayoutParams);
                statusView.setGravity(Gravity.CENTER);
                statusView.setTextSize(8);
                statusView.setTextColor(Color.parseColor("#ffffff"));
                statusView.setText("已购买");
                statusView.setBackgroundResource(R.drawable.ic_bg_product_status_pay_view);
                statusView.measure(
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                linkLayoutParams.leftMargin = width - statusView.getMeasuredWidth();
                tempView.addView(statusView);
            } else if (status == 4 || status == 5) {
                TextView statusView = new TextView(ProductSearchActivity.this);
                statusView.setLayoutParams(linkLayoutParams);
                statusView.setGravity(Gravity.CENTER);
                statusView.setTextSize(8);
                statusView.setTextColor(Color.parseColor("#ffffff"));
                statusView.setText("试用");
                statusView.setBackgroundResource(R.drawable.ic_bg_product_status_pay_view_shiyong);
                statusView.measure(
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                linkLayoutParams.leftMargin = width - statusView.getMeasuredWidth();
                tempView.addView(statusView);
            }

            // The finished cell goes into the grid only after all its children and its badge are
            // in place.
            productGridLayout.addView(tempView);
        }
    }

    /**
     * Copies the name's text into a floating TextView placed in contentLayout at the name's window
     * x, and at its window y less the name's height. The copy then moves toward orderLayout's
     * window position while shrinking to 0.4 scale and fading to 0.6 alpha over 500 ms. The
     * overlay transparentV is shown while it runs, and both end and cancel remove the copy and
     * hide the overlay.
     */
    private void flyCartTip(final TextView view) {
        int[] tempGps = new int[]{0, 0};
        orderLayout.getLocationInWindow(tempGps);
        final int[] clickGps = new int[]{0, 0};
        view.getLocationInWindow(clickGps);
        // -2 is the value of LayoutParams.WRAP_CONTENT for both dimensions.
        LayoutParams params = new LayoutParams(-2,
                -2);
        params.leftMargin = clickGps[0];
        params.topMargin = clickGps[1] - view.getHeight();
        final TextView tip = new TextView(this);
        tip.setLayoutParams(params);
        tip.setText(view.getText());
        tip.setVisibility(View.VISIBLE);
        tip.setTextColor(Color.parseColor("#E85349"));
        tip.setBackgroundResource(R.drawable.search_hot_word_bg);
        contentLayout.addView(tip);
        AnimatorSet animSet = new AnimatorSet();
        // The translation is the difference of the two window positions. With orderLayout at (900,
        // 1700) and the name at (100, 400), the copy moves by (800, 1300).
        animSet.playTogether(new Animator[]{
                ObjectAnimator.ofFloat(tip, "translationX", new float[]{(float) (tempGps[0] - clickGps[0])}),
                ObjectAnimator.ofFloat(tip, "translationY", new float[]{(float) (tempGps[1] - clickGps[1])}),
                ObjectAnimator.ofFloat(tip, "scaleX", new float[]{0.4f}),
                ObjectAnimator.ofFloat(tip, "scaleY", new float[]{0.4f}),
                ObjectAnimator.ofFloat(tip, "alpha", new float[]{0.6f})
        });
        animSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                findViewById(R.id.transparentV).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                findViewById(R.id.transparentV).setVisibility(View.GONE);
                contentLayout.removeView(tip);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                findViewById(R.id.transparentV).setVisibility(View.GONE);
                contentLayout.removeView(tip);
            }
        });
        animSet.setDuration(500).start();
    }

    /**
     * Switches the bottom bar's background, icon and text colour between the two looks according
     * to the popup's shown state; it is called after every update of the cart count.
     */
    public void refreshCartIcon() {
        if (cartPopup.isShown()) {
            findViewById(R.id.shoppingCatLL).setBackgroundResource(R.drawable.shopping_cat_btn_checked);
            ((ImageView) findViewById(R.id.shoppingCatIV)).setImageResource(R.drawable.ic_shopping_cat_checked);
            ((TextView) findViewById(R.id.shoppingCatB)).setTextColor(Color.parseColor("#ffffff"));
        } else {
            findViewById(R.id.shoppingCatLL).setBackgroundResource(R.drawable.shopping_cat_btn_uncheck);
            ((ImageView) findViewById(R.id.shoppingCatIV)).setImageResource(R.drawable.ic_shopping_cat_uncheck);
            ((TextView) findViewById(R.id.shoppingCatB)).setTextColor(Color.parseColor("#c7c7c7"));
        }
    }

    /**
     * Posts one product to the cart; the caller has already marked checkIcon checked. On success
     * the count is refreshed and the first list entry with this pid moves from status 4 to 5, or
     * from any other status to 1, and its grid is rebuilt. success other than "true", code 1062
     * and a failed request set the icon back to "uncheck". The other codes leave it checked.
     */
    public void addProductToCart(final int productId, final String flag, final String siteId, final ImageView checkIcon) {
        com.android.volley.toolbox.StringRequest s = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://api.example/agri/5.0/cart/add_product",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        LogUtil.e("addProductResponse", arg0);
                        try {
                            JSONObject json = new JSONObject(arg0);
                            if (json.has("code")) {
                                if ("0".equalsIgnoreCase(json.getString("code"))) {
                                    JSONObject info = json.getJSONObject("info");
                                    // getString also returns "true" for a JSON boolean true, so
                                    // both forms count as success.
                                    if ("true".equals(info.getString("success"))) {
                                        int cartProductNum = info.getInt("product_num");
                                        if (cartProductNum > 0) {
                                            cartPopup.setText("" + cartProductNum);
                                            cartPopup.show();
                                        } else {
                                            if (cartPopup.isShown()) {
                                                cartPopup.hide();
                                            }
                                        }
                                        refreshCartIcon();
                                        if ("news".equals(flag)) {
                                            ProductItem temp = null;
                                            for (int i = 0; i < newsItems.size(); i++) {
                                                temp = newsItems.get(i);
                                                if (productId == temp.getPid()) {
                                                    // Both new statuses are among those showProductGrid
                                                    // draws as checked: 4 becomes 5 and keeps its badge,
                                                    // while, for example, 0 becomes 1 with no badge.
                                                    if (temp.getClassStatus() == 4) {
                                                        temp.setClassStatus(5);
                                                    } else {
                                                        temp.setClassStatus(1);
                                                    }
                                                    newsItems.set(i, temp);
                                                    break;
                                                }
                                            }
                                            // The rebuilt grid takes each checked state from the
                                            // item statuses, not from the old icon tags.
                                            showProductGrid(newsItems, newsGrid, flag);
                                        } else {
                                            ProductItem temp = null;
                                            for (int i = 0; i < businessItems.size(); i++) {
                                                temp = businessItems.get(i);
                                                if (productId == temp.getPid()) {
                                                    if (temp.getClassStatus() == 4) {
                                                        temp.setClassStatus(5);
                                                    } else {
                                                        temp.setClassStatus(1);
                                                    }
                                                    businessItems.set(i, temp);
                                                    break;
                                                }
                                            }
                                            showProductGrid(businessItems, businessGrid, flag);
                                        }
                                    } else {
                                        checkIcon.setImageResource(R.drawable.ic_product_kexuan_l);
                                        checkIcon.setTag("uncheck");
                                    }
                                } else if ("1011".equalsIgnoreCase(json.getString("code")) || "1012".equalsIgnoreCase(json.getString("code"))) {
                                    // Unlike the same codes in searchProducts, neither button
                                    // closes this screen; both clear the user cache, and the
                                    // second also opens LoginActivity.
                                    InitApp.showStyledDialog(ProductSearchActivity.this, json.getString("msg"), "", "取消", "重新登录", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InitApp.dismissDialog();
                                            clearUserCache(ProductSearchActivity.this);
                                        }
                                    }, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InitApp.dismissDialog();
                                            clearUserCache(ProductSearchActivity.this);
                                            startActivity(new Intent(ProductSearchActivity.this, LoginActivity.class));
                                        }
                                    }, null, false);
                                } else if ("1062".equalsIgnoreCase(json.getString("code"))) {
                                    checkIcon.setImageResource(R.drawable.ic_product_kexuan_l);
                                    checkIcon.setTag("uncheck");
                                    // The second button dials the reply's "tel" value; if that key
                                    // is missing the JSONException is printed and no call is made.
                                    InitApp.showStyledDialog(ProductSearchActivity.this, json.getString("msg"), "", "不,谢谢", "拨打电话", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InitApp.dismissDialog();
                                        }
                                    }, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InitApp.dismissDialog();
                                            try {
                                                call("tel:" + json.getString("tel"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, null, false);
                                } else if ("1071".equalsIgnoreCase(json.getString("code"))) {
                                    // Code 1071 hands off to bindPhone, and the icon stays
                                    // checked.
                                    bindPhone(ProductSearchActivity.this);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError arg0) {
                        // Any request failure reverts the optimistic check so the item can be
                        // tapped again.
                        checkIcon.setImageResource(R.drawable.ic_product_kexuan_l);
                        checkIcon.setTag("uncheck");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body. The base map plus pid and
                // site_id is signed, then sign is added unencoded, because Volley URL-encodes the
                // form body itself.
                HashMap<String, String> map = getNetworkRequestHashMap();
                map.put("pid", "" + productId);
                map.put("site_id", siteId);
                String sign = ((InitApp) getApplication()).signParams(map);
                map.put("sign", sign);
                return map;
            }
        };
        ((InitApp) getApplication()).addDefaultRequest(s);
    }

    /**
     * Runs on first show and each time the screen returns. An empty box with a classId runs the
     * full search with an empty keyword; an empty box without one only refreshes the cart count;
     * otherwise the untrimmed box text is searched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            if (!TextUtils.isEmpty(classId)) {
                searchProducts("");
            } else {
                searchProductsGuest(searchEdit.getText().toString());
            }
        } else {
            searchProducts(searchEdit.getText().toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(ProductSearchActivity.this);
    }

    /**
     * EventBus of this package calls public methods named onEvent according to the event type;
     * each of these subscribers just finishes the screen.
     */
    public void onEvent(FinishEvent event) {
        finish();
    }

    public void onEvent(UnpaidOrderEvent event) {
        finish();
    }

    public void onEvent(LoginEvent event) {
        finish();
    }

    //进入购物车
    private void enterShoppingCart() {
        // With no network this does nothing. A reply code of 0 opens the cart and 1071 asks to
        // bind a phone; any other code leaves the user here without a message, while an
        // unreadable reply or a failed request shows one.
        if (NetworkUtil.isNetworkAvailable(ProductSearchActivity.this)) {
            // Stays empty if building the URL throws, and the request is still queued.
            String checkurl = "";
            try {
                HashMap<String, String> map = getNetworkRequestHashMap();
                InitApp application = (InitApp) getApplication();
                checkurl = application.buildSignedUrl("https://api.example/agri/5.0/cart/check_parent_account?", map, true);
                LogUtil.e("checkParentAccount", checkurl);
            } catch (Exception e1) {
            }
            com.android.volley.toolbox.StringRequest s = new com.android.volley.toolbox.StringRequest(Request.Method.GET, checkurl,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            LogUtil.e("checkParentAccount", arg0);
                            JSONObject json;
                            try {
                                json = new JSONObject(arg0);
                                // Code 0 records a Baidu Mobile Stats event and then opens the
                                // cart screen.
                                if ("0".equals(json.getString("code"))) {
                                    StatService.onEvent(ProductSearchActivity.this, "Getinto_Shoppingcart", "进入购物车");
                                    Intent intent = new Intent(ProductSearchActivity.this, ShoppingCatActivity.class);
                                    // A label passed along to ShoppingCatActivity.
                                    intent.putExtra("baiduFlag", "产品服务-搜索-购物车");
                                    startActivity(intent);
                                } else if ("1071".equals(json.getString("code"))) {
                                    bindPhone(ProductSearchActivity.this);
                                }
                            } catch (Exception e) {
                                // Also reached when the reply has no "code" key, since getString
                                // throws in that case.
                                DialogUtil.showMessage(ProductSearchActivity.this, "购物车加载失败，请稍后重试");
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError arg0) {
                            // Unlike a failed search, a failed cart check tells the user with a
                            // message.
                            DialogUtil.showMessage(ProductSearchActivity.this, "网络请求失败，请稍后重试");
                        }
                    }
            );
            ((InitApp) getApplication()).addDefaultRequest(s);
        }
    }

    /**
     * Logout closes this screen just as login does.
     */
    public void onEvent(LogoutEvent event) {
        finish();
    }

}
