/*
 * Shows a paged, checkable list of collected contacts and deletes the checked ones on request.
 * onCreate wires the views and calls loadContacts("0") for the first page of up to 15 rows. The
 * load-more handler then passes the last row's collect_id as a cursor, and each later page is
 * appended to contacts. The adapter's check callback keeps selectedCount and the delete label in
 * step. The delete tap joins the checked collect_ids into deleteParams before deleteContacts sends
 * them. The load, check and delete paths all update contacts, selectedCount and the label.
 */
package com.ixrelor.agri.activity.persion;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.adapter.CheckableContactsAdapter;
import com.ixrelor.agri.bean.ConstactsBean;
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
 * 联系人编辑类
 */
public class ContactsEdActivity extends BaseActivity {

    /**
     * Toolbar label that shows the checked count as 删除(n) and also serves as the delete button.
     */
    @BindView(R.id.tv_toolbar_delete_count)
    TextView tv_delete;
    @BindView(R.id.tv_boolbar_delete_back)
    TextView tv_back;
    @BindView(R.id.tv_toolbar_delete_name)
    TextView tv_name;
    /**
     * Made visible only for first-page loads, where collectId is "0".
     */
    @BindView(R.id.contact_Progressbar)
    ProgressBar pb;
    @BindView(R.id.pc_constact_ed)
    PtrClassicFrameLayout ptrClassicFrameLayout;
    @BindView(R.id.lmlv_con_container)
    LoadMoreListViewContainer mLoadMoreListViewContainer;
    @BindView(R.id.lv_contacts_ed)
    ListView lv_contacts;
    /**
     * Container that showErrorLayout fills for offline, failure, server-code and empty-list cases.
     */
    @BindView(R.id.errorContainer)
    RelativeLayout rl_error;

    /**
     * Last parsed page; used only to reach its info list.
     */
    private ConstactsBean contactsBean;
    /**
     * Rows backing the list. A first-page load replaces this reference with the parsed list, and
     * later pages are appended to it. The last element's collect_id is the paging cursor.
     */
    private List<ConstactsBean.InfoBean> contacts = new ArrayList<>();
    private CheckableContactsAdapter contactsAdapter;

