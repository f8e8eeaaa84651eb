/*
 * Shows quiz results in a pinned-header expandable list, grouped by each result's group key, with
 * every group expanded and group taps consumed so groups stay open. Results passed to the
 * constructor are grouped in initViews and handed to the adapter. requestQuizResults fetches the
 * same kind of data from the server and feeds it through the same grouping, height and expand
 * steps. The dialog cannot be cancelled by touching outside it and closes through the close icon.
 */
package com.ixrelor.agri.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.adapter.GuessResultAdapter;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.model.GuessBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessResultDialog extends Dialog implements View.OnClickListener{

    private Activity activity;

    private ImageView closeIcon;

    public GuessResultDialog(Activity context, List<GuessBean> results) {
        super(context, R.style.orderDialog);
        setCanceledOnTouchOutside(false);
        activity = context;
        quizResults = results;
    }

    private GuessResultAdapter adapter;
    private PinnedHeaderExpandableListView resultList;
    private List<GuessBean> quizResults;
    /**
     * LinkedHashMap keeps groups in the order their keys first appear, and groupNames records the
     * same order; both only grow, since groupResults never clears them.
     */
    private Map<String, List<GuessBean>> groupedResults = new LinkedHashMap<String,List<GuessBean>>();
    LinkedList<String> groupNames = new LinkedList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(activity).inflate(R.layout.guess_result_dialog, null);
        setContentView(view);

        initViews();
    }

    private void initViews() {
        closeIcon = (ImageView) findViewById(R.id.confirmIcon);
        closeIcon.setOnClickListener(this);
        resultList = (PinnedHeaderExpandableListView) findViewById(R.id.expandableListView);
        resultList.setGroupIndicator(null);
        resultList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the group click, so a tap never collapses or expands a
            // group.
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // The adapter is built on the same map that groupResults fills, and it is given the map
        // again through updateData once the map is filled.
        adapter = new GuessResultAdapter(activity, groupedResults);
        resultList.setAdapter(adapter);
        // More than 3 results cap the list height at 40% of ScreenUtil.getScreenSize()[0]. The
        // layout params are changed in place and cast, so the list's parent must be a
        // LinearLayout.
        if (quizResults.size()>3) {
            int height = (int) (ScreenUtil.getScreenSize(activity)[0] * 0.4);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultList.getLayoutParams();
            params.height = height;
        }
        groupResults(quizResults);
        // With no results, nothing is updated or expanded, and the list stays empty.
        if (groupedResults.size()>=1){
            adapter.updateData(groupedResults);
            adapter.notifyDataSetChanged();
            for (int i = 0; i<adapter.getGroupCount(); i++) {
                resultList.expandGroup(i);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirmIcon:
                dismiss();
                break;
        }
    }

    /**
     * Fetches the user's quiz results. userid is added only when one is stored, and the URL goes
     * through buildSignedUrl with its flag set to true.
     */
    private void requestQuizResults() {
        HashMap<String, String> params = new HashMap<String, String>();
        String userid = PrefsUtil.getString(activity, "USER_PRIVATE_DATA",
                "USER_ID_KEY", "");
        if (!TextUtils.isEmpty(userid)) {
            params.put("userid", PrefsUtil.getString(activity, "USER_PRIVATE_DATA",
                    "USER_ID_KEY", ""));
        }
        params.put("product_type", "8");
        params.put("device_type", "0");
        params.put("version", InitApp.APP_VERSION);
        params.put("access_token", PrefsUtil.getString(activity, "USER_PRIVATE_DATA",
                "ACCESS_TOKEN_KEY", ""));

        String requestUrl = "http://mapi.market-info.example/research/1.0/api/quiz/result?";
        //加密
        InitApp app = InitApp.instance;
        requestUrl = app.buildSignedUrl(requestUrl, params,true);
        StringRequest string = new StringRequest(Request.Method.GET,
                requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A reply without a code gives "" here, so it falls to the else-if, where
                    // getString("code") throws and the catch only prints the stack trace.
                    if ("0".equalsIgnoreCase(object.optString("code"))) {
                        JSONArray results = object.getJSONArray("info");
                        // An empty info array closes the dialog instead of showing an empty list.
                        if (results.length()>0) {
                            List<GuessBean> quizlist = new ArrayList<GuessBean>();
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);
                                GuessBean wagerable = new GuessBean();
                                wagerable.setTitle("11月6日下注“"+result.optString("quiz_title")+"”");
                                // getInt throws if quiz_id is missing or not a number, which
                                // aborts the whole parse, so none of the reply's results are
                                // grouped.
                                wagerable.setQuizId(result.getInt("quiz_id"));
                                wagerable.setDate(result.optString("dt"));
                                wagerable.setClassName(result.optString("class_name"));
                                wagerable.setResult(result.optString("result"));
                                wagerable.setGold(result.optInt("gold"));
                                quizlist.add(wagerable);
                            }
                            if (quizlist.size()>3) {
                                int height = (int) (ScreenUtil.getScreenSize(activity)[0] * 0.4);

                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultList.getLayoutParams();
                                params.height = height;
                            }
                            // New results are appended to any groups already in the map.
                            groupResults(quizlist);
                        } else {
                            GuessResultDialog.this.dismiss();
                        }
                        if (groupedResults.size()>=1){
                            adapter.updateData(groupedResults);
                            adapter.notifyDataSetChanged();
                            for (int i = 0; i<adapter.getGroupCount(); i++) {
                                resultList.expandGroup(i);
                            }
                        }

                    } else if ("1011".equalsIgnoreCase(object.getString("code")) || "1012"
                            .equalsIgnoreCase(object.getString("code"))) {
                        // codes 1011 and 1012 show no message

                    } else {
                        String msg = object.getString("msg");
                        ToastUtil.show(msg,activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });

        ((InitApp) activity.getApplication()).addDefaultRequest(string);
    }


    /**
     * Appends each child to the list for its group key, creating the list and recording the name
     * the first time a key is seen. Example: keys A, B, A give {A: [1st, 3rd], B: [2nd]} and
     * groupNames [A, B].
     */
    private void groupResults(List<GuessBean> children) {

        for (GuessBean child : children) {
            String groupName = child.getGroupKey();
            if (groupedResults.get(groupName) == null){
                groupedResults.put(groupName,new ArrayList<GuessBean>());
                groupNames.add(groupName);
            }
            groupedResults.get(groupName).add(child);
        }

    }

}
