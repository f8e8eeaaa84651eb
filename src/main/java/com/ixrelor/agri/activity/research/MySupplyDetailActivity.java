/*
 * Shows one supply/demand entry, chosen by the "gongqiu_id" intent extra, as coloured HTML text
 * plus a tappable phone line. onCreate registers with EventBus, reads the id and wires the views
 * in initViews, then fetches the detail once. The response listener builds the content markup and
 * stores the mobile number in telNumber, which the phone line's click handler reads before
 * dialing. Expired-login codes prompt for a new login, and a FinishEvent from any screen closes
 * this one.
 */
package com.ixrelor.agri.activity.research;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.view.CustomTitleBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySupplyDetailActivity extends BaseActivity {

    /**
     * Read from the intent in initViews and sent as the request's gongqiu_id parameter. It is null
     * if the extra is absent.
     */
    private String supplyId;
    private TextView contentTextView, telTextView;
    /**
     * Stays empty until a successful response, and the phone line's click handler ignores taps
     * while it is empty.
     */
    private String telNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_supply);
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) { }
        // Must run before loadSupplyDetail because supplyId is read here.
        initViews();
        loadSupplyDetail();
    }

    private void initViews() {
        supplyId = getIntent().getStringExtra("gongqiu_id");
        ((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(6, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides closing itself, this hands a FinishEvent to EventBus.getDefault().post. onEvent below
                // finishes the screen when one arrives.
                finish();
                EventBus.getDefault().post(new FinishEvent());
            }
        });
        contentTextView = (TextView)findViewById(R.id.contentTV);
        telTextView = (TextView)findViewById(R.id.telTV);
        telTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is prefixed with the tel: scheme before being passed to call.
                if(!TextUtils.isEmpty(telNumber)) {
                    call("tel:" + telNumber);
                }
            }
        });
    }

    /**
     * Runs once from onCreate and has no refresh path. With no network nothing is sent and the
     * views keep their layout text.
     */
    private void loadSupplyDetail() {
        if(NetworkUtil.isNetworkAvailable(this)) {
            String url = "";
            try{
                HashMap<String, String> parameters = getNetworkRequestHashMap();
                parameters.put("gongqiu_id",supplyId);
                url = InitApp.buildSignedUrl(" http://api.datahub.example/research/1.0/gongqiu/detail?", parameters,false);
                LogUtil.e("detailUrl",url);
            }catch (Exception ex) {
            }
            PriorityRequest request = new PriorityRequest(0 /* GET */, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            LogUtil.e("detailRE", response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                if(obj.getString("code").equalsIgnoreCase("0")) {
                                    StringBuffer sb = new StringBuffer();
                                    JSONObject info = obj.getJSONObject("info");
                                    // info_type 1 gets the supply label in red. Any other value
                                    // gets the wanted-to-buy label in green.
                                    if(1 == info.getInt("info_type")){
                                        sb.append("<font color='#f43c3c'>[供应]</font><br/>");
                                    }else{
                                        sb.append("<font color='#64ac88'>[求购]</font><br/>");
                                    }
                                    JSONArray array = info.getJSONArray("detail");
                                    // Each detail item becomes one line with its filter name in
                                    // grey, a colon, and its value in dark text.
                                    for(int i = 0 ; i < array.length() ; i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        sb.append("<font color='#999999'>").append(item.getString("filter")).append("</font>");
                                        sb.append(":");
                                        sb.append("<font color='#333333'>").append(item.getString("value")).append("</font><br/>");
                                    }
                                    sb.append("<font color='#999999'>联系人:</font><font color='#333333'>").append(info.getString("contact")).append("</font>");
                                    // Html.fromHtml turns the font tags and <br/> breaks into
                                    // styled text in the view.
                                    contentTextView.setText(Html.fromHtml(sb.toString()));
                                    // The same mobile value is stored for dialing and shown
                                    // underlined in blue, so the tap target matches what is
                                    // displayed.
                                    telNumber = info.getString("mobile");
                                    StringBuffer sb1 = new StringBuffer();
                                    sb1.append("<font color='#999999'>联系方式:</font><font color='#418fe6'><u>").append(info.getString("mobile")).append("</u></font>");
                                    telTextView.setText(Html.fromHtml(sb1.toString()));
                                } else if ("1011".equalsIgnoreCase(obj
                                        .getString("code")) || "1012".equalsIgnoreCase(obj.getString("code"))) {
                                    // the login is no longer valid: ask the user to log in again
                                    clearUserCache(MySupplyDetailActivity.this);
                                    // The cached user data is cleared before the dialog appears
                                    // and again in either button. Both buttons close this screen,
                                    // and only the confirm button opens LoginActivity.
                                    InitApp.showConfirmDialog(
                                            MySupplyDetailActivity.this,
                                            obj.getString("msg"),
                                            "重新登录",
                                            "取消", new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {
                                                    InitApp.dismissDialog();
                                                    startActivity(new Intent(
                                                            MySupplyDetailActivity.this,
                                                            LoginActivity.class));
                                                    clearUserCache(MySupplyDetailActivity.this);
                                                    finish();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {
                                                    InitApp.dismissDialog();
                                                    clearUserCache(MySupplyDetailActivity.this);
                                                    finish();
                                                }
                                            });
                                } else {
                                    // Any other code shows the server's "msg" in a toast and
                                    // leaves the content empty.
                                    Toast.makeText(MySupplyDetailActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                // Missing keys such as info_type, detail or mobile end up here and
                                // are only printed. telNumber is set after the content, so a
                                // failure partway through can leave the text shown with no number
                                // to call.
                                ex.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                // On a network error a short message is shown; the screen keeps its initial text and
                // tapping the phone line does nothing.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MySupplyDetailActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();

                }
            });
            (((InitApp) getApplication())).addDefaultRequest(request);
        }
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "我的供求";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of the EventBus.getDefault().register(this) call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its onEvent name and FinishEvent parameter, and it closes
     * this screen whichever screen posted the event.
     */
    public void onEvent(FinishEvent finishEvent) {
        finish();
    }
}
