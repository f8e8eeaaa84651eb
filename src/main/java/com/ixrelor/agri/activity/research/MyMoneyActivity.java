/*
 * Shows the user's gold coin balance, an optional expiry date and a paged list of coin log entries
 * fetched from the account API. onResume starts a refresh 150 ms after the screen appears; the
 * pull-to-refresh handler resets page to 0 and the load-more handler increments it, and both then
 * call loadAccountData. loadAccountData queues a signed GET request on the application's request
 * queue. Its response listener clears or extends logList, which the adapter shares, and sets the
 * load-more state and whether the list or the error layout is visible. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, so a posted FinishEvent closes it.
 */
package com.ixrelor.agri.activity.research;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.MoneyAdapter;
import com.ixrelor.agri.db.LogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.event.FinishEvent;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.Request;

public class MyMoneyActivity extends BaseActivity {

    /**
     * Filled only from a successful response: moneyTextView gets total_gold, and dateTextView
     * shows the expiry date or is hidden when that value is empty.
     */
    private TextView moneyTextView = null, dateTextView;
    private MoneyAdapter logAdapter = null;
    /**
     * The same list instance is handed to MoneyAdapter, so adding or clearing entries followed by
     * notifyDataSetChanged is how new rows reach the screen.
     */
    private List<String> logList = new ArrayList<String>();
    private PtrClassicFrameLayout refreshLayout = null;
    private LoadMoreListViewContainer loadMoreContainer = null;
    /**
     * Zero-based page index sent as the "page" parameter. The response listener reads it as well:
     * on page 0 it replaces logList, and on later pages it appends to it.
     */
    private int page = 0;
    private ListView listView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from registering is swallowed, so the screen still opens.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_my_money);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.backIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rechargeTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMoneyActivity.this, RechargeActivity.class);
                intent.putExtra("source", "ad");
                startActivity(intent);
            }
        });
        findViewById(R.id.iv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. dg is final so the close button's listener
                // can dismiss it, and a touch outside the dialog also dismisses it.
                final Dialog dg = new Dialog(MyMoneyActivity.this, R.style.CommonDialog1);
                View view = LayoutInflater.from(MyMoneyActivity.this).inflate(R.layout.dialog_re_help, null);
                TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
                tv_message.setText("您通过每日抽奖所得金币,行情竞猜所得金币、分享所得金币等均可无限期使用，仅平台上线时赠送您的金币到期后清零。");

                view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dg != null && dg.isShowing()) {
                            dg.dismiss();
                        }
                    }
                });

                dg.setContentView(view);
                dg.setCanceledOnTouchOutside(true);
                dg.show();
            }
        });
        findViewById(R.id.homeIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen, then hands a FinishEvent to EventBus.getDefault().post. onEvent below
                // finishes the screen when a FinishEvent arrives.
                finish();
                EventBus.getDefault().post(new FinishEvent());
            }
        });
        moneyTextView = (TextView) findViewById(R.id.moneyTV);
        dateTextView = (TextView) findViewById(R.id.tv_date);
        listView = (ListView) findViewById(android.R.id.list);
        logAdapter = new MoneyAdapter(this, logList);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
        // Keeps the refresh header visible for at least 1000 ms, even when the response comes back
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                // Resetting to page 0 makes the response replace the list. The
                // loadMoreFinish(false, true) call re-enables loading more in case an earlier
                // short page had disabled it.
                page = 0;
                loadMoreContainer.loadMoreFinish(false, true);
                loadAccountData();
            }

            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
                // Pulling down is allowed only when the list can't scroll up any further.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, listView,
                        header);
            }
        });
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
        integralUseDefaultHeader(refreshLayout, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer frame) {
                // Advanced before the request, so the response listener sees the page it asked
                // for.
                page++;
                loadAccountData();
            }
        });
        // Loads the next page on its own when the user scrolls to the end of the list.
        loadMoreContainer.setAutoLoadMore(true);
        listView.setAdapter(logAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delay lets the layout settle first. autoRefresh runs onRefreshBegin, so each return
        // to this screen reloads from page 0.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * Does nothing when there is no network. If building the URL throws, the exception is ignored
     * and the request is still sent with the URL built so far.
     */
    private void loadAccountData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            String url = "";
            try {
                HashMap<String, String> parameters = getNetworkRequestHashMap();
                // The page size of 20 is also the threshold the response listener uses to decide
                // whether more pages exist.
                parameters.put("per_page", "20");
                parameters.put("page", page+"");
                parameters.put("with_log", "1");
                parameters.put("with_exprie", "1");
                // The stored user id goes into the path and is an empty string when none is saved.
                url = InitApp.buildSignedUrl(String.format(
                                " http://api.datahub.example/research/1.0/api/account/%s?",
                                PrefsUtil.getString(MyMoneyActivity.this, "USER_PRIVATE_DATA",
                                        "USER_ID_KEY", "")), parameters,
                        true);
                LogUtil.e("accountUrl", url);
            } catch (Exception ex) {
            }
            PriorityRequest request = new PriorityRequest(
                    Request.Method.GET,
                    url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            LogUtil.e("accountRE", response);
                            // Called before parsing, so the refresh header stops even when the
                            // body is malformed.
                            refreshLayout.refreshComplete();
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getString("code").equalsIgnoreCase("0")) {
                                    // Clearing only on page 0 makes a refresh replace the rows,
                                    // while load-more appends to them.
                                    if (page == 0) {
                                        logList.clear();
                                    }
                                    //展示截止时间
                                    if (TextUtils.isEmpty(obj.getJSONObject("info").getString("exprie_dt"))) {
                                        dateTextView.setVisibility(View.GONE);
                                    } else {
                                        dateTextView.setVisibility(View.VISIBLE);
                                        dateTextView.setText("金币截止日期:" + obj.getJSONObject("info").getString("exprie_dt"));
                                    }
                                    moneyTextView.setText(obj.getJSONObject("info").getString("total_gold"));

                                    JSONArray array = obj.getJSONObject("info")
                                            .getJSONArray("criculation_logs");
                                    ArrayList<String> tempList = new ArrayList<String>();
                                    // each log entry is stored as "first==second" for the adapter
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONArray arr = array
                                                .getJSONArray(i);
                                        tempList.add(arr.getString(0) + "=="
                                                + arr.getString(1));
                                    }
                                    for (int j = 0; j < tempList.size(); j++) {
                                        logList.add(tempList.get(j));
                                    }
                                    // Arguments are (empty result, has more). For example, 20
                                    // entries give (false, true), 7 give (false, false) and 0 give
                                    // (true, false).
                                    loadMoreContainer.loadMoreFinish(tempList.isEmpty(), tempList.isEmpty() || tempList.size() < 20 ? false : true);
                                    if (tempList.size() > 0) {
                                        logAdapter.notifyDataSetChanged();
                                        findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                        findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                    } else {
                                        // An empty first page hides the list and shows the error
                                        // layout. An empty later page keeps the rows already
                                        // loaded and turns off loading more.
                                        if (page == 0) {
                                            loadMoreContainer.loadMoreFinish(false, true);
                                            findViewById(R.id.pullRefreshContainer).setVisibility(View.GONE);
                                            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                            showErrorLayout(findViewById(R.id.errorContainer), null, 4);
                                        } else {
                                            loadMoreContainer.loadMoreFinish(false, false);
                                            findViewById(R.id.pullRefreshContainer).setVisibility(View.VISIBLE);
                                            findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                        }
                                    }
                                } else if ("1011".equalsIgnoreCase(obj
                                        .getString("code")) ||
                                        "1012".equalsIgnoreCase(obj
                                                .getString("code"))) {
                                    // the login is no longer valid: ask the user to log in again
                                    clearUserCache(MyMoneyActivity.this);
                                    InitApp.showConfirmDialog(
                                            MyMoneyActivity.this,
                                            obj.getString("msg"),
                                            "重新登录",
                                            "取消", new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {
                                                    InitApp.dismissDialog();
                                                    startActivity(new Intent(
                                                            MyMoneyActivity.this,
                                                            LoginActivity.class));
                                                    clearUserCache(MyMoneyActivity.this);
                                                    MyMoneyActivity.this
                                                            .finish();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {
                                                    InitApp.dismissDialog();
                                                    clearUserCache(MyMoneyActivity.this);
                                                    finish();
                                                }
                                            });
                                } else {
                                    // Any other code shows the server's "msg" in a toast and
                                    // leaves the list unchanged.
                                    Toast.makeText(MyMoneyActivity.this,
                                            obj.getString("msg"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                // Missing keys or invalid JSON end up here. They are printed and
                                // the screen keeps its current state.
                                ex.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // A network error makes only the same refreshLayout.refreshComplete() call that a response
                    // makes. Nothing else on screen changes.
                    refreshLayout.refreshComplete();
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
        return "调研金币";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of the EventBus.getDefault().register(this) call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its onEvent name and FinishEvent parameter. Because this
     * screen also posts FinishEvent from the home button, every registered screen with this
     * handler finishes together.
     */
    public void onEvent(FinishEvent finishEvent) {
        finish();
    }
}
