/*
 * Shows a paged list of contact entries loaded from a server, with pull-to-refresh for the first
 * page and automatic load-more for later pages. initView sets up the adapter and both handlers
 * once the host activity exists. A refresh calls loadContacts with "0", and load-more passes the
 * last entry's collect_id as the cursor. loadContacts fills the request params, then either
 * replaces the list or appends a page of up to 15, and tells the load-more container whether
 * another page may follow. Error states and the re-login dialog go through the host, which must be
 * a CollectionAcitvity; updateContact edits one loaded entry in place and redraws the list.
 */
package com.ixrelor.agri.fragments.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.collect.CollectionAcitvity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.ContactsListAdapter;
import com.ixrelor.agri.bean.ConstactsBean;
import com.ixrelor.agri.db.NetworkUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.meltalia.integral.mymodule.app2.util.PrefsHelper;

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

public class ContactsFragment extends Fragment
{

  private ContactsListAdapter adapter;
  private ConstactsBean contactsBean;
  /**
   * The list of loaded entries. The first-page branch of loadContacts replaces it with the parsed
   * list, so a reference taken earlier through getContacts can point to the old list.
   */
  private List<ConstactsBean.InfoBean> contacts;

  /**
   * Returns the live list, not a copy.
   */
  public List<ConstactsBean.InfoBean> getContacts() {
    return contacts;
  }

