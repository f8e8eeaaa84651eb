/*
 * Shows the signed-in user's subscribed products grouped by site in an expandable list, lets the
 * user filter them by a keyword, and shows a tappable contact line that dials a phone number.
 * onCreate binds the views and calls initViews, which wires the title bar, search box and adapter
 * and then starts loadPermissions. loadPermissions posts a signed request, stores the raw reply in
 * preferences, groups the returned items by site name into siteGroups and appends those groups to
 * allSiteGroups. searchProducts narrows siteGroups in place, and emptying the search box refills
 * it from allSiteGroups; after each change the list is handed to the adapter via setGroups and
 * every group is expanded.
 */
package com.ixrelor.agri.activity.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.adapter.SiteExpandableAdapter;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.model.ProductGroup;
import com.ixrelor.agri.model.ProductItem;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the generated binding can route taps on searchTV to
 * onClick.
 */
public class NewPermissionActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.managerTV)
    public TextView managerTV;
    @BindView(R.id.productExpandableListView)
    public PinnedHeaderExpandableListView productExpandableListView;
    @BindView(R.id.searchTV)
    public TextView searchTV;
    @BindView(R.id.searchE)
    public ClearEditText searchE;
    /**
     * Built once in initViews over siteGroups; every later change to the list is pushed to it
     * through setGroups.
     */
    private SiteExpandableAdapter adapter;
    /**
     * The groups currently displayed; loading, searching and clearing the search all clear and
     * refill this same list object.
     */
    private List<ProductGroup> siteGroups = new ArrayList<>();
    /**
     * The groups from successful loads, used to restore siteGroups when the search box is emptied;
     * only loadPermissions adds to it.
     */
    private List<ProductGroup> allSiteGroups = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_permission);
        // Must run before initViews, which reads the bound fields; without it managerTV, searchE
        // and the list would still be null.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // className becomes the title and classId is passed to the adapter; both come from the
        // launching intent's extras, so the caller has to supply them.
        Bundle bundle = getIntent().getExtras();
        String className = bundle.getString("className");
        String classId = bundle.getString("classId");
        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleTextView(className);
        ((CustomTitleBar) findViewById(R.id.titleBar)).setLeftImageOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenSoftInput();
                finish();
            }
        });
        ((CustomTitleBar) findViewById(R.id.titleBar)).setSixImageOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewPermissionActivity.this, ProductSubscribeActivity.class));
            }
        });
        // Passing null removes the default expand/collapse arrow from group rows.
        productExpandableListView.setGroupIndicator(null);
        adapter = new SiteExpandableAdapter(this, siteGroups, classId);
        productExpandableListView.setAdapter(adapter);
        // siteGroups is still empty here because it is filled only by the asynchronous reply, so
        // this loop does nothing on first launch; groups are expanded again after each refill.
        for (int i = 0; i < siteGroups.size(); i++) {
            productExpandableListView.expandGroup(i);
        }
        // An emptied search box restores the full list
        searchE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing only recolours the search button; filtering waits for the keyboard's
                // search action or a tap on searchTV.
                if (s.length() > 0) {
                    searchTV.setTextColor(Color.parseColor("#5f70a9"));
                } else {
                    // Copies allSiteGroups instead of aliasing it, so a later search that clears
                    // siteGroups cannot empty the saved full list.
                    siteGroups.clear();
                    siteGroups.addAll(allSiteGroups);
                    // Nothing was loaded yet, so the same empty-state layout (code 4, no retry)
                    // that loadPermissions uses for an empty info array is shown.
                    if (siteGroups.size() == 0) {
                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        showErrorLayout(findViewById(R.id.errorContainer), null, 4);
                    } else {
                        findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        adapter.setGroups(siteGroups);
                        for (int i = 0; i < siteGroups.size(); i++) {
                            productExpandableListView.expandGroup(i);
                        }
                    }
                    searchTV.setTextColor(Color.parseColor("#bababa"));
                }
            }
        });
        searchE.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 当用户输入完，点击软键盘的搜索后会在这里监听到
                boolean isSend = false;
                // Only the search action is consumed; returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hiddenSoftInput();
                    searchProducts(searchE.getText().toString());
                    isSend = true;
                }
                return isSend;
            }
        });
        // Fills the contact line from stored preferences, then starts the network load that
        // populates the list.
        loadSurplusCoins(managerTV);
        loadPermissions();
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "我的订阅";
    }

    private void loadPermissions() {
        // When offline no request is sent; the error layout's retry listener calls loadPermissions
        // again, which repeats this check.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPermissions();
                }
            }, 3);
            return;
        } else {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
        }
        // Volley delivers both listeners on the main thread, so they may touch the views directly.
        StringRequest queryPermissionRe = new StringRequest(Request.Method.POST, "https://mapi.example/agri/5.0/userpower", new Response.Listener<String>() {
            @Override
            public void onResponse(String queryPermissionRe) {
                try {
                    LogUtil.e("queryPermissionRe", queryPermissionRe);
                    JSONObject json = new JSONObject(queryPermissionRe);
                    // A reply without a code field is ignored, and any parse failure is caught and
                    // printed, leaving the screen as it was.
                    if (json.has("code")) {
                        if ("0".equalsIgnoreCase(json.getString("code"))) {
                            // The raw reply is stored before the info array is read, so it is
                            // saved even when that array turns out to be empty.
                            PrefsUtil.putString(NewPermissionActivity.this, "USER_PRIVATE_DATA",
                                    "USER_PERMISSION_KEY3", queryPermissionRe);
                            JSONArray arrays = json.getJSONArray("info");
                            if (arrays.length() == 0) {
                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                showErrorLayout(findViewById(R.id.errorContainer), null, 4);
                            } else {
                                findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                // Cleared before grouping so a reload does not add to the
                                // displayed list.
                                siteGroups.clear();
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject obj = arrays.getJSONObject(i);
                                    ProductItem item = new ProductItem();
                                    item.setClassId(obj.getInt("class_id"));
                                    item.setClassName(obj.getString("class_name"));
                                    item.setSiteId(obj.getInt("site_id"));
                                    // Items are grouped by site_name in order of first appearance;
                                    // for example, items A (site X), B (site Y), C (site X) give
                                    // X:[A, C] then Y:[B].
                                    if (siteGroups.size() == 0) {
                                        ProductGroup group = new ProductGroup();
                                        group.setSiteName(obj.getString("site_name"));
                                        List<ProductItem> items = new ArrayList<>();
                                        items.add(item);
                                        group.setProducts(items);
                                        siteGroups.add(group);
                                    } else {
                                        // Add the item to the group of its site, or start a new group
                                        boolean isCreatGroup = true;
                                        // A linear scan that stops at the first group whose name
                                        // matches; if none matches, the flag is left true and a
                                        // new group is added after the loop.
                                        for (int j = 0; j < siteGroups.size(); j++) {
                                            if (siteGroups.get(j).getSiteName().equals(obj.getString("site_name"))) {
                                                isCreatGroup = false;
                                                // Appends to the group's own product list; the
                                                // setProducts and set calls store the same objects
                                                // back.
                                                List<ProductItem> items = siteGroups.get(j).getProducts();
                                                items.add(item);
                                                ProductGroup group = siteGroups.get(j);
                                                group.setProducts(items);
                                                siteGroups.set(j, group);
                                                break;
                                            } else {
                                                isCreatGroup = true;
                                            }
                                        }
                                        if (isCreatGroup) {
                                            ProductGroup group = new ProductGroup();
                                            group.setSiteName(obj.getString("site_name"));
                                            List<ProductItem> items = new ArrayList<>();
                                            items.add(item);
                                            group.setProducts(items);
                                            siteGroups.add(group);
                                        }
                                    }
                                }
                                adapter.setGroups(siteGroups);
                                for (int i = 0; i < siteGroups.size(); i++) {
                                    productExpandableListView.expandGroup(i);
                                }
                                // allSiteGroups receives the same ProductGroup objects as
                                // siteGroups, which is safe because searchProducts builds new
                                // groups and lists rather than editing these.
                                if (siteGroups.size() > 0) {
                                    allSiteGroups.addAll(siteGroups);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else if ("1011".equalsIgnoreCase(json.getString("code")) || "1012"
                                .equalsIgnoreCase(json.getString("code"))) {
                            InitApp.showConfirmDialogOnDismiss(NewPermissionActivity.this, json.getString("msg"),
                                    "重新登录", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            clearUserCache(NewPermissionActivity.this);
                                            startActivity(new Intent(NewPermissionActivity.this,
                                                    LoginActivity.class));
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            clearUserCache(NewPermissionActivity.this);
                                            finish();
                                        }

                                    }, null);
                        } else {
                            // Any other code shows the error layout (code 0) with a retry that
                            // reruns the whole load.
                            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                            showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadPermissions();
                                }
                            }, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only errors of type TimeoutError or NetworkError show the retry layout. Any other error type leaves
                // the screen unchanged.
                if (volleyError instanceof com.android.volley.TimeoutError) {
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPermissions();
                        }
                    }, 2);
                } else if (volleyError instanceof NetworkError) {
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPermissions();
                        }
                    }, 2);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", PrefsUtil.getString(NewPermissionActivity.this,
                        "USER_PRIVATE_DATA", "USER_ID_KEY", ""));//用户id
                params.put("access_token", PrefsUtil.getString(NewPermissionActivity.this,
                        "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));//用户受取token
                params.put("product_type", "8");//产品类型
                params.put("cmd", "2");
                InitApp app = (InitApp) getApplication();
                // The signature is computed over the four parameters before sign itself is added,
                // so sign is not part of its own input.
                String sign = app.signParams(params);
                params.put("sign", sign);
                return params;
            }
        };
        ((InitApp) getApplication()).addDefaultRequest(queryPermissionRe);
    }

    /**
     * Reached through the debouncing listener set up in the generated binding for searchTV.
     */
    @Override
    @OnClick(R.id.searchTV)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchTV:
                searchProducts(searchE.getText().toString());
                break;
        }
    }
    /**
     * Builds an HTML contact line: when the stored contact name equals "服务热线" the app's hotline
     * HTML is used, otherwise the label "客户经理:" is followed by the stored phone number,
     * underlined, and the contact name in parentheses, both in blue.
     */
    public void loadSurplusCoins(TextView tvContactInfo) {
        String info = "";
        String contactName = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
        if ("服务热线".equals(contactName)) {
            info = InitApp.HOTLINE_HTML;
        } else {
            info = "客户经理:<font color='#0058d3'><u>" + PrefsUtil.getString(NewPermissionActivity.this,
                    "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "</u></font><font color='#0058d3'>(" +
                    PrefsUtil.getString(NewPermissionActivity.this, "USER_PRIVATE_DATA",
                            "PREF_CONTACT_NAME_KEY", "") + ")</font>";
        }
        // On API 24 and later the mode-taking fromHtml overload is used; older releases only offer
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContactInfo.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvContactInfo.setText(Html.fromHtml(info));
        }
        // Dials the stored contact number, falling back to a default number when none is stored;
        // the displayed text uses "" as its default instead.
        tvContactInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                call("tel:" + PrefsUtil.getString(NewPermissionActivity.this, "USER_PRIVATE_DATA",
                        "PREF_CONTACT_TEL_KEY", "400-000-0000"));
            }
        });
    }

    private void searchProducts(String keyWord) {
        hiddenSoftInput();
        // An empty keyword only shows a toast and leaves the list unchanged.
        if (TextUtils.isEmpty(keyWord)) {
            Toast.makeText(this, "查找的产品名称不能为空", Toast.LENGTH_SHORT).show();
        } else if (siteGroups.size() != 0) {
            Map<String, List<ProductItem>> tempMap = new HashMap<String, List<ProductItem>>();
            for (int i = 0; i < siteGroups.size(); i++) {
                ProductGroup group = siteGroups.get(i);
                for (int j = 0; j < group.getProducts().size(); j++) {
                    ProductItem item = group.getProducts().get(j);
                    // Case-sensitive substring match on the product name; for a keyword "abc" a
                    // name "xabcx" matches and "ABC" does not.
                    if (item.getClassName().indexOf(keyWord) != -1) {
                        // Both branches do the same thing: append the item to its site's list in
                        // tempMap, creating the list on the first match for that site.
                        if (tempMap.size() == 0) {
                            List<ProductItem> items = new ArrayList<>();
                            items.add(item);
                            tempMap.put(group.getSiteName(), items);
                        } else {
                            if (tempMap.containsKey(group.getSiteName())) {
                                List<ProductItem> items = tempMap.get(group.getSiteName());
                                items.add(item);
                                tempMap.put(group.getSiteName(), items);
                            } else {
                                List<ProductItem> items = new ArrayList<>();
                                items.add(item);
                                tempMap.put(group.getSiteName(), items);
                            }
                        }
                    }
                }
            }
            siteGroups.clear();
            // HashMap iteration order is unspecified, so groups after a search may appear in a
            // different order from the loaded list.
            for (String i : tempMap.keySet()) {
                ProductGroup group = new ProductGroup();
                group.setSiteName(i);
                group.setProducts(tempMap.get(i));
                siteGroups.add(group);
            }
            adapter.setGroups(siteGroups);
            adapter.notifyDataSetChanged();
            for (int i = 0; i < siteGroups.size(); i++) {
                productExpandableListView.expandGroup(i);
            }
            // No match shows the empty-search layout (code 13) without a retry.
            if (siteGroups.size() > 0) {
                findViewById(R.id.errorContainer).setVisibility(View.GONE);
            } else {
                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                showErrorLayout(findViewById(R.id.errorContainer), null, 13);
            }
        }
    }
}
