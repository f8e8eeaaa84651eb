/*
 * Runs the cash desk for one order passed in the intent: it shows the order's id, products, price
 * and date, lets the user choose Alipay or WeChat, and hands the payment to the billing call. A
 * trade number returned by billing is posted with the order id to the pay-notify endpoint. Only a
 * server code "0" sets paid, posts FinishEvent and closes the screen. Every exit through finish
 * checks paid, so leaving before that confirmation posts UnpaidOrderEvent. Display fields fall
 * back from one order field to another through first.
 */
package com.meltalia.news.payproject.agri;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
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
import com.meltalia.billing.BillingStandIn;
import com.meltalia.news.payproject.agri.common.PaySigner;
import com.meltalia.news.payproject.agri.event.FinishEvent;
import com.meltalia.news.payproject.agri.event.UnpaidOrderEvent;
import com.meltalia.news.payproject.agri.model.PayOrder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * The cash desk (extras "flag" = the opening app, "order" = PayOrder): shows the order and pays it
 * by WeChat or Alipay. A completed payment is reported to the server (pay_notify), then FinishEvent
 * closes the buying flow; leaving with the order unpaid posts UnpaidOrderEvent.
 */
public class CashPayActivity extends Activity {
    static final String PAY_NOTIFY_URL = "https://api.agrimarket.example/agri/5.0/order/pay_notify";

    private PayOrder order;
    private String flag;
    /**
     * Set only after the server confirms payment; finish reads it to decide whether
     * UnpaidOrderEvent is posted.
     */
    private boolean paid;
    private TextView payStateTextView;
    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_cash);
        order = (PayOrder) getIntent().getSerializableExtra("order");
        flag = getIntent().getStringExtra("flag");
        // A missing extra becomes a blank PayOrder, so the getters below run on an object instead
        // of null.
        if (order == null) {
            order = new PayOrder();
        }
        ((TextView) findViewById(R.id.titleTextView)).setText("收银台");
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.orderIdTextView)).setText("订单号：" + first(order.getShowPayId(), order.getPayId()));
        ((TextView) findViewById(R.id.productsTextView)).setText("订购产品：" + first(order.getProducts(), order.getPros()));
        ((TextView) findViewById(R.id.priceTextView)).setText("应付金额：￥" + price());
        TextView dateView = (TextView) findViewById(R.id.dateTextView);
        // An order with an effective date shows it; otherwise the order time is shown, or an empty
        // label when that is also empty.
        if (!TextUtils.isEmpty(order.getEffectiveDate())) {
            dateView.setText("有效期：" + order.getEffectiveDate());
        } else {
            dateView.setText("下单时间：" + first(order.getAddTime(), ""));
        }
        payStateTextView = (TextView) findViewById(R.id.payStateTextView);
        payButton = (Button) findViewById(R.id.payButton);
        // Only the exact string "0" blocks payment; an empty or absent can_pay leaves the button
        // enabled.
        if ("0".equals(order.getCanPay())) {
            payButton.setEnabled(false);
            payStateTextView.setVisibility(View.VISIBLE);
            payStateTextView.setText("该订单暂不能支付");
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private String price() {
        // Total price wins; the plain price is used only when the total is null or empty, e.g.
        // total "" and price "9.9" gives "9.9".
        return first(order.getTotalPrice(), order.getPrice());
    }

    /** The id the server knows the order by: pre_order's pre_pay_id, else pay_id. */
    private String serverOrderId() {
        // The same id goes to the billing call and to pay_notify's pay_id, so both refer to one
        // order.
        return first(order.getPrePayId(), order.getPayId());
    }

    private String payWay() {
        int checked = ((RadioGroup) findViewById(R.id.payWayGroup)).getCheckedRadioButtonId();
        // Any checked id other than the Alipay button, including none (-1), pays by WeChat.
        return checked == R.id.alipayRadio ? "alipay" : "wechat";
    }

    private void pay() {
        if (!NetworkUtil.isConnected(this)) {
            Toast.makeText(this, "没有连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        String payWay = payWay();
        // A null trade number means billing did not complete; the server is not told and the order
        // stays unpaid.
        String tradeNo = BillingStandIn.pay(payWay, serverOrderId(), price());
        if (tradeNo == null) {
            payStateTextView.setVisibility(View.VISIBLE);
            payStateTextView.setText("支付未完成");
            Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
            return;
        }
        notifyPaid(payWay, tradeNo);
    }

    /** Tells the server the order is paid; its "0" closes the flow. */
    private void notifyPaid(final String payWay, final String tradeNo) {
        // The button stays disabled while the confirmation is in flight, so a second tap cannot
        // send another notify; every failure path enables it again.
        payButton.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, PAY_NOTIFY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("0".equals(json.optString("code"))) {
                        paid = true;
                        payStateTextView.setVisibility(View.VISIBLE);
                        payStateTextView.setText("支付成功");
                        Toast.makeText(CashPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new FinishEvent());
                        finish();
                        // Returning here skips enabling the button below, since the screen is
                        // closing.
                        return;
                    }
                    String msg = json.optString("msg");
                    Toast.makeText(CashPayActivity.this, TextUtils.isEmpty(msg) ? "支付结果确认失败" : msg,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a non-"0" code or a parse error, letting the user tap pay again.
                payButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                payButton.setEnabled(true);
                Toast.makeText(CashPayActivity.this, "服务器开小差了，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("product_type", "8");
                params.put("user_id", PrefsUtil.getString(CashPayActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                params.put("access_token", PrefsUtil.getString(CashPayActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                params.put("pay_id", serverOrderId());
                params.put("pay_way", payWay);
                params.put("trade_no", tradeNo);
                // A null flag is sent as an empty string rather than left out.
                params.put("flag", first(flag, ""));
                params.put("version", InitApp.APP_VERSION);
                // Signed over everything above, so "sign" is put last.
                params.put("sign", PaySigner.sign(params));
                return params;
            }
        };
        ((InitApp) getApplication()).addDefaultRequest(request);
    }

    @Override
    public void finish() {
        // The back image, the system back key and the success path all go through finish, so this
        // single check covers each of those exits.
        if (!paid) {
            EventBus.getDefault().post(new UnpaidOrderEvent());
        }
        super.finish();
    }

    private static String first(String value, String fallback) {
        // Returns value unless it is null or empty, otherwise fallback with null turned into "",
        // e.g. first(null, null) gives "".
        return TextUtils.isEmpty(value) ? (fallback == null ? "" : fallback) : value;
    }
}