  /**
   * Replaced at the start of every loadContacts call by the map the host returns.
   */
  private HashMap<String, String> params = new HashMap<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_contacts, container, false);
    // Fills the @BindView fields below. They stay null until this runs, so initView must come
    // after onCreateView.
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Runs here rather than in onCreateView because initView casts getActivity() to
    // CollectionAcitvity and calls into it.
    initView();
  }

  public void initView()
  {
    contacts = new ArrayList<>();
    adapter = new ContactsListAdapter(getActivity(), contacts);
    lv_contacts.setAdapter(adapter);
    // The refresh header stays visible for at least 1000 ms, even when a reply arrives sooner.
    ptrClassicFrameLayout.setLoadingMinTime(1000);
    ptrClassicFrameLayout.setPtrHandler(new PtrHandler()
    {
      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1)
      {
        // A refresh can start only when lv_contacts is scrolled to its top, as judged by the
        // library's default check.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, lv_contacts, view1);
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout ptrFrameLayout)
      {
        // A refresh always reloads from cursor "0", the first page.
        loadContacts("0");
      }
    });
    // Posts an automatic refresh 200 ms later, which reaches onRefreshBegin and loads the first
    // page.
    ptrClassicFrameLayout.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        ptrClassicFrameLayout.autoRefresh();
      }
    }, 200);

    // use default header
    mLoadMoreListViewContainer.setAutoLoadMore(true);
    ((CollectionAcitvity) getActivity()).integralUseDefaultHeader(ptrClassicFrameLayout, mLoadMoreListViewContainer);
    mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler()
    {
      @Override
      public void onLoadMore(LoadMoreContainer loadMoreContainer)
      {
        // Skipped on an empty list, since there is no last entry to use as the cursor. For
        // example, with 15 entries loaded, the request asks for entries after the 15th entry's
        // collect_id.
        if (contacts.size() != 0)
          loadContacts(contacts.get(contacts.size() - 1).getCollect_id() + "");
      }
    });


    adapter.setOnContactClickListener(new ContactsListAdapter.OnContactClickListener()
    {
      @Override
      public void onItemClick(View view, final int position)
      {
        ((BaseActivity) getActivity()).getMailPop((CollectionAcitvity) getActivity(),
                contacts.get(position).getId() + "", contacts.get(position).getCoin() + "",
                    1);
      }
    });
  }

  /**
   * Finds the first entry whose id matches, sets its tel and name, sets is_show to 1, then stops.
   * With no match nothing changes, but the adapter is still told to redraw.
   */
  public void updateContact(int id, String number, String name)
  {
    for (int i = 0; i < contacts.size(); i++)
    {
      if (id == contacts.get(i).getId())
      {
        ConstactsBean.InfoBean contactsBean = contacts.get(i);
        contactsBean.setTel(number);
        contactsBean.setName(name);
        contactsBean.setIs_show(1);
        contacts.set(i, contactsBean);
        break;
      }
    }

    adapter.notifyDataSetChanged();
  }


  @BindView(R.id.lv_contacts)
  ListView lv_contacts;

  /**
   * Shown for every error and empty state. Each new request with a network hides it again first.
   */
  @BindView(R.id.errorContainer)
  RelativeLayout rl_error;

  @BindView(R.id.lmlv_container)
  LoadMoreListViewContainer mLoadMoreListViewContainer;


  @BindView(R.id.pc_fram)
  PtrClassicFrameLayout ptrClassicFrameLayout;

  @Override
  public void onResume()
  {
    super.onResume();
    // Runs on each resume, including the first one after initView, so every return to this screen
    // reloads the first page.
    ptrClassicFrameLayout.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        ptrClassicFrameLayout.autoRefresh();
      }
    }, 200);
  }

  public void loadContacts(final String id)
  {
    // Starts from the host's request map and adds the device token, a page size of 15 and the
    // cursor, where "0" asks for the first page.
    params = ((CollectionAcitvity) getActivity()).getNetworkRequestHashMap();
    params.put("device_token", InitApp.deviceToken);
    params.put("pnum", 15 + "");
    params.put("collect_id", id);
    // Without a network no request is made. Both loading indicators stop, and the error view
    // appears with type 3 and a retry of the first page.
    if (NetworkUtil.isNetworkAvailable((Context) getActivity()))
    {
      rl_error.setVisibility(View.GONE);
      com.m.a.a.b_2.d()
          .a(InitApp.buildSignedUrl("https://mapi.example/research/1.0/address/get_collect_address?", params, true))
          .a()
          .c(200L)
          .b(new com.m.a.a.b.d()
          {
            @Override
            public void a(Request request, Exception e)
            {
              // The reply can arrive after the fragment has left its activity. getActivity() is
              // then null and the casts below would fail, so the result is dropped.
              if (getActivity() == null)
                return;
              // On failure both indicators stop and load-more stays enabled. The error view offers
              // a retry that hides it and reloads the first page.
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
                      loadContacts("0");
                    }
                  },0);
            }

            @Override
            public void a(String response)
            {
              if (getActivity() == null)
                return;
              try
              {
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject(response);
                // "code" is compared as a string, ignoring case. A missing "code" or malformed
                // JSON throws JSONException, so no branch below runs and the catch shows type 0.
                if (jsonObject.getString("code").equalsIgnoreCase("0"))
                {
                  // Cursor "0" means a first page, which replaces the list; any other cursor
                  // appends to it.
                  if (id.equals("0"))
                  {
                    contacts.clear();
                    contactsBean =
                            gson.fromJson(response, ConstactsBean.class);
                    contacts = contactsBean.getInfo();
                    // A short page ends paging: 15 entries keep load-more on, while 14 or fewer
                    // turn it off.
                    if (contacts.size() < 15)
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
                    contactsBean =
                            gson.fromJson(response, ConstactsBean.class);
                    List<ConstactsBean.InfoBean> mContacts = contactsBean.getInfo();
                    if (mContacts.size() < 15)
                    {
                      contacts.addAll(mContacts);
                      ptrClassicFrameLayout.refreshComplete();
                      mLoadMoreListViewContainer.loadMoreFinish(false, false);
                    } else
                    {
                      contacts.addAll(mContacts);
                      ptrClassicFrameLayout.refreshComplete();
                      mLoadMoreListViewContainer.loadMoreFinish(false, true);
                    }
                  }
                  // An empty result from either branch shows error type 11 with no retry action,
                  // and the adapter is not updated.
                  if(contacts.size() ==0)
                  {
                    rl_error.setVisibility(View.VISIBLE);
                    ((CollectionAcitvity) getActivity()).showErrorLayout(rl_error,
                            null,11);
                  }else
                  {

                    adapter.setItems(contacts);
                  }
                } else if (jsonObject.getString("code").equalsIgnoreCase("1002"))
                {
                  // Code 1002 shows error type 4 without a retry. The load-more container is left
                  // as it was.
                  ptrClassicFrameLayout.refreshComplete();
                  rl_error.setVisibility(View.VISIBLE);
                  ((CollectionAcitvity) getActivity()).showErrorLayout(rl_error,
                      null,4);
                } else if (!jsonObject.getString("code").equalsIgnoreCase("1011"))
                {
                  // Any other code but 1011 (below) shows the server error with a retry.
                  ptrClassicFrameLayout.refreshComplete();
                  rl_error.setVisibility(View.VISIBLE);
                  ((CollectionAcitvity) getActivity()).showErrorLayout(rl_error,
                      new View.OnClickListener()
                      {
                        @Override
                        public void onClick(View v)
                        {
                          loadContacts("0");
                        }
                      },0);
                } else if (jsonObject.getString("code").equalsIgnoreCase("1011"))
                {
                  // Code 1011 shows a dialog with the server's msg text. Both buttons dismiss it
                  // and clear the stored preferences; one then only closes the activity, while the
                  // other opens LoginActivity first.
                  InitApp.showStyledDialog(getActivity(), jsonObject.getString("msg"),
                      "", "取消", "重新登录",
                      new View.OnClickListener()
                      {
                        @Override
                        public void onClick(View v)
                        {
                          InitApp.dismissDialog();
                          PrefsHelper.clear(getActivity());
                          getActivity().finish();
                        }
                      }, new View.OnClickListener()
                      {
                        @Override
                        public void onClick(View v)
                        {
                          InitApp.dismissDialog();
                          PrefsHelper.clear(getActivity());
                          startActivity(new Intent(getActivity(), LoginActivity
                              .class));
                          getActivity().finish();
                        }
                      }, null,
                      false);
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
      ptrClassicFrameLayout.refreshComplete();
      mLoadMoreListViewContainer.loadMoreFinish(false, true);
      rl_error.setVisibility(View.VISIBLE);
      ((CollectionAcitvity) getActivity()).showErrorLayout(rl_error,
          new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              loadContacts("0");
            }
          },3);
    }
  }
}
