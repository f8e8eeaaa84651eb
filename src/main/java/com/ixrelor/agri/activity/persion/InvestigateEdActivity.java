/*
 * Shows a paged, checkable list of collected research reports and cancels the collection of the
 * checked ones. onCreate calls loadReports("") for the first page of up to 15 rows. Load-more then
 * passes the last row's collect_time as a cursor, and each later page is appended to reports.
 * Check events keep selectedCount and the delete label in step. The delete tap joins the checked
 * report_id values into cancelParams for cancelCollect. The back button posts "true" on the
 * default EventBus before finishing.
 */
package com.ixrelor.agri.activity.persion;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.adapter.InvestigateAdapter;
import com.ixrelor.agri.bean.InvestigateBean;
import com.ixrelor.agri.db.NetworkUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.m.a.a.b_2;
import com.m.a.a.b.d;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑调研报告界面
 */
public class InvestigateEdActivity extends BaseActivity {

    @BindView(R.id.tv_toolbar_delete_count)
    TextView tv_delete;
    @BindView(R.id.tv_boolbar_delete_back)
    TextView tv_back;
    @BindView(R.id.tv_toolbar_delete_name)
    TextView tv_name;
    /**
     * Made visible only when loadReports is called with an empty collectTime.
     */
    @BindView(R.id.investigate_Progressbar)
    ProgressBar pb;
    @BindView(R.id.pc_investigate_ed)
    PtrClassicFrameLayout ptrClassicFrameLayout;
    @BindView(R.id.lmlv_invest_ed_container)
    LoadMoreListViewContainer mLoadMoreListViewContainer;
    @BindView(R.id.lv_investigate_ed)
    ListView lv_contacts;
    @BindView(R.id.errorContainer)
    RelativeLayout rl_error;

