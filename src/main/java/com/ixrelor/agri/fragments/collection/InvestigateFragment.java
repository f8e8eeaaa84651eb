/*
 * Shows a paged list of survey report entries with pull-to-refresh and automatic load-more, and
 * opens a report's detail screen on tap. onActivityCreated sets up the adapter and handlers. A
 * refresh calls loadReports with an empty cursor, and load-more passes the last item's
 * collect_time. loadReports replaces or extends items with pages of up to 15, stops paging on a
 * short page, and sends error states to the host CollectionAcitvity. Any String posted on the
 * default EventBus triggers a new refresh, from registration in onCreateView until onDestroy.
 */
package com.ixrelor.agri.fragments.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.collect.CollectionAcitvity;
import com.ixrelor.agri.activity.research.SurveyReportDetailActivity;
import com.ixrelor.agri.adapter.InvestigateListAdapter;
import com.ixrelor.agri.bean.InvestigateBean;
import com.ixrelor.agri.db.NetworkUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class InvestigateFragment extends Fragment
{




  @BindView(R.id.lv_invest_contacts)
  ListView lv_contacts;

  @BindView(R.id.errorContainer)
  RelativeLayout rl_error;

  @BindView(R.id.lmlv_invest_container)
  LoadMoreListViewContainer mLoadMoreListViewContainer;


  @BindView(R.id.pc_ivest_fram)
  PtrClassicFrameLayout ptrClassicFrameLayout;

  private InvestigateListAdapter adapter;
  private InvestigateBean investigateBean;
  /**
   * The list of loaded items. A first-page reply replaces it with the parsed list, so getItems
   * returns whichever list is current when it is called.
   */
  private List<InvestigateBean.InfoBean> items = new ArrayList<>();
  private HashMap<String, String> params = new HashMap<>();

  /**
   * Required empty public constructor
   */
  public InvestigateFragment()
  {
    // Required empty public constructor
  }


  /**
   * Returns the live list, not a copy.
   */
  public List<InvestigateBean.InfoBean> getItems()
  {
    return items;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_ivestigate, container, false);
    ButterKnife.bind(this, view);
    // The guard is needed because onCreateView runs again whenever the view is recreated while the
    // fragment lives, and EventBus throws on a second registration of the same subscriber.
    if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this))
      de.greenrobot.event.EventBus.getDefault().register(this);
    return view;
  }


  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    ((CollectionAcitvity) getActivity()).getNetworkRequestHashMap();
    adapter = new InvestigateListAdapter(getActivity(), items);
    lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Marks the tapped item as read in place and passes the list to the adapter before
        // starting the detail screen.
        items.get(position).setIsRead(1);
        adapter.setItems(items);
        Intent intent = new Intent(getActivity(), SurveyReportDetailActivity.class);
        // Both ids go to the detail screen as strings.
        intent.putExtra("report_id", items.get(position).getReport_id() + "");
        intent.putExtra("research_id", items.get(position).getResearch_id() + "");
        startActivity(intent);
      }
    });
    ptrClassicFrameLayout.setLoadingMinTime(1000);

    ptrClassicFrameLayout.setPtrHandler(new PtrHandler()
    {
      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1)
      {
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, lv_contacts, view1);
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout ptrFrameLayout)
      {
        // An empty cursor asks for the first page.
        loadReports("");
      }
    });


    ptrClassicFrameLayout.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        ptrClassicFrameLayout.autoRefresh(false);
      }
    }, 200);

    // use default header
    mLoadMoreListViewContainer.setAutoLoadMore(true);
    ((BaseActivity) getActivity()).integralUseDefaultHeader(ptrClassicFrameLayout, mLoadMoreListViewContainer);
    mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler()
    {
      @Override
      public void onLoadMore(LoadMoreContainer loadMoreContainer)
      {
        // Skipped on an empty list. Otherwise the last item's collect_time is the cursor, for
        // example the 15th item's time after a full first page.
        if (items.size() != 0)
          loadReports(items.get(items.size() - 1).getCollect_time() + "");
      }
    });

    lv_contacts.setAdapter(adapter);


  }


  private void loadReports(final String last_collect_time)
  {
    params = ((CollectionAcitvity) getActivity()).getNetworkRequestHashMap();
    // The page size of 15 and the cursor are added to the host's request map. An empty or null
    // cursor asks for the first page.
    params.put("page_count", 15 + "");
    params.put("collect_time", last_collect_time);
    if (NetworkUtil.isNetworkAvailable((Context) getActivity()))
    {
      rl_error.setVisibility(View.GONE);
      com.m.a.a.b_2.d()
          .a(InitApp.buildSignedUrl("https://mapi.example/research/1.0/reportclist?", params, true))
          .a()
          .c(200L)
          .b(new com.m.a.a.b.d()
          {
            @Override
            public void a(Request request, Exception e)
            {
              // A reply that arrives after detachment is dropped, because getActivity() is null
              // and the casts below would fail.
              if (getActivity() == null)
                return;
              // On failure both indicators stop and load-more stays enabled. The retry passes
              // null, which loadReports treats like an empty cursor, so it reloads the first page.
              ptrClassicFrameLayout.refreshComplete();
              mLoadMoreListViewContainer.loadMoreFinish(false, true);
              rl_error.setVisibility(View.VISIBLE);
              ((CollectionAcitvity) getActivity()).showErrorLayout(rl_error,
                  new View.OnClickListener()
                  {
                    @Override
                    public void onClick(View v)
                    {
                      rl_error.setVisibility(View.GONE);
                      loadReports(null);
                    }
                  }, 0);
            }

            @Override
            public void a(String response)
            {
              if (getActivity() == null)
                return;

              Gson gson = new Gson();

              try
              {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "code" or malformed JSON throws JSONException, so no branch below runs
                // and the catch shows type 0.
                if (jsonObject.getString("code").equalsIgnoreCase("0"))
                {
                  // TextUtils.isEmpty is true for both "" and null, so the retry actions' null
                  // cursor also lands here and replaces the list.
                  if (TextUtils.isEmpty(last_collect_time))
                  {
                    items.clear();
                    investigateBean =
                            gson.fromJson(response, InvestigateBean.class);
                    items = investigateBean.getInfo();
                    // Fewer than 15 items turn load-more off. Exactly 15 keep it on, so scrolling
                    // to the end asks for the next page.
                    if (items.size() < 15)
                    {
                      ptrClassicFrameLayout.refreshComplete();
                      mLoadMoreListViewContainer.loadMoreFinish(false, false);
                    } else
                    {
                      ptrClassicFrameLayout.refreshComplete();
                      mLoadMoreListViewContainer.loadMoreFinish(false, true);
                    }
                  } else
                  {
                    investigateBean =
                            gson.fromJson(response, InvestigateBean.class);
                    List<InvestigateBean.InfoBean> mItems = investigateBean.getInfo();
                    if (mItems.size() < 15)
                    {
                      items.addAll(mItems);
                      ptrClassicFrameLayout.refreshComplete();
                      mLoadMoreListViewContainer.loadMoreFinish(false, false);
                    } else
                    {
                      items.addAll(mItems);
                      ptrClassicFrameLayout.refreshComplete();
                      mLoadMoreListViewContainer.loadMoreFinish(false, true);
                    }
                  }
                  // An empty result from either branch shows error type 11 with no retry action,
                  // and the adapter is not updated.
                  if (items.size() == 0)
                  {
                    rl_error.setVisibility(View.VISIBLE);
                    ((CollectionAcitvity) getActivity()).showErrorLayout(rl_error,
                        null, 11);
                  } else
                  {
                    adapter.setItems(items);
                  }
                } else if (jsonObject.getString("code").equalsIgnoreCase("1002"))
                {
                  // Code 1002 shows error type 4 without a retry and leaves the load-more
                  // container as it was.
                  ptrClassicFrameLayout.refreshComplete();
                  rl_error.setVisibility(View.VISIBLE);
                  ((CollectionAcitvity) getActivity()).showErrorLayout(rl_error,
                      null, 4);
                } else
                {
                  // Every other code shows error type 0 with a retry of the first page. This list
                  // has no separate re-login branch.
                  ptrClassicFrameLayout.refreshComplete();
                  rl_error.setVisibility(View.VISIBLE);
                  ((CollectionAcitvity) getActivity()).showErrorLayout(rl_error,
                      new View.OnClickListener()
                      {
                        @Override
                        public void onClick(View v)
                        {
                          rl_error.setVisibility(View.GONE);
                          loadReports(null);
                        }
                      }, 0);
                }
              } catch (JSONException e)
              {
                e.printStackTrace();
                // An unreadable reply is shown as a failed request.
                a(null, e);
              }
            }
          });
    } else
    {
      // Without a network no request is made. Both indicators stop, and the error view appears
      // with type 3 and a retry from an empty cursor.
      ptrClassicFrameLayout.refreshComplete();
      mLoadMoreListViewContainer.loadMoreFinish(false, true);
      rl_error.setVisibility(View.VISIBLE);
      ((CollectionAcitvity) getActivity()).showErrorLayout(rl_error,
          new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              loadReports("");
            }
          }, 3);
    }
  }

  /**
   * EventBus calls this for any String posted on the default bus. The string itself is ignored,
   * and the list refreshes from the first page.
   */
  public void onEvent(String str)
  {
    ptrClassicFrameLayout.autoRefresh();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Matches the registration in onCreateView; after this, no more events reach onEvent.
    de.greenrobot.event.EventBus.getDefault().unregister(this);
  }
}
