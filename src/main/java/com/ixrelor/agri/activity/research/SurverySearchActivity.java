/*
 * Searches survey reports by keyword and shows them in a paged list with pull-to-refresh and
 * load-more. The search button, the Enter key, pull-down, load-more and error retry all end in
 * searchReports. It reads the shared pageNumber to build a signed GET request and queues it
 * through the application's Volley queue. The response handler either replaces the results (page
 * 1) or appends to them; this is the list handed to the adapter. Callers set pageNumber before the
 * call: 1 for a new search or refresh, or incremented by load-more, and a failed request rolls it
 * back. The activity registers on EventBus, so a posted FinishEvent finishes it.
 */
package com.ixrelor.agri.activity.research;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.SurveyAdapter;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.view.ClearEditText;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.db.NetworkUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurverySearchActivity extends BaseActivity {
    private ClearEditText searchInput; // 关键字输入控件
    private TextView searchButton; // 搜索按钮
    /**
     * One-based page shared by every trigger. The response handler reads it when the reply
     * arrives, so its value then decides whether old results are cleared.
     */
    private int pageNumber = 1;
    private PtrClassicFrameLayout refreshLayout; // 刷新框架
    /**
     * A new dialog is created for each request and set to null once dismissed.
     */
    private ProgressDialog progressDialog;
    private ListView resultList = null; // 搜索结果列表
    private SurveyAdapter resultAdapter = null; // 数据适配器
    /**
     * Passed to SurveyAdapter in initViews. The response handler changes this list and then calls
     * notifyDataSetChanged.
     */
    private List<NewsItem> results = new ArrayList<NewsItem>();  // 数据列表
    private LoadMoreListViewContainer loadMoreContainer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survery_search);
        // A registration failure is swallowed; onDestroy still unregisters.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        initViews();
    }

    private void initViews() {
        ((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(-1,
                   new View.OnClickListener() { // 回退按钮
                       @Override
                       public void onClick(View v) {
                           finish();
                       }
                   });
        ((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(6, new View.OnClickListener() {// 关闭按钮
            @Override
            public void onClick(View v) {
                finish();
                EventBus.getDefault().post(
                          new FinishEvent());
            }
        });
        searchButton = (TextView) findViewById(R.id.searchB);
        searchButton.setOnClickListener(new View.OnClickListener() { // 搜索
          @Override
          public void onClick(View v) {
              // Blank or whitespace-only input is rejected with a toast and sends no request.
              if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                  Toast.makeText(SurverySearchActivity.this, "搜索内容不能为空",
                            Toast.LENGTH_SHORT).show();
                  return;
              }
              // Resetting to page 1 makes the response handler replace the previous results
              // instead of appending.
              pageNumber = 1;
              hiddenSoftInput(searchButton);
              searchReports(); // 获取搜索结果
          }
      });

        // 输入框内容改变监听器
        searchInput = (ClearEditText) findViewById(R.id.searchE);
        searchInput.addTextChangedListener(new TextWatcher() {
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
                // The button look follows whether there is text. Clearing the input restores the
                // initial showRL panel and hides the result, no-data and error views; the results
                // list itself is kept.
                if (s.length() > 0) {
                    searchButton
                              .setBackgroundResource(R.drawable.report_search_btn_pressed);
                } else {
                    searchButton
                              .setBackgroundResource(R.drawable.report_search_btn_normal);
                    findViewById(R.id.showRL).setVisibility(View.VISIBLE);
                    findViewById(R.id.noDataRL).setVisibility(View.GONE);
                    findViewById(R.id.dataSV).setVisibility(View.GONE);
                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                }
            }
        });
        searchInput.setOnKeyListener( new View.OnKeyListener() { // 软键盘事件监听器
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
              try {
                  // Only key-up of Enter triggers a search and is consumed. Key-down and other
                  // keys return false and get default handling. Exceptions are swallowed and also
                  // return false.
                  if (keyCode == KeyEvent.KEYCODE_ENTER
                              && event.getAction() == KeyEvent.ACTION_UP) {
                      if (TextUtils.isEmpty(searchInput.getText().toString()
                                .trim())) {
                          Toast.makeText(SurverySearchActivity.this,
                                    "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                          return true;
                      } else {
                          pageNumber = 1;
                          hiddenSoftInput(searchInput);
                          searchReports(); // 获取搜索结果
                      }
                      return true;
                  }
              } catch (Exception e) {
              }
              return false;
          }
      });

        // 搜索结果列表
        resultList = (ListView) findViewById(android.R.id.list);
        resultAdapter = new SurveyAdapter(SurverySearchActivity.this, results); // 数据适配器
        // 列表项目点击事件
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Intent intent = new Intent(SurverySearchActivity.this, SurveyReportDetailActivity.class);
            // arg2 is the clicked position. Both ids are turned into strings with "" + before
            // being put in the intent.
            intent.putExtra("report_id", "" +results.get(arg2).getReportId());
            intent.putExtra("research_id", "" + results.get(arg2).getResearchId());
            startActivity(intent);
          }
        });
        // 刷新框架
        refreshLayout =(PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
        // The refresh header stays visible for at least 1000 ms even if the reply is faster.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(
                      PtrFrameLayout frame, View content,
                      View header) {
                // Pull-down is allowed only when the result list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(
                          frame, resultList, header);
            }
            // 下拉刷新事件
            @Override
            public void onRefreshBegin(
                      PtrFrameLayout frame) {
                pageNumber = 1;
                // Resets load-more to "not empty, more available" before fetching page 1 again.
                loadMoreContainer.loadMoreFinish(false, true);
                searchReports(); // 获取搜索数据
            }
        });
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
        // default header
        integralUseDefaultHeader(refreshLayout,
                  loadMoreContainer);
        // 加载更多
        loadMoreContainer
                  .setLoadMoreHandler(new LoadMoreHandler() {
                      @Override
                      public void onLoadMore(
                                LoadMoreContainer container) {
                          // Increments before the fetch. The error listener decrements it, so a
                          // failed load-more asks for the same page next time.
                          pageNumber++;
                          searchReports(); // 获取搜索数据
                      }
                  });
        resultList.setAdapter(resultAdapter);
    }

    /**
     * 网络获取搜索数据
     */
    private void searchReports() {
        // Offline: the panel is hidden and the error view gets a retry that re-checks the keyword.
        // The retry keeps pageNumber, so it asks for the same page again.
        if (!NetworkUtil.isNetworkAvailable(this)) { // 没有网络
            findViewById(R.id.showRL).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), // 显示错误提示框
                      new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              if (TextUtils.isEmpty(searchInput
                                        .getText().toString().trim())) {
                                  Toast.makeText(
                                            SurverySearchActivity.this, "搜索内容不能为空",
                                            Toast.LENGTH_SHORT).show();
                              } else {
                                  hiddenSoftInput(searchInput);
                                  searchReports(); // 获取搜索结果
                              }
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

            String url = "";
            try {
                HashMap<String, String> params = getNetworkRequestHashMap();
                // The keyword is URL-encoded as UTF-8 before the parameters are signed into the
                // URL.
                params.put("keyword",URLEncoder.encode(searchInput.getText().toString(), "utf-8"));
                params.put("page", pageNumber + "");
                // page_count 20 matches the size test in loadMoreFinish below: a full page of 20
                // means more may follow.
                params.put("page_count", "20");
                url = " http://mapi.service.example/research/1.0/searchreport?";
                String newUrl = InitApp.buildSignedUrl(url, params, false);
                url = newUrl;
            } catch (Exception e) {
            }

            // 发送搜索请求
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                      new Response.Listener<String>() {
                          @Override
                          public void onResponse(String responseString) {
                              // Every reply, whatever its code, ends the pull-to-refresh
                              // animation.
                              refreshLayout.refreshComplete(); // 关闭刷新框架
                              try {
                                  if (progressDialog != null
                                            && progressDialog.isShowing()) {
                                      progressDialog.dismiss();
                                      progressDialog = null;
                                  }
                                  JSONObject repJson = new JSONObject(
                                            responseString);
                                  // A reply without a "code" field changes nothing beyond
                                  // dismissing the dialog.
                                  if (repJson.has("code")) {
                                      if ("0".equalsIgnoreCase(repJson
                                                .getString("code"))) { // 返回成功
                                          // On page 1 the old results are cleared first, so a
                                          // refresh or new search replaces the list.
                                          if (pageNumber == 1) {
                                              results.clear();
                                              resultAdapter.notifyDataSetChanged();
                                          }
                                          // Items are parsed into a temporary list first. A
                                          // missing field makes getString or getInt throw, and
                                          // then none of that page's items are added to results.
                                          JSONArray reports = repJson.getJSONArray("info");
                                          List<NewsItem> currentNewsItems = new ArrayList<NewsItem>();
                                          for (int i = 0; i < reports.length(); i++) {
                                              JSONObject item = reports.getJSONObject(i);
                                              NewsItem currentNewsItem = new NewsItem();
                                              currentNewsItem.setTitle(item.getString("title"));
                                              currentNewsItem.setReportId(item.getInt("report_id"));
                                              currentNewsItem.setResearchId(item.getInt("research_id"));
                                              currentNewsItem.setAddDate(item.getString("add_date"));
                                              currentNewsItem.setResearchType(item.getInt("research_type"));
                                              currentNewsItems.add(currentNewsItem);
                                          }
                                          for (int i = 0; i < currentNewsItems.size(); i++) {
                                              results.add(currentNewsItems.get(i));
                                          }
                                          // The arguments are (empty, hasMore). With 20 items this
                                          // gives (false, true); with 7, (false, false); with 0,
                                          // (true, false), which the empty branch below overrides.
                                          loadMoreContainer.loadMoreFinish(
                                          currentNewsItems.isEmpty(),
                                          !currentNewsItems.isEmpty() && currentNewsItems.size() >= 20);
                                          if (currentNewsItems.size() > 0) { // 显示报告列表
                                              resultAdapter.notifyDataSetChanged(); // 通知数据发生变化
                                              findViewById(R.id.showRL).setVisibility(View.VISIBLE);
                                              findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                              findViewById(R.id.noDataRL).setVisibility(View.GONE);
                                              findViewById(R.id.dataSV).setVisibility(View.VISIBLE);
                                          } else {
                                              // An empty page 1 shows the no-data view and resets
                                              // load-more to (false, true). An empty later page
                                              // marks "no more" and keeps the existing list
                                              // visible.
                                              if (pageNumber == 1) {
                                                  loadMoreContainer.loadMoreFinish(false, true); // 刷新数据为空
                                                  findViewById(R.id.showRL).setVisibility(View.VISIBLE);
                                                  findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                                  findViewById(R.id.noDataRL).setVisibility(View.VISIBLE); // 显示无数据提示
                                                  findViewById(R.id.dataSV).setVisibility(View.GONE);
                                              } else {
                                                  loadMoreContainer.loadMoreFinish(false, false); // 无更多内容
                                                  findViewById(R.id.showRL).setVisibility(View.VISIBLE);
                                                  findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                                  findViewById(R.id.noDataRL).setVisibility(View.GONE);
                                                  findViewById(R.id.dataSV).setVisibility(View.VISIBLE);
                                              }
                                          }
                                      } else if ("1011".equalsIgnoreCase(repJson
                                                .getString("code"))
                                                  || "1012".equalsIgnoreCase(repJson
                                                            .getString("code"))) { // 重复登录或者用户失效，重新登录
                                          // For codes 1011 and 1012, both buttons clear the cached
                                          // user and finish this screen; "重新登录" also opens
                                          // LoginActivity first.
                                          InitApp.showStyledDialog(SurverySearchActivity.this,
                                                    repJson.getString("msg"), "", "取消", "重新登录",
                                                    new View.OnClickListener() {
                                                        public void onClick(View v) {
                                                            InitApp.dismissDialog();
                                                            clearUserCache(SurverySearchActivity.this);
                                                            finish();
                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        public void onClick(View v) {
                                                            InitApp.dismissDialog();
                                                            clearUserCache(SurverySearchActivity.this);
                                                            startActivity(new Intent(SurverySearchActivity.this,
                                                                      LoginActivity.class));
                                                            finish();
                                                        }
                                                    }, null, false);
                                      } else { // 显示刷新提示
                                          // Any other code shows the error container through
                                          // showErrorLayout, and the list views are left as they
                                          // were.
                                          findViewById(R.id.errorContainer)
                                                    .setVisibility(View.VISIBLE);
                                          showErrorLayout(
                                                    findViewById(R.id.errorContainer), // 显示错误提示框
                                                    new View.OnClickListener() {// 设置提示框刷新点击事件
                                                        @Override
                                                        public void onClick(View v) {
                                                        }
                                                    }, 0);
                                      }
                                  }
                              } catch (Exception e) {
                                  // A parse error only dismisses the dialog; the visible views and
                                  // pageNumber stay as they were.
                                  if (progressDialog != null
                                            && progressDialog.isShowing()) {
                                      progressDialog.dismiss();
                                      progressDialog = null;
                                  }
                                  e.printStackTrace();
                              }
                          }
                      }, new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError volleyError) {
                      refreshLayout.refreshComplete(); // 关闭刷新框架
                      // Rolls back the load-more increment; page 1 is never lowered below 1.
                      if (pageNumber > 1) {
                          pageNumber--; // 加载更多失败，下次重新加载这一页
                      }
                      // Load-more is reset to "not empty, more available" so the user can trigger
                      // it again.
                      loadMoreContainer.loadMoreFinish(false, true);
                      if (progressDialog != null
                                && progressDialog.isShowing()) {
                          progressDialog.dismiss();
                          progressDialog = null;
                      }
                  }
              });
            ((InitApp) getApplication()).addDefaultRequest(stringRequest); // 添加请求
        }
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "调研搜索";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls this onEvent method for each posted FinishEvent while the activity
     * is registered.
     */
    public void onEvent(FinishEvent event) {
        finish();
    }
}
