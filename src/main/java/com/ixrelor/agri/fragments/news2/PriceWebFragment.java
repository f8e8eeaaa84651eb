package com.ixrelor.agri.fragments.news2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.activity.web.PriceExploreActivity;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.event.LogoutEvent;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.PowerItem;
import com.ixrelor.agri.model.Product;
import com.ixrelor.agri.view.PriceDialog;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.NewOrdersActivity;
import com.meltalia.news.payproject.agri.common.PaySigner;
import com.meltalia.news.payproject.agri.model.PayOrder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PriceDialog.Listener so that the dialog built in showPriceDialog, which is given this
 * fragment, can call onAddToCart and onBuyNow when the user picks an option.
 */
public class PriceWebFragment extends Fragment implements PriceDialog.Listener {

    private static final String TAG = "WebViewFragment";
    /**
     * Argument keys written by newInstance and read back in initWebView to get the class id and
     * the title.
     */
    private static final String TITLE_KEY = "TITLE";
    private static final String CLASS_ID_KEY = "CLASS_ID";

    private WebView webView;

    private String title = "";
    private String classId;

    private View rootView;

    private String remark;

    /**
     * Cache of price options that requestPriceData fills and showPriceDialog reads; an empty list
     * means the prices have not been fetched yet. Nothing in this class clears it, so once it
     * holds items, later showPriceDialog calls reuse them without another request.
     */
    private List<PowerItem> priceList = new ArrayList<>();

    /**
     * Same Product object the host BaseActivity holds, taken in initWebView; setHasTried and
     * setCartState change that shared object, not a copy.
     */
    private Product currentProduct;

