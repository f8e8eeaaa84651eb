/*
 * Lists subscribable products grouped by site in a pinned-header expandable list, and lets the
 * user add single products to a cart. onAttach keeps the host as a ProductSubscribeActivity, whose
 * order layout, root layout and cart badge popup the adapter and callbacks use. onCreateView reads
 * param and builds the adapter over the shared groups list. onResume and reload call loadProducts
 * with param, which replaces groups from the server and, for "news", updates the cart badge.
 * addToCart posts one product and, on success, changes that product's status in groups before
 * refreshing the adapter.
 */
package com.ixrelor.agri.fragments.subscribe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.ProductExpandableAdapter;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.subscribe.ProductSubscribeActivity;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.fragments.BaseFragment;
import com.ixrelor.agri.model.ProductGroup;
import com.ixrelor.agri.model.ProductItem;
import com.ixrelor.agri.view.PinnedHeaderExpandableListView;
import com.ixrelor.agri.db.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSubscribeFragment extends BaseFragment {
    private static final String ARG_PARAM = "param";

    /**
     * Fragment argument used both to build the adapter and as the type passed to loadProducts:
     * "news" selects the zx_info array, and any other value selects sx_info.
     */
    private String param = "";

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter constructor and every
     * request callback can use it. A host of another class fails at the cast.
     */
    protected ProductSubscribeActivity activity;
    private View rootView;
    private PinnedHeaderExpandableListView listView;
    private ProductExpandableAdapter adapter;
    /**
     * Created with the fragment, not with its view, and shared with the adapter. loadProducts
     * clears and refills it, and addToCart edits item statuses in place, so its contents outlive
     * view re-creation.
     */
    private List<ProductGroup> groups = new ArrayList<>();
    /**
     * At most one dialog is kept. A new load dismisses the old one first, and each response path
     * dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog;

    public static ProductSubscribeFragment newInstance(String param) {
        ProductSubscribeFragment fragment = new ProductSubscribeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_subscribe, container, false);
        if (getArguments() != null) {
            param = getArguments().getString(ARG_PARAM);
        }

        listView = (PinnedHeaderExpandableListView)rootView.findViewById(R.id.productExpandableListView);
        // Removes the default expand/collapse indicator from the group rows.
        listView.setGroupIndicator(null);
        adapter = new ProductExpandableAdapter(activity, groups, param, activity.getOrderLayout(), activity.getRootLayout(),
                rootView.findViewById(R.id.transparentV));
        listView.setAdapter(adapter);
        // Re-expands every group kept from an earlier load when the view is rebuilt. On first
        // creation groups is empty and the loop does nothing.
        for(int i=0; i<groups.size(); i++) {
            listView.expandGroup(i);
        }

        // An empty listener still makes the view clickable, so taps on it are consumed instead of
        // reaching the views behind it.
        rootView.findViewById(R.id.transparentV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ProductSubscribeActivity)activity;
    }

    private void loadProducts(final String type) {
        // Offline: shows the error layout with code 3 and a retry that calls loadProducts again
        // with the same type, and hides the list meanwhile.
        if(!NetworkUtil.isNetworkAvailable(activity)) {
            showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadProducts(type);
                }
            }, 3);
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.productExpandableListView).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            rootView.findViewById(R.id.productExpandableListView).setVisibility(View.VISIBLE);

            // Dismisses a dialog still open from an earlier call, so repeated loads (one per
            // onResume) do not stack dialogs.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Back can close the dialog but a touch outside cannot. Closing it does not cancel the
            // request, whose callbacks still run.
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            // A missing or empty stored user id is sent as user_id "0".
            if(TextUtils.isEmpty(PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
                params.put("user_id", "0");
            } else {
                params.put("user_id", PrefsUtil.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            }
            params.put("version", InitApp.APP_VERSION);
            params.put("product_type", "8");
            InitApp app = (InitApp)activity.getApplication();
            String prodcutUrl = InitApp.buildSignedUrl("https://mapi.example/agri/5.0/can_subscribe_pro_list?", params, true);
            LogUtil.e("prodcutUrl", prodcutUrl);
            StringRequest prodcutRequest = new StringRequest(Request.Method.GET, prodcutUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtil.e("productResponse", response);
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        // Only code "0" changes anything. Any other code keeps the previous
                        // groups, and only the dialog is dismissed.
                        if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                            groups.clear();
                            JSONArray infoArry = new JSONArray();
                            if ("news".equals(type)) {
                                infoArry = jsonObject.getJSONArray("zx_info");
                            } else {
                                infoArry = jsonObject.getJSONArray("sx_info");
                            }
                            for (int i = 0; i < infoArry.length(); i++) {
                                // Any missing or mistyped key throws JSONException. That skips the
                                // rest of this method, including the adapter notify, and the catch
                                // only dismisses the dialog.
                                JSONObject info = infoArry.getJSONObject(i);

                                ProductGroup group = new ProductGroup();
                                group.setSiteName(info.getString("site_name"));

                                JSONArray products = info.getJSONArray("products");
                                List<ProductItem> items = new ArrayList<ProductItem>();
                                for (int j = 0; j < products.length(); j++) {
                                    JSONObject product = (JSONObject) products.get(j);
                                    ProductItem pItem = new ProductItem();
                                    pItem.setClassId(product.getInt("class_id"));
                                    pItem.setClassStatus(product.getInt("class_status"));
                                    pItem.setPid(product.getInt("pid"));
                                    pItem.setPname(product.getString("pname"));
                                    pItem.setSiteId(product.getInt("site_id"));
                                    items.add(pItem);
                                }
                                group.setProducts(items);

                                groups.add(group);
                            }

                            // Expands every group of the new data so that all products are visible
                            // without tapping the site headers.
                            adapter.setGroups(groups);
                            for(int i=0; i<groups.size(); i++) {
                                listView.expandGroup(i);
                            }
                            // The adapter is notified of every result, including an empty one.
                            adapter.notifyDataSetChanged();
                            if (groups.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                            }

                            if("news".equals(type)) {
                                int num = 0;
                                // Example: cart_pdu_num 3 shows the badge with "3". A count of 0
                                // or below hides the badge if it is shown. updateShoppingCatState
                                // runs in both cases, and only for the "news" type.
                                if(jsonObject.getInt("cart_pdu_num") > 0) {
                                    num = jsonObject.getInt("cart_pdu_num");
                                }
                                if (num > 0) {
                                    activity.getShoppingCatPopup().setText(num+"");
                                    activity.getShoppingCatPopup().show();
                                    activity.updateShoppingCatState();
                                } else {
                                    if (activity.getShoppingCatPopup().isShown()) {
                                        activity.getShoppingCatPopup().hide();
                                    }
                                    activity.updateShoppingCatState();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A transport failure only dismisses the dialog. The list keeps its previous
                    // content and no error layout is shown.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });

            // Access the RequestQueue through your singleton class.
            app.addToRequestQueue(prodcutRequest);
        }
    }

    /**
     * POSTs one product to the cart. The response updates the badge and that product's status, or
     * handles the login, phone and bind-phone codes. On a network error the icon is reverted and a
     * message is shown.
     */
    public void addToCart(final int productId, final String siteId, final ImageView v) {
        StringRequest addRequest =  new StringRequest(Request.Method.POST,
                "https://mapi.example/agri/5.0/cart/add_product",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("addProductResponse", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without code, or with a code other than those handled
                            // below, changes nothing.
                            if(jsonObject.has("code")) {
                                if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                                    JSONObject info = jsonObject.getJSONObject("info");
                                    if ("true".equals(info.getString("success"))) {
                                        activity.getShoppingCatPopup().setText(info.getString("product_num"));
                                        activity.getShoppingCatPopup().show();
                                        activity.updateShoppingCatState();
                                        // The labeled break stops at the first item whose pid
                                        // matches, searching across all groups, so later
                                        // duplicates are not updated. Example: status 4 becomes 5,
                                        // and any other status, such as 0, becomes 1.
                                        loop1:
                                        for (int i = 0; i < groups.size(); i++) {
                                            ProductGroup group = groups.get(i);
                                            List<ProductItem> items = group.getProducts();
                                            for (int j = 0; j < items.size(); j++) {
                                                ProductItem item = items.get(j);
                                                if (productId == item.getPid()) {
                                                    // update the status of the added product
                                                    if (item.getClassStatus() == 4) {
                                                        item.setClassStatus(5);
                                                    } else {
                                                        item.setClassStatus(1);
                                                    }
                                                    items.set(j, item);
                                                    group.setProducts(items);
                                                    groups.set(i, group);
                                                    break loop1;
                                                }
                                            }
                                        }
                                    }
                                    // Runs for every code "0" response, even when success is not
                                    // "true".
                                    adapter.notifyDataSetChanged();
                                } else if ("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
                                    // Both buttons clear the cached user, and only the second also
                                    // opens LoginActivity.
                                    InitApp.showStyledDialog(activity, jsonObject.getString("msg"), "", "取消", "重新登录", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InitApp.dismissDialog();
                                            activity.clearUserCache(activity);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InitApp.dismissDialog();
                                            activity.clearUserCache(activity);
                                            startActivity(new Intent(activity, LoginActivity.class));
                                        }
                                    }, null, false);
                                } else if ("1062".equalsIgnoreCase(jsonObject.getString("code"))) {
                                    // The icon is reverted before the dialog appears. Inside the
                                    // click handlers below, v is the tapped dialog button, not
                                    // this icon.
                                    v.setImageResource(R.drawable.ic_product_kexuan_l);
                                    v.setTag("uncheck");
                                    InitApp.showStyledDialog(activity, jsonObject.getString("msg"), "", "不,谢谢", "拨打电话", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InitApp.dismissDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InitApp.dismissDialog();
                                            try {
                                                // tel is read from the same response when the button
                                                // is tapped. A missing tel key is only logged, and
                                                // no call is placed.
                                                activity.call("tel:"+jsonObject.getString("tel"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, null, false);
                                } else if ("1071".equalsIgnoreCase(jsonObject.getString("code"))) {
                                    activity.bindPhone(activity);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Puts the icon back to the unselected drawable and the "uncheck" tag, then shows
                // a short toast.
                v.setImageResource(R.drawable.ic_product_kexuan_l);
                v.setTag("uncheck");
                Toast.makeText(activity, "添加失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Starts from the host activity's base request map and adds pid and site_id. The
                // signature is computed only after that, so it covers both values. getActivity()
                // must be a BaseActivity.
                HashMap<String, String> params = ((BaseActivity)getActivity()).getNetworkRequestHashMap();
                params.put("pid", productId+"");
                params.put("site_id", siteId);
                InitApp myApp = (InitApp)activity.getApplication();
                params.put("sign", myApp.signParams(params));
                return params;
            }
        };

        InitApp app = (InitApp)activity.getApplication();
        app.addToRequestQueue(addRequest);
    }

    /**
     * Refetches with the same param. The view must already exist, because loadProducts uses
     * rootView.
     */
    public void reload() {
        loadProducts(param);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the foreground refetches the list and, for "news", the cart badge.
        loadProducts(param);
    }
}
