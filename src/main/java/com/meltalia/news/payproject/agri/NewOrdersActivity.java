/*
 * Lists the logged-in user's orders: each resume sends a signed GET to the order-list endpoint
 * with the stored user id and token, rebuilds the shared orders list from the response and
 * refreshes the adapter. emptyTextView doubles as the message area for offline, server-error and
 * empty results. Rows whose status is "0" show as unpaid, with a button that opens CashPayActivity
 * with that order and this screen's flag, so coming back from the cash desk reloads the list.
 */
package com.meltalia.news.payproject.agri;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.meltalia.news.payproject.agri.model.PayOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My orders (extra "flag" = the opening app): the user's orders from the server, newest as sent;
 * an unpaid one is marked "待支付" and its button opens the cash desk with it. Reloaded on each return.
 */
public class NewOrdersActivity extends Activity {
    static final String ORDER_LIST_URL = "https://api.agrimarket.example/agri/5.0/order/list?";

    /**
     * The one list the adapter reads; it is cleared and refilled in place, so the adapter keeps a
     * valid reference.
     */
    private final List<PayOrder> orders = new ArrayList<>();
    private String flag;
    private TextView emptyTextView;
    private OrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_orders);
        // Passed unchanged to the cash desk; null when the extra is absent.
        flag = getIntent().getStringExtra("flag");
        ((TextView) findViewById(R.id.titleTextView)).setText("我的订单");
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        adapter = new OrderAdapter();
        ((ListView) findViewById(R.id.ordersListView)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume covers both the first show and the return from a payment.
        loadOrders();
    }

    /**
     * Leaves orders and the list untouched, so rows from an earlier load remain visible alongside
     * the message.
     */
    private void showMessage(String message) {
        emptyTextView.setText(message);
        emptyTextView.setVisibility(View.VISIBLE);
    }

    private void loadOrders() {
        if (!NetworkUtil.isConnected(this)) {
            showMessage("没有连接网络");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        params.put("access_token", PrefsUtil.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        params.put("product_type", "8");
        params.put("version", InitApp.APP_VERSION);
        params.put("device_type", "0");
        // The parameters are appended to ORDER_LIST_URL, which already ends with "?".
        String url = InitApp.buildSignedUrl(ORDER_LIST_URL, params, true);
        ((InitApp) getApplication()).addDefaultRequest(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Any code other than "0", including a missing one, shows the server's msg or
                    // a generic text and keeps the previous rows.
                    if (!"0".equals(json.optString("code"))) {
                        String msg = json.optString("msg");
                        showMessage(TextUtils.isEmpty(msg) ? "服务器开小差了，请稍后再试" : msg);
                        return;
                    }
                    JSONArray info = json.optJSONArray("info");
                    // Cleared only after the code check, so a failed response does not empty the
                    // list.
                    orders.clear();
                    // A missing or non-array info gives an empty list, which leads to the "暂无订单"
                    // message.
                    for (int i = 0; info != null && i < info.length(); i++) {
                        // getJSONObject throws on a non-object entry; that ends the loop in the
                        // catch, keeping the orders added so far without calling
                        // notifyDataSetChanged.
                        JSONObject item = info.getJSONObject(i);
                        PayOrder order = new PayOrder();
                        order.setPayId(item.optString("pay_id"));
                        order.setShowPayId(item.optString("show_pay_id"));
                        order.setProducts(item.optString("products"));
                        order.setTotalPrice(item.optString("total_price"));
                        order.setOrderType(item.optString("order_type"));
                        order.setAddTime(item.optString("add_time"));
                        order.setEffectiveDate(item.optString("effective_date"));
                        order.setCanPay(item.optString("can_pay"));
                        order.setStatus(item.optString("status"));
                        orders.add(order);
                    }
                    adapter.notifyDataSetChanged();
                    if (orders.isEmpty()) {
                        showMessage("暂无订单");
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMessage("服务器开小差了，请稍后再试");
            }
        }));
    }

    private static boolean isUnpaid(PayOrder order) {
        // Only status "0" counts as unpaid; any other value, including empty, shows as paid.
        return "0".equals(order.getStatus());
    }

    /** One row per order: id, products, price, date, state; unpaid rows get the pay button. */
    private class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public PayOrder getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's position is its id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old listener and visibility, so both are reset below for
            // every row.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewOrdersActivity.this).inflate(R.layout.pay_item_order, parent, false);
            }
            final PayOrder order = orders.get(position);
            ((TextView) convertView.findViewById(R.id.orderIdTextView)).setText("订单号：" + order.getShowPayId());
            ((TextView) convertView.findViewById(R.id.productsTextView)).setText(order.getProducts());
            ((TextView) convertView.findViewById(R.id.priceTextView)).setText("￥" + order.getTotalPrice());
            ((TextView) convertView.findViewById(R.id.dateTextView)).setText(order.getAddTime());
            ((TextView) convertView.findViewById(R.id.stateTextView)).setText(isUnpaid(order) ? "待支付" : "已支付");
            View payButton = convertView.findViewById(R.id.payButton);
            payButton.setVisibility(isUnpaid(order) ? View.VISIBLE : View.GONE);
            // The listener is replaced on each bind, so a recycled row opens the order it now
            // shows, not the one it was built for.
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewOrdersActivity.this, CashPayActivity.class);
                    intent.putExtra("flag", flag);
                    // CashPayActivity reads this as "order" and the flag as "flag"; renaming
                    // either key breaks the hand-off.
                    intent.putExtra("order", order);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