    /**
     * Created in initWebView; each request shows it before sending and both the success and error
     * listeners dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Only the product's class id and name go into the arguments, so the fragment is rebuilt from
     * those two strings alone.
     */
    public static PriceWebFragment newInstance(Column column, Product product) {
        PriceWebFragment fragment = new PriceWebFragment();
        Bundle args = new Bundle();
        args.putString(CLASS_ID_KEY, product.getClassId());
        args.putString(TITLE_KEY, product.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because later steps (progress bar, error container, the guide popup
        // anchor) all look up their views through it.
        rootView = inflater.inflate(R.layout.fragment_news_webview, null);
        initWebView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initWebView() {
        // The cast requires the host to be a BaseActivity. It runs before loadPriceUrl, because
        // that method reads currentProduct to decide whether to send a status parameter.
        currentProduct = ((BaseActivity) getActivity()).currentProduct;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("请稍候，正在处理中...");
        webView = (WebView) rootView.findViewById(R.id.webView);
        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed by the page and by callBgClick. No cache means each load fetches a
        // fresh page, and DOM storage, databases and file access stay off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setDatabaseEnabled(false);
        // Wide viewport plus overview mode fit the page to the screen width; isOffline turns both
        // off again when there is no connection.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // set progress
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // When the fragment is detached the bar is only hidden. Otherwise progress is
                // scaled by 100 for Activity.setProgress, whose range is 0 to 10000, so 45 percent
                // becomes 4500, and the bar hides at 100.
                if (getActivity() == null) {
                    rootView.findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                } else {
                    getActivity().setProgress(newProgress * 100);
                    if (newProgress == 100) {
                        rootView.findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                    }
                }
            }

        };
        webView.setWebChromeClient(wvcc);
        // Every URL the page navigates to goes through this client, which always returns true so
        // the WebView never follows a link by itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is by substring, not by prefix, and the first matching branch wins, so
                // the order of these checks decides what a URL that contains two markers does.
                if (url.indexOf("mtd://open_new_view") != -1) {
                    Uri mUri = Uri.parse(url);
                    String link = mUri.getQueryParameter("link");
                    String title = mUri.getQueryParameter("title");
                    Intent detailIntent = new Intent(getActivity(), PriceExploreActivity.class);
                    detailIntent.putExtra("title", title);
                    detailIntent.putExtra("url", link);
                    detailIntent.putExtra("flag", "pricedetail");
                    startActivity(detailIntent);
                } else if (url.indexOf("mtd://go_back") != -1) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else if (url.indexOf("mtd://open_order_price") != -1) {
                    // Opens the price chooser; when nothing is cached yet this first fetches the
                    // prices and opens the dialog from the response.
                    showPriceDialog();
                } else if (url.indexOf("mtd://open_go_pay") != -1) {
                    if (getActivity() != null) {
                        // Confirms that the product was put into a pending order. The first button
                        // opens NewOrdersActivity and finishes the host activity; the second only
                        // closes the dialog.
                        InitApp.showCustomDialog(getActivity(), currentProduct.getName() + "已添加至待付款订单", "去付款", "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final Intent PayIntent = new Intent(getActivity(), NewOrdersActivity.class);
                                        PayIntent.putExtra("flag", InitApp.DIR_NAME);
                                        startActivity(PayIntent);
                                        InitApp.dismissDialog();
                                        getActivity().finish();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                    }
                                }, R.layout.news_price_dialog);
                    }
                } else if (url.indexOf("mtd://login") != -1){
                    if(getActivity() != null){
                        // Opens the login screen with a slide-in transition and finishes the host
                        // activity, so going back after logging in does not return to this page.
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                        ((BaseActivity)getActivity()).overridePendingTransition(R.anim.in_from_right,
                                R.anim.stay_screen);
                        getActivity().finish();
                    }
                }else{
                    // Any other URL is loaded into this same WebView, which keeps ordinary links
                    // inside the fragment.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Without arguments no page is loaded and the WebView stays blank.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String mClassId = bundle.getString(CLASS_ID_KEY);
            title = bundle.getString(TITLE_KEY);
            loadPriceUrl(mClassId);
        }

    }

    private void loadPriceUrl(String classId) {
        // Builds the page's query. User id and access token come from preferences and default to
        // empty strings when the user is not logged in; status is sent only when a current product
        // exists.
        HashMap<String, String> params = new HashMap<>();
        params.put("product_type", "8");
        params.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        params.put("class_id", classId);
        params.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        params.put("from", "2");
        if (currentProduct != null) {
            params.put("status", "" + currentProduct.getStatus());
        }
        params.put("version", InitApp.APP_VERSION);
        params.put("device_type", "0");
        params.put("device_token", InitApp.deviceToken);
        // buildSignedUrl combines the base page address with these parameters and a signature; the
        // resulting string is built once and reused by the retry below.
        final String url = InitApp.buildSignedUrl("https://mapi.agriprice.example/MTD_Common_Static/price_service/price_agri/agri_index.html?", params, true);
        // isOffline also switches off the wide viewport settings as a side effect when there is no
        // connection.
        if (!isOffline()) {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            rootView.findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            rootView.findViewById(R.id.webProgressbar).setVisibility(View.GONE);
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            // The retry listener reloads the same signed URL captured above instead of building a
            // new one. Error type 3 selects the no-network image and texts in showErrorByType.
            showErrorByType(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                    rootView.findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
            }, 3);// no network
        }
    }

    private void requestPriceData() {
        // With no connection only a toast is shown; the toast sits in a try block so a failure
        // while showing it does not escape.
        if (!NetworkUtil.isConnected(getActivity())) {
            if (getActivity() != null) {
                try {
                    ToastUtil.show("没有连接网络", getActivity());
                } catch (Exception e) {
                }
            }
        } else {
            if (progressDialog != null) {
                progressDialog.show();
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("product_type", "8");
            params.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            // Reads pid and class id straight from currentProduct, so this path needs the host
            // activity to have supplied a product.
            params.put("pid", currentProduct.getPid());
            params.put("device_token", InitApp.deviceToken);
            params.put("class_id", currentProduct.getClassId());
            String url = InitApp.buildSignedUrl("https://mapi.agriprice.example/agri/5.0/get_product_price?", params, true);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismissed before parsing so the spinner closes on every outcome,
                            // including a body that is not valid JSON.
                            progressDialog.dismiss();
                            try {
                                if (getActivity() != null) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // On code 0, has_tried is stored on the product and each
                                    // element of prices becomes a PowerItem(year_name, price,
                                    // year) appended to priceList. The list is then not empty, so
                                    // the showPriceDialog call below shows the dialog instead of
                                    // fetching again.
                                    if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                                        JSONObject jsonObj = jsonObject.optJSONObject("info");
                                        int hasTried = jsonObj.optInt("has_tried");
                                        currentProduct.setHasTried(hasTried);
                                        JSONArray priceArray = jsonObj.optJSONArray("prices");
                                        for (int i = 0; i < priceArray.length(); i++) {
                                            JSONObject jsonPrice = priceArray.optJSONObject(i);
                                            PowerItem powerItem = new PowerItem(jsonPrice.optString("year_name"),
                                                    jsonPrice.optString("price"), jsonPrice.optString("year"));
                                            priceList.add(powerItem);
                                        }
                                        // When the server returns an empty prices array the list
                                        // stays empty and no dialog opens; the next tap on a price
                                        // link sends a new request.
                                        if (!priceList.isEmpty()) {
                                            showPriceDialog();
                                        }
                                    } else if ("1011".equalsIgnoreCase(jsonObject.getString("code"))
                                            || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
                                        forceRelogin(jsonObject.getString("msg"));
                                    } else if (!TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                        ToastUtil.show(jsonObject.getString("msg"), getActivity());
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    if (getActivity() != null) {
                        // Errors of type TimeoutError get the network message. All other errors get
                        // the generic server message.
                        if (error instanceof TimeoutError) {
                            ToastUtil.show(getResources().getString(R.string.net_notgood_text), getActivity());
                        } else {
                            try {
                                ToastUtil.show("服务器开小差了，请稍后再试", getActivity());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
            // Every request in this class goes through the application's addDefaultRequest instead
            // of a queue held by the fragment.
            InitApp app = (InitApp) getActivity().getApplication();
            app.addDefaultRequest(stringRequest);
        }
    }

    @Override
    public void onAddToCart() {
        if (!NetworkUtil.isConnected(getActivity())) {
            if (getActivity() != null) {
                try {
                    ToastUtil.show("没有连接网络", getActivity());
                } catch (Exception e) {
                }
            }
        } else {
            if (progressDialog != null) {
                progressDialog.show();
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://mapi.agriprice.example/agri/5.0/cart/add_product",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                if (getActivity() != null) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Success needs both code 0 and the string "true" in
                                    // info.success; a missing info object throws, and the catch
                                    // below handles it.
                                    if ("0".equalsIgnoreCase(jsonObject.getString("code"))
                                            && "true".equals(jsonObject.optJSONObject("info").optString("success"))) {
                                        InitApp.showCustomDialog(getActivity(), currentProduct.getName() + "已添加至购物车", "确定", "查看购物车",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The first button marks the shared product with
                                                        // cart state 1; the second button closes the dialog
                                                        // and finishes the host activity.
                                                        currentProduct.setCartState(1);
                                                        InitApp.dismissDialog();
                                                    }
                                                },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        InitApp.dismissDialog();
                                                        getActivity().finish();
                                                    }
                                                }, R.layout.news_price_dialog);
                                    } else if ("1011".equalsIgnoreCase(jsonObject.getString("code"))
                                            || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
                                        forceRelogin(jsonObject.getString("msg"));
                                    } else if ("1062".equalsIgnoreCase(jsonObject.getString("code"))) {
                                        InitApp.showDialog(getActivity(), jsonObject.optString("msg"), "不，谢谢", "拨打电话",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        InitApp.dismissDialog();
                                                    }
                                                },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        InitApp.dismissDialog();
                                                        Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-555-0100"));
                                                        startActivity(mIntent);
                                                    }
                                                });
                                    } else if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                        ToastUtil.show(jsonObject.optString("msg"), getActivity());
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    if (getActivity() != null) {
                        if (error instanceof TimeoutError) {
                            ToastUtil.show(getResources().getString(R.string.net_notgood_text), getActivity());
                        } else {
                            try {
                                ToastUtil.show("服务器开小差了，请稍后再试", getActivity());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // When the fragment has been detached by send time the request is cancelled
                    // and an empty map is returned, so no preference or product lookups run on a
                    // missing activity.
                    if (getActivity() == null) {
                        cancel();
                    } else {
                        params.put("product_type", "8");
                        params.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                        params.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                        params.put("pid", currentProduct.getPid());
                        params.put("site_id", currentProduct.getSiteId());
                        final InitApp inti = (InitApp) getActivity().getApplication();
                        // The signature is computed over the five parameters before sign itself is
                        // added, so the server must check it against those same five keys.
                        String sign = inti.signParams(params);
                        params.put("sign", sign);
                    }
                    return params;
                }
            };
            InitApp app = (InitApp) getActivity().getApplication();
            app.addDefaultRequest(stringRequest);
        }
    }

    @Override
    public void onBuyNow(final PowerItem item) {
        if (!NetworkUtil.isConnected(getActivity())) {
            if (getActivity() != null) {
                try {
                    ToastUtil.show("没有连接网络", getActivity());
                } catch (Exception e) {
                }
            }
        } else {
            if (progressDialog != null) {
                progressDialog.show();
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://mapi.agriprice.example/agri/5.0/order/pre_order",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                if (getActivity() != null) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                                        // Each of EPayID, PayID, price, order_type and pros is
                                        // read with getString, so a single missing field throws,
                                        // the catch prints it, and no payment screen opens.
                                        PayOrder order = new PayOrder();
                                        JSONObject jsonObjectO = jsonObject.getJSONObject("info");
                                        order.setEPayId(jsonObjectO.getString("EPayID"));
                                        order.setPayId(jsonObjectO.getString("PayID"));
                                        order.setPrice(jsonObjectO.getString("price"));
                                        order.setOrderType(jsonObjectO.getString("order_type"));
                                        order.setPros(jsonObjectO.getString("pros"));
                                        // Logs an analytics event through StatService before
                                        // opening CashPayActivity with the order as an extra.
                                        StatService.onEvent(getActivity(), "Direct_purchase", "直接购买");
                                        final Intent cashPayIntent = new Intent(getActivity(), CashPayActivity.class);
                                        cashPayIntent.putExtra("flag", InitApp.DIR_NAME);
                                        cashPayIntent.putExtra("order", order);
                                        startActivity(cashPayIntent);

                                    } else if ("1011".equalsIgnoreCase(jsonObject.getString("code"))
                                            || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
                                        forceRelogin(jsonObject.getString("msg"));
                                    } else if ("1062".equalsIgnoreCase(jsonObject.getString("code"))) {
                                        InitApp.showDialog(getActivity(), jsonObject.optString("msg"), "不，谢谢", "拨打电话",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        InitApp.dismissDialog();
                                                    }
                                                },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        InitApp.dismissDialog();
                                                        Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-555-0100"));
                                                        startActivity(mIntent);
                                                    }
                                                });
                                    } else {
                                        // Unlike the cart path, any other code here shows a fixed
                                        // payment-failed toast and ignores the server's msg.
                                        ToastUtil.show("支付失败", getActivity());
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    if (getActivity() != null) {
                        if (error instanceof TimeoutError) {
                            ToastUtil.show(getResources().getString(R.string.net_notgood_text), getActivity());
                        } else {
                            try {
                                ToastUtil.show("服务器开小差了，请稍后再试", getActivity());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("product_type", "8");
                    params.put("user_id", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("access_token", PrefsUtil.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    params.put("pid", currentProduct.getPid());
                    params.put("source", "0");
                    // The order type depends on the year name text: a name that contains the
                    // marker text tested here is sent as trial, every other name as formal.
                    if (item.getYearName().contains("试用")) {
                        params.put("order_type", "trial");//试用
                    } else {
                        params.put("order_type", "formal");//购买，正式订阅
                    }
                    params.put("year", item.getYear());
                    params.put("devicetoken", InitApp.deviceToken);
                    params.put("version", InitApp.APP_VERSION);
                    // Buying is signed with PaySigner.sign, not the application's signParams used
                    // for the cart; like the cart, the signature covers every parameter except
                    // sign.
                    String sign = PaySigner.sign(params);
                    params.put("sign", sign);
                    return params;
                }
            };
            InitApp app = (InitApp) getActivity().getApplication();
            app.addDefaultRequest(stringRequest);
        }
    }

    /**
     * Reached from the page's price link and from requestPriceData. Does nothing when the fragment
     * is detached or there is no current product.
     */
    public void showPriceDialog() {
        if (getActivity() != null && currentProduct != null) {
            if (priceList != null && priceList.size() > 0) {
                // The dialog gets this fragment as its listener, which is how onAddToCart and
                // onBuyNow are reached.
                PriceDialog priceDialog = new PriceDialog(getActivity(), currentProduct, priceList, this);
                Window window = priceDialog.getWindow();
                // A fresh LayoutParams replaces the dialog window's attributes, and the negative y
                // moves the dialog up by 40 dp converted to pixels by DensityUtil.dip2px.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.y = -DensityUtil.dip2px(getActivity(), 40.0F);
                window.setAttributes(params);
                priceDialog.show();
            } else {
                // An empty cache starts a fetch; the fetch calls back into this method once the
                // list has items.
                requestPriceData();
            }
        }
    }

    /**
     * Clears the stored user data through the host BaseActivity and posts a LogoutEvent on the
     * default EventBus before asking the user. The first button opens LoginActivity and finishes
     * the host activity; the second only closes the dialog, leaving the user logged out.
     */
    private void forceRelogin(String msg) {
        ((BaseActivity) getActivity()).clearUserCache(getActivity());
        EventBus.getDefault().post(new LogoutEvent());
        InitApp.showDialog(getActivity(), msg, "重新登录", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InitApp.dismissDialog();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InitApp.dismissDialog();
                    }
                });
    }

    /**
     * Besides reporting whether there is no connection, this turns off the wide viewport and
     * overview mode on the WebView, which stay off for later loads in this fragment.
     */
    private boolean isOffline() {
        boolean isOffline = false;
        if (!NetworkUtil.isConnected(getActivity())) {
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            isOffline = true;
        }
        return isOffline;
    }

    /**
     * Fills the error container's image, detail text and action text. A null errorView does
     * nothing.
     */
    private void showErrorView(View errorView, int resID, String detailText, String errorText, View.OnClickListener clickListener) {
        if (errorView != null) {
            ImageView errorImageView = (ImageView) errorView.findViewById(R.id.errorImageView);
            errorImageView.setImageDrawable(getResources().getDrawable(resID));
            ((TextView) errorView.findViewById(R.id.detailTextView)).setText(detailText);
            ((TextView) errorView.findViewById(R.id.errorTextView)).setText(errorText);
            // For the no-data image the action text is made INVISIBLE, so it keeps its space in
            // the layout but is not drawn.
            if (resID == R.drawable.no_data_error) {
                ((TextView) errorView.findViewById(R.id.errorTextView)).setVisibility(View.INVISIBLE);
            }
            // A null listener leaves any listener set earlier on the container in place.
            if (clickListener != null) {
                errorView.setOnClickListener(clickListener);
            }
        }
    }

    // 0 server error, 1 no search result, 2 unstable network, 3 no network, 4-6 no content
    public void showErrorByType(View errorView, View.OnClickListener clickListener, int errorType) {
        // Types outside 0 to 6 fall to default and change nothing. Types 1 and 4 to 6 pass an
        // empty action text.
        switch (errorType) {
            case 0:
                showErrorView(errorView, R.drawable.no_server_error,
                        "服务器开小差了，请稍后再试",
                        "点击屏幕刷新", clickListener);
                break;
            case 1:
                showErrorView(errorView, R.drawable.no_data_error,
                        "抱歉，没有相关搜索结果",
                        "", clickListener);
                break;
            case 2:
                showErrorView(errorView, R.drawable.no_network_instability_error,
                        "网络不给力，请稍后重试",
                        "点击屏幕刷新", clickListener);
                break;
            case 3:
                showErrorView(errorView, R.drawable.no_network_error,
                        "没有连接网络",
                        "请连接之后，点击屏幕刷新", clickListener);
                break;
            case 4:
                showErrorView(errorView, R.drawable.no_collect_error,
                        "无相关内容展示",
                        "", clickListener);
                break;
            case 5:
                showErrorView(errorView, R.drawable.no_collect_error,
                        "您尚未收藏内容",
                        "", clickListener);
                break;
            case 6:
                showErrorView(errorView, R.drawable.no_collect_error,
                        "无法查看更多相关信息",
                        "", clickListener);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike showErrorView, this puts detailText into errorTextView, leaves detailTextView
     * unchanged, and calls methods on errorView without a null check.
     */
    public void showErrorWithText(View errorView, View.OnClickListener clickListener, int resID, String detailText, String errorText) {
        setErrorViewContent(errorView, resID, detailText, errorText, clickListener);
    }

    private void setErrorViewContent(View errorView, int resId, String detailText, String errorText, View.OnClickListener clickListener) {
        ImageView errorImageView = (ImageView) errorView.findViewById(R.id.errorImageView);
        errorImageView.setImageDrawable(getResources().getDrawable(resId));
        ((TextView) errorView.findViewById(R.id.errorTextView)).setText(detailText);
        if (clickListener != null) {
            errorView.setOnClickListener(clickListener);
        }
    }

    public void callBgClick() {
        // Runs the page's bgClick JavaScript function through a javascript: URL; it needs webView,
        // so it only works after onCreateView. String.format with no arguments returns the same
        // text.
        webView.loadUrl(String.format("javascript:bgClick()"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Shows a full-screen guide popup only when the fragment is attached, there is a connection,
     * and the do-not-show flag in preferences is still false.
     */
    private void showPriceGuide() {
        if (getActivity() != null && NetworkUtil.isConnected(getActivity())
                && !PrefsUtil.getBoolean(getActivity(), "USER_FIRST_LAUNCHER", "GUIDE_PRICE_KEY", false)) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            RelativeLayout layout = (RelativeLayout) inflater.inflate(
                    R.layout.price_guide_layout, null);
            final PopupWindow popupWindow = new PopupWindow(layout,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable together with focusable and outside-touchable lets outside
            // touches and the back key dismiss the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            CheckBox rememberCheck = (CheckBox) layout.findViewById(R.id.remember_check);
            rememberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checkbox writes the flag on every change, so unticking it again clears
                    // the flag and the guide can appear next time; ticking also logs an event.
                    if (isChecked) {
                        PrefsUtil.putBoolean(getActivity(), "USER_FIRST_LAUNCHER", "GUIDE_PRICE_KEY", true);
                        StatService.onEvent(getActivity(), "price_guide_check", "资讯价格栏目引导-不再提醒");
                    } else {
                        PrefsUtil.putBoolean(getActivity(), "USER_FIRST_LAUNCHER", "GUIDE_PRICE_KEY", false);
                    }
                }
            });
            layout.findViewById(R.id.closeTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Dismissing and logging sit in a try block so an error in either does not
                        // escape the click handler.
                        popupWindow.dismiss();
                        StatService.onEvent(getActivity(), "price_guide_close", "资讯价格栏目引导-关闭");
                    } catch (Exception e) {

                    }
                }
            });
            // Centers the popup over rootView, which must already be attached to a window for
            // showAtLocation to work.
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

}