    private InvestigateBean reportBean;
    /**
     * Rows backing the list. A first-page load replaces this reference, and later pages are
     * appended to it. The last element's collect_time is the paging cursor.
     */
    private List<InvestigateBean.InfoBean> reports = new ArrayList<>();
    private InvestigateAdapter reportAdapter;
    HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Filled by the delete tap and read by cancelCollect.
     */
    HashMap<String, String> cancelParams = new HashMap<>();
    /**
     * Moves by one per check event and resets to 0 only after a successful cancel.
     */
    private int selectedCount = 0;
    /**
     * Comma-joined report_id values of the checked rows. It is rebuilt from empty on every delete
     * tap.
     */
    private String selectedIds = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investiager_editor);
        ButterKnife.bind(this);
        // The toolbar title is set in code rather than taken from the layout.
        tv_name.setText("编辑调研报告");
        reportAdapter = new InvestigateAdapter(this, reports);
        //下拉刷新
        ptrClassicFrameLayout.setLoadingMinTime(1000);
        // Pull-to-refresh is disabled, because checkCanDoRefresh always returns false.
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                frame.refreshComplete();
            }
        });
        // Here an empty string marks the first page, tested with TextUtils.isEmpty.
        loadReports("");
        //上拉加载刷新
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        integralUseDefaultHeader(ptrClassicFrameLayout, mLoadMoreListViewContainer);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(final LoadMoreContainer loadMoreView) {
                // An empty list has no collect_time to continue from, so no request is made.
                if (reports.size() != 0) {
                    // For example, a last row with collect_time 1500 requests the page after it
                    // with collect_time "1500".
                    loadReports("" + reports.get(reports.size() - 1).getCollect_time());
                }
            }
        });
        lv_contacts.setAdapter(reportAdapter);
        reportAdapter.setListener(new InvestigateAdapter.InvestigateCheckListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    tv_delete.setText("删除(" + ++selectedCount + ")");
                } else {
                    tv_delete.setText("删除(" + --selectedCount + ")");
                }
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any String subscriber on the default bus receives "true" when leaving by this
                // button. A successful cancel does not post.
                EventBus.getDefault().post("true");
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no checked rows the tap does nothing, and selectedIds keeps its last value.
                if (selectedCount != 0) {
                    selectedIds = "";
                    for (InvestigateBean.InfoBean info : reportAdapter.getCheckedItems()) {
                        // Rows stay in the local list until the server answers. They are removed
                        // and the adapter is rebuilt only on success.
                        // The ids sent are report_id values, unlike the collect_time used for
                        // paging.
                        selectedIds += info.getReport_id() + ",";
                    }
                    // Removes the trailing comma, so "3,5," becomes "3,5".
                    selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
                    cancelParams = getNetworkRequestHashMap();
                    cancelParams.put("collect", "0");
                    cancelParams.put("report_id", selectedIds);
                    // The sign is computed last, so it covers collect and report_id.
                    cancelParams.put("sign", InitApp.instance.signParams(cancelParams));
                    cancelCollect();
                }
            }
        });
    }

    @Override
    protected Context getPageContext() {
        return this;
    }

    @Override
    protected String getPageName() {
        return "编辑调研报告";
    }

    /**
     * Loads one page of up to 15 reports (page_count). An empty collectTime fetches the first
     * page; otherwise the value is the collect_time to continue after.
     */
    private void loadReports(final String collectTime) {
        if(TextUtils.isEmpty(collectTime)) {
            pb.setVisibility(View.VISIBLE);
        }
        requestParams = getNetworkRequestHashMap();
        requestParams.put("page_count", "15");
        requestParams.put("collect_time", collectTime);
        // When offline, no request is sent; the retry reloads the first page.
        if(!NetworkUtil.isNetworkAvailable(this)) {
            rl_error.setVisibility(View.VISIBLE);
            showErrorLayout(rl_error, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadReports("");
                }
            }, 3);
        }else {
        rl_error.setVisibility(View.GONE);
        b_2.d()
                .a(InitApp.buildSignedUrl("http://api.example/research/1.0/reportclist?", requestParams, true))
                .a()
                .c(200)
                .b(new d() {
                    @Override
                    public void a(Request request, Exception e) {
                        pb.setVisibility(View.GONE);
                        ptrClassicFrameLayout.refreshComplete();
                        mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        rl_error.setVisibility(View.VISIBLE);
                        showErrorLayout(rl_error,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rl_error.setVisibility(View.GONE);
                                loadReports("");
                            }
                        },0);
                    }

                    @Override
                    public void a(String string) {
                        pb.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            if (jsonObject.getString("code").equalsIgnoreCase("0")) {
                                if (TextUtils.isEmpty(collectTime)) {
                                    reports.clear();
                                    reportBean = gson.fromJson(string, InvestigateBean.class);
                                    reports = reportBean.getInfo();
                                    // Fewer than 15 rows ends paging. For example, 15 rows keep
                                    // load-more on, and 12 rows call loadMoreFinish(false, false).
                                    if (reports.size() < 15) {
                                        ptrClassicFrameLayout.refreshComplete();
                                        mLoadMoreListViewContainer.loadMoreFinish(false, false);
                                    } else {
                                        ptrClassicFrameLayout.refreshComplete();
                                        mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                    }
                                    //上拉加载
                                } else {
                                    reportBean = gson.fromJson(string, InvestigateBean.class);
                                    List<InvestigateBean.InfoBean> info = reportBean.getInfo();
                                    // For appended pages the same rule applies. For example, 30
                                    // rows plus 7 gives 37 rows, and load-more turns off.
                                    if (info.size() < 15) {
                                        reports.addAll(info);
                                        ptrClassicFrameLayout.refreshComplete();
                                        mLoadMoreListViewContainer.loadMoreFinish(false, false);
                                    } else {
                                        reports.addAll(info);
                                        ptrClassicFrameLayout.refreshComplete();
                                        mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                    }
                                }
                                // With no rows, the error layout is shown instead of updating the
                                // adapter.
                                if(reports.size() == 0) {
                                    rl_error.setVisibility(View.VISIBLE);
                                    showErrorLayout(rl_error,null,11);
                                }else {
                                    reportAdapter.setItems(reports);
                                }
                            } else if (jsonObject.getString("code").equalsIgnoreCase("1002")) {
                                // Code 1002 shows the error layout with no retry.
                                ptrClassicFrameLayout.refreshComplete();
                                mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                rl_error.setVisibility(View.VISIBLE);
                                showErrorLayout(rl_error,null,4);
                            } else if (jsonObject.getString("code").equalsIgnoreCase("1003")) {
                                // Code 1003 shows the error layout with a retry that hides it and
                                // reloads the first page.
                                ptrClassicFrameLayout.refreshComplete();
                                mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                rl_error.setVisibility(View.VISIBLE);
                                showErrorLayout(rl_error,new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        rl_error.setVisibility(View.GONE);
                                        loadReports("");
                                    }
                                },0);
                            } else {
                                // Other codes end the indicators and keep the current rows.
                                ptrClassicFrameLayout.refreshComplete();
                                mLoadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                        } catch (JSONException e) {
                            // Ends both indicators so a bad body does not leave the list in a
                            // loading state.
                            e.printStackTrace();
                            ptrClassicFrameLayout.refreshComplete();
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        }
                    }
                });
        }
    }

    /**
     * Sends cancelParams, which the delete tap must fill and sign beforehand. Rows leave reports
     * only when the reply's code is "0".
     */
    public void cancelCollect() {
        b_2.g()
                .a("http://api.example/research/1.0/reportcollect")
                .a(cancelParams)
                .a()
                .b(new d() {
                    @Override
                    public void a(Request request, Exception e) {
                        // Only shows a toast; the checked rows and the count stay, so the tap can
                        // be repeated.
                        Toast.makeText(InvestigateEdActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void a(String string) {
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            if (jsonObject.getString("code").equalsIgnoreCase("0")) {
                                Toast.makeText(InvestigateEdActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                                // The cancelled rows are removed from reports here. The adapter,
                                // count, label and ids are reset together so the next selection
                                // starts from zero.
                                for (InvestigateBean.InfoBean info : reportAdapter.getCheckedItems()) {
                                    reports.remove(info);
                                }
                                reportAdapter.resetItems(reports);
                                selectedCount = 0;
                                tv_delete.setText("删除(0)");
                                selectedIds = "";
                                // Cancelling the last rows shows the same empty layout as an empty
                                // load.
                                if(reports.size() == 0) {
                                    rl_error.setVisibility(View.VISIBLE);
                                    showErrorLayout(rl_error,null,11);
                                }
                            } else {
                                // Any non-zero code shows the server's msg and changes nothing
                                // locally. A missing msg throws and is caught below.
                                Toast.makeText(InvestigateEdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