    /**
     * Replaced by a fresh map from getNetworkRequestHashMap on every load, so keys from an earlier
     * page do not carry over.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Filled by the delete tap and read by deleteContacts, so it must be set before that call.
     */
    private HashMap<String, String> deleteParams = new HashMap<>();
    /**
     * Comma-joined collect_id values of the checked rows; for example, rows with ids 7 and 9 give
     * "7,9".
     */
    private String selectedIds = "";
    /**
     * Moves by one on each check event and returns to 0 only after a successful delete.
     */
    private int selectedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_editor1);
        ButterKnife.bind(this);
        // The adapter is built before the listeners, because setAdapter and
        // setOnContactCheckListener below both need it.
        contactsAdapter = new CheckableContactsAdapter(this, contacts);
        //下拉刷新
        ptrClassicFrameLayout.setLoadingMinTime(1000);
        // checkCanDoRefresh always returns false, so pull-to-refresh never starts. onRefreshBegin
        // only completes the frame if it is reached.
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
        // Cursor "0" marks the first page: loadContacts shows the progress bar and replaces the
        // list rather than appending to it.
        loadContacts("0");
        //上拉加载刷新
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        integralUseDefaultHeader(ptrClassicFrameLayout, mLoadMoreListViewContainer);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(final LoadMoreContainer loadMoreView) {
                // With an empty list there is no last collect_id to page from, so no request is
                // made.
                if (contacts.size() != 0) {
                    // For example, if the last row has collect_id 42, the request carries
                    // collect_id "42" to fetch the page after it.
                    loadContacts("" + contacts.get(contacts.size() - 1).getCollect_id());
                }
            }
        });
        lv_contacts.setAdapter(contactsAdapter);
        contactsAdapter.setOnContactCheckListener(new CheckableContactsAdapter.OnContactCheckListener() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                // The pre-increment and pre-decrement change the count before it is put into the
                // label. From 2, a check shows 删除(3) and an uncheck shows 删除(1).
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
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every tap so that ids from an earlier tap are not prepended.
                selectedIds = "";
                // When nothing is checked, the tap does nothing.
                if (selectedCount != 0) {
                    for (ConstactsBean.InfoBean info : contactsAdapter.getCheckedItems()) {
                        // Rows leave the local list only once the server confirms the delete,
                        // and the adapter is then rebuilt from this list.
                        selectedIds += info.getCollect_id() + ",";
                    }
                    // Strips the trailing comma left by the loop, so "7,9," becomes "7,9".
                    selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
                    deleteParams = getNetworkRequestHashMap();
                    deleteParams.put("ids", selectedIds);
                    // The sign is computed after ids is put in, so it covers ids. Any key added
                    // after this line would not be covered by the sign.
                    deleteParams.put("sign", InitApp.instance.signParams(deleteParams));
                    deleteContacts();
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
        return "编辑通讯录";
    }

    /**
     * Loads one page of up to 15 contacts (pnum). collectId "0" means the first page; any other
     * value is the collect_id to continue after.
     */
    public void loadContacts(final String collectId) {
        requestParams = getNetworkRequestHashMap();
        requestParams.put("device_token", InitApp.deviceToken);
        requestParams.put("pnum", "15");
        requestParams.put("collect_id", collectId);
        if(collectId.equals("0")) {
            pb.setVisibility(View.VISIBLE);
        }
        // When offline, no request is sent; the error layout offers a retry that restarts from the
        // first page.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            rl_error.setVisibility(View.VISIBLE);
            showErrorLayout(rl_error, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadContacts("0");
                }
            }, 3);
        } else {
            rl_error.setVisibility(View.GONE);
            // The URL is built and signed from requestParams. The callback has two overrides: one
            // taking a Request and an Exception, and one taking the body as a String.
            b_2.d()
                    .a(InitApp.buildSignedUrl("http://api.example/research/1.0/address/get_collect_address?", requestParams, true))
                    .a()
                    .b(new d() {
                        // Hides the progress bar and ends both the refresh and the load-more
                        // state. loadMoreFinish(false, true) leaves load-more enabled, and the
                        // error layout's retry reloads from "0".
                        @Override
                        public void a(Request request, Exception e) {
                            pb.setVisibility(View.GONE);
                            ptrClassicFrameLayout.refreshComplete();
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                            rl_error.setVisibility(View.VISIBLE);
                            showErrorLayout(rl_error, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadContacts("0");
                                }
                            }, 3);
                        }

                        @Override
                        public void a(String string) {
                            pb.setVisibility(View.GONE);
                            try {
                                Gson gson = new Gson();
                                JSONObject jsonObject = new JSONObject(string);
                                if (jsonObject.getString("code").equalsIgnoreCase("0")) {
                                    //初始化-刷新
                                    if(collectId.equals("0")) {
                                        // Clearing before reassigning drops the old rows even
                                        // though contacts is then pointed at the parsed list.
                                        contacts.clear();
                                        contactsBean = gson.fromJson(string, ConstactsBean.class);
                                        contacts = contactsBean.getInfo();
                                        // A short page means there are no more pages. For example,
                                        // 9 rows call loadMoreFinish(false, false) and stop
                                        // further loads, while exactly 15 rows keep load-more on.
                                        if (contacts.size() < 15) {
                                            ptrClassicFrameLayout.refreshComplete();
                                            mLoadMoreListViewContainer.loadMoreFinish(false, false);
                                        } else {
                                            ptrClassicFrameLayout.refreshComplete();
                                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                        }
                                        //上拉加载
                                    }else {
                                        contactsBean = gson.fromJson(string, ConstactsBean.class);
                                        List<ConstactsBean.InfoBean> info = contactsBean.getInfo();
                                        // The same rule applies to appended pages. For example, 15
                                        // rows plus a page of 4 gives 19 rows, and load-more turns
                                        // off.
                                        if (info.size() < 15) {
                                            contacts.addAll(info);
                                            ptrClassicFrameLayout.refreshComplete();
                                            mLoadMoreListViewContainer.loadMoreFinish(false, false);
                                        } else {
                                            contacts.addAll(info);
                                            ptrClassicFrameLayout.refreshComplete();
                                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                        }
                                    }
                                    // An empty result shows the error layout instead of handing
                                    // the adapter an empty list.
                                    if(contacts.size() == 0) {
                                        rl_error.setVisibility(View.VISIBLE);
                                        showErrorLayout(rl_error,null,11);
                                    }else {
                                        contactsAdapter.setItems(contacts);
                                    }
                                } else if (jsonObject.getString("code").equalsIgnoreCase("1002")) {
                                    // Code 1002 shows the error layout with no retry listener.
                                    ptrClassicFrameLayout.refreshComplete();
                                    mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                    rl_error.setVisibility(View.VISIBLE);
                                    showErrorLayout(rl_error,null,4);
                                } else if (jsonObject.getString("code").equalsIgnoreCase("1003")) {
                                    // Code 1003 shows the error layout with a retry that reloads
                                    // the first page.
                                    ptrClassicFrameLayout.refreshComplete();
                                    mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                    rl_error.setVisibility(View.VISIBLE);
                                    showErrorLayout(rl_error,new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadContacts("0");
                                        }
                                    },0);
                                } else {
                                    // Any other code ends the indicators and leaves the list
                                    // unchanged.
                                    ptrClassicFrameLayout.refreshComplete();
                                    mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                            } catch (JSONException e) {
                                // A malformed body is logged, and the indicators are ended so the
                                // containers are not left in a loading state.
                                e.printStackTrace();
                                ptrClassicFrameLayout.refreshComplete();
                                mLoadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                        }
                    });
        }

    }

    /**
     * Sends deleteParams, which the delete tap must fill and sign first. The list is changed only
     * in the success branch.
     */
    public void deleteContacts() {
        b_2.d()
                .a("http://api.example/research/1.0/address/del_addresses")
                .a(deleteParams)
                .a()
                .b(new d() {
                    @Override
                    public void a(Request request, Exception e) {
                        // Only shows a toast; the rows and the selection stay as they were, so the
                        // user can tap again.
                        Toast.makeText(ContactsEdActivity.this, "删除收藏失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void a(String string) {
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            if (jsonObject.getString("code").equalsIgnoreCase("0")) {
                                Toast.makeText(ContactsEdActivity.this, "已删除收藏", Toast.LENGTH_SHORT).show();
                                // The deleted rows leave contacts here, now that the server has
                                // confirmed. The adapter, the count and the label are
                                // reset together here.
                                for (ConstactsBean.InfoBean info : contactsAdapter.getCheckedItems()) {
                                    contacts.remove(info);
                                }
                                contactsAdapter.resetItems(contacts);
                                selectedCount = 0;
                                tv_delete.setText("删除(0)");
                                // Deleting the last remaining rows shows the same empty layout
                                // that an empty load shows.
                                if(contacts.size() == 0) {
                                    rl_error.setVisibility(View.VISIBLE);
                                    showErrorLayout(rl_error,null,11);
                                }
                            } else if (jsonObject.getString("code").equalsIgnoreCase("1003")) {
                                // Code 1003 and every other non-zero code both show the server's
                                // msg and leave the list and selection untouched.
                                Toast.makeText(ContactsEdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ContactsEdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing code or msg field ends here with no
                            // toast.
                            e.printStackTrace();
                        }
                    }
                });
    }


}
