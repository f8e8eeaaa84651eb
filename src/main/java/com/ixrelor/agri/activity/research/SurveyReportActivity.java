/*
 * Shows a paged list of research reports from a remote API, with pull-to-refresh, automatic
 * load-more and two filters: a research type toggled by two radio buttons and a category picked
 * from a popup grid. onCreate builds the popup, wires the views (which starts the first report
 * load) and requests the category list. Every report fetch goes through loadReports, which reads
 * the shared pageIndex, researchType and selectedCategory fields; reloadReports first resets
 * paging to page 1. A serial counter bumped on each page-1 request lets responses from replaced
 * queries be dropped, and two server codes lead to a login screen whose result either refreshes
 * the list or closes the activity.
 */
package com.ixrelor.agri.activity.research;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;
import com.ixrelor.agri.adapter.SurveyAdapter;
import com.ixrelor.agri.db.DensityUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.MyGridLayout;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调研报告列表
 */
public class SurveyReportActivity extends BaseActivity {
	private ListView listView = null;
	private SurveyAdapter reportAdapter = null;

	/**
	 * Backing list shared with SurveyAdapter; responses change it in place and then notify the
	 * adapter, so the field must keep pointing at this same list.
	 */
	private List<NewsItem> reports = new ArrayList<NewsItem>();

	private PtrClassicFrameLayout refreshLayout = null;
	private LoadMoreListViewContainer loadMoreContainer = null;

	private RadioButton routineRadio;
	private RadioButton eliteRadio;

	private PopupWindow categoryPopup;
	private MyGridLayout categoryGrid;

	/**
	 * Held as "name-type": the text before the dash is shown in the grid and the text after it is
	 * sent as class_type, with "all" meaning no class_type is sent.
	 */
	private String selectedCategory = "全部-all";
	private List<String> categories = new ArrayList<String>();

	/**
	 * Sent as research_type; the routine radio sets "0" and the elite radio sets "1".
	 */
	private String researchType = "0";
	/**
	 * 1-based page sent to the server; load-more increments it, refresh and reload reset it to 1,
	 * and a failed later page rolls it back.
	 */
	private int pageIndex = 1;
	/**
	 * Raised only for page-1 requests; each response compares its captured copy with this value to
	 * ignore results of a query that a newer reload has replaced.
	 */
	private int requestSerial = 0;

	private static final int REQUEST_LOGIN = 10000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_report);
		// Any exception from registration is swallowed, so the screen still opens even if it will
		// not receive FinishEvent.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}

		initPopup();

		setupViews();

		// Categories arrive asynchronously; until they do, tapping the routine radio fetches them
		// again instead of opening the popup.
		loadCategories();
	}

	private void setupViews() {

		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(
				-1, new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(5,
				new OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(SurveyReportActivity.this,
								SurverySearchActivity.class));
					}
				});
		((CustomTitleBar) findViewById(R.id.titleBar)).setBtnOnClickListener(6,
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Finishing here and posting FinishEvent also makes every other registered
						// subscriber of that event finish.
						finish();
						EventBus.getDefault().post(new FinishEvent());
					}
				});

		listView = (ListView) findViewById(android.R.id.list);
		reportAdapter = new SurveyAdapter(this, reports);

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SurveyReportActivity.this,
						SurveyReportDetailActivity.class);
				intent.putExtra("report_id",
						"" + reports.get(position).getReportId());
				intent.putExtra("research_id",
						"" + reports.get(position).getResearchId());
				startActivity(intent);
			}
		});

		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Page reset and load-more re-enabled before fetching, so a list that had reached
				// its end can page again after the refresh.
				pageIndex = 1;
				loadMoreContainer.loadMoreFinish(false, true);
				loadReports();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Pulling down is allowed only when the list content is at its top, so normal
				// scrolling is not taken as a refresh.
				return checkContentCanBePulledDown(frame, listView, header);
			}
		});

		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
		integralUseDefaultHeader(refreshLayout, loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The page is advanced before the request; onErrorResponse in loadReports steps it
				// back if that page fails.
				pageIndex++;
				loadReports();
			}
		});

		loadMoreContainer.setAutoLoadMore(true);
		listView.setAdapter(reportAdapter);

		// Initial load with the default category and type "0"; it must follow the assignment of
		// loadMoreContainer, which reloadReports uses.
		reloadReports();

		routineRadio = (RadioButton) findViewById(R.id.changguiRB);
		routineRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while elite is active switches back to routine and reloads with the
				// collapsed arrow; a tap while routine is already active opens the category popup
				// with the expanded arrow.
				if ("1".equals(researchType)) {
					Drawable dr = getResources().getDrawable(
							R.drawable.icon_choose_pack_up);
					dr.setBounds(0, 0, dr.getMinimumWidth(),
							dr.getMinimumHeight());
					routineRadio.setCompoundDrawables(null, null, dr, null);

					researchType = "0";
					reloadReports();
				} else {
					Drawable dr = getResources().getDrawable(
							R.drawable.icon_choose_spread);
					dr.setBounds(0, 0, dr.getMinimumWidth(),
							dr.getMinimumHeight());
					routineRadio.setCompoundDrawables(null, null, dr, null);

					showCategoryPopup(findViewById(R.id.navRadioGroup));
				}

			}
		});

		eliteRadio = (RadioButton) findViewById(R.id.jingpinRB);
		eliteRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getPageContext(), "baogao_jingpindiaoyan", "调研报告-精品调研");
				// selectedCategory is left unchanged, so its class_type filter also goes with
				// elite requests.
				researchType = "1";
				routineRadio.setCompoundDrawables(null, null, null, null);
				reloadReports();
			}
		});

	}

	/**
	 * 初始化弹出框
	 */
	private void initPopup() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_product, null);
		categoryPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup dismiss it.
		categoryPopup.setBackgroundDrawable(new ColorDrawable());
		categoryPopup.setFocusable(true);
		categoryPopup.setOutsideTouchable(true);

		categoryPopup.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				// Puts the collapsed arrow back when the popup closes, but only while routine is
				// still the checked option.
				if (routineRadio.isChecked()) {
					Drawable dr = getResources().getDrawable(
							R.drawable.icon_choose_pack_up);
					dr.setBounds(0, 0, dr.getMinimumWidth(),
							dr.getMinimumHeight());
					routineRadio.setCompoundDrawables(null, null, dr, null);
				}
			}
		});

		categoryGrid = (MyGridLayout) view.findViewById(R.id.myGridLayout);
	}

	private void showCategoryPopup(View view) {
		// With no categories loaded yet this tap only starts a fetch; the popup is not shown until
		// a later tap after the list arrives.
		if (categories.size() != 0) {
			fillCategoryGrid(categories, categoryGrid);
			categoryPopup.showAsDropDown(view);
			categoryPopup.update();
		} else {
			loadCategories();
		}
	}

	private void dismissPopup() {
		if (categoryPopup != null && categoryPopup.isShowing()) {
			categoryPopup.dismiss();
		}
	}

	private void fillCategoryGrid(List<String> textList, MyGridLayout gridLayout) {
		gridLayout.removeAllViews();
		// Each cell takes a third of the screen size value at index 1 after subtracting 40dp; for
		// example 1080 px with 40dp at 120 px gives (1080 - 120) / 3 = 320 px.
		int width = (ScreenUtil.getScreenSize(this)[1] - DensityUtil
				.dip2px(this, 40)) / 3;

		for (int i = 0; i < textList.size(); i++) {
			TextView textView = new TextView(this);
			textView.setTextSize(16);
			textView.setTextColor(Color.parseColor("#cccccc"));
			// The currently selected category is drawn in white, all others in grey.
			if (selectedCategory.equals(textList.get(i))) {
				textView.setTextColor(Color.parseColor("#ffffff"));
			}
			textView.setSingleLine(true);
			textView.setClickable(false);
			textView.setEllipsize(TruncateAt.END);

			MyGridLayout.GridLayoutParams params = new MyGridLayout.GridLayoutParams(
					DensityUtil.dip2px(this, 15), DensityUtil.dip2px(
							this, 15));
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER);
			textView.setText(textList.get(i).split("-")[0]);
			// The full "name-type" string rides in the tag, because only the name is displayed and
			// the click handler needs the type part too.
			textView.setTag(textList.get(i));

			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The choice applies at once: the list reloads from page 1, keeping the
					// current researchType.
					selectedCategory = ((TextView) v).getTag().toString();
					reloadReports();
					dismissPopup();
				}
			});

			textView.measure(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			textView.setWidth(width);

			gridLayout.addView(textView);
		}
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "调研报告";
	}

	/**
	 * 加载调研报告
	 */
	private void loadReports() {
		// Offline: no request is sent; the spinner is stopped and the error container offers a
		// retry that reloads from page 1.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			refreshLayout.refreshComplete();

			showErrorLayout(findViewById(R.id.errorContainer),
					new OnClickListener() {
						public void onClick(View v) {
							reloadReports();
						}
					}, 3);

			return;
		}
		findViewById(R.id.errorContainer).setVisibility(View.GONE);

		String api = "";

		try {
			HashMap<String, String> params = getNetworkRequestHashMap();
			// Example: "全部-all" sends no class_type, while a category built as "A-3" sends
			// class_type=3.
			if (!"all".equals(selectedCategory.split("-")[1])) {
				params.put("class_type", selectedCategory.split("-")[1]);
			}

			// Page size 20 matches the check below that treats a page of at least 20 items as a
			// sign that more pages exist.
			params.put("page_count", "20");
			params.put("page", "" + pageIndex);

			params.put("research_type", "" + researchType);
			api = InitApp.buildSignedUrl(
					" http://mapi.research.example/research/1.0/getreportlist?",
					params, true);
		} catch (Exception e) {
		}

		// Page and serial are captured per request. Example: a reload sets serial 3, a category
		// change sets 4, so a late page-1 reply tagged 3 is ignored, while a load-more for page 2
		// keeps serial 4 and is accepted.
		final int requestPage = pageIndex;
		if (requestPage == 1) {
			requestSerial++;
		}
		final int serial = requestSerial;
		PriorityRequest request = new PriorityRequest(Method.GET, api,
				new Listener<String>() {
					public void onResponse(String response) {
						if (serial != requestSerial) {
							return;
						}
						refreshLayout.refreshComplete();

						try {
							JSONObject res = new JSONObject(response);
							if (res.getString("code").equalsIgnoreCase("0")) {
								// Page 1 replaces the list contents; later pages are appended.
								if (requestPage == 1) {
									reports.clear();
								}
								JSONArray report_arr = res.getJSONArray("info");
								List<NewsItem> tmpList = new ArrayList<NewsItem>();
								for (int i = 0; i < report_arr.length(); i++) {
									JSONObject json = report_arr
											.getJSONObject(i);
									NewsItem data = new NewsItem();
									data.setTitle(json.getString("title"));
									data.setReportId(json.getInt("report_id"));
									data.setResearchId(json.getInt("research_id"));
									data.setAddDate(json.getString("add_date"));

									tmpList.add(data);
								}
								boolean tag = false;
								for (int i = 0; i < tmpList.size(); i++) {
									reports.add(tmpList.get(i));
								}

								// Arguments are (emptyResult, hasMore): a page of 20 items keeps
								// load-more enabled, while 7 items ends it.
								loadMoreContainer.loadMoreFinish(
										tmpList.isEmpty(),
										(!tmpList.isEmpty() && tmpList.size() >= 20) ? true
												: tag);
								if (tmpList.size() > 0) {
									reportAdapter.notifyDataSetChanged();
									findViewById(R.id.pullRefreshContainer)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.errorContainer)
											.setVisibility(View.GONE);
								} else if (requestPage == 1) {
									loadMoreContainer.loadMoreFinish(false, true);
									findViewById(R.id.pullRefreshContainer)
											.setVisibility(View.GONE);
									findViewById(R.id.errorContainer)
											.setVisibility(View.VISIBLE);
									showErrorLayout(
											findViewById(R.id.errorContainer),
											new OnClickListener() {
												public void onClick(View v) {
													reloadReports();
												}
											}, 4);
								} else {
									// Empty later page: the list stays visible and load-more is
									// closed with no further pages.
									loadMoreContainer.loadMoreFinish(false, false);
									findViewById(R.id.pullRefreshContainer)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.errorContainer)
											.setVisibility(View.GONE);
								}

							} else if ("1011".equalsIgnoreCase(res
									.getString("code"))
									|| "1012".equalsIgnoreCase(res
											.getString("code"))) {
								// For these two codes the cached user data is cleared and a dialog
								// offers login, whose result is handled in onActivityResult, or
								// cancel, which closes this screen.
								clearUserCache(SurveyReportActivity.this);

								InitApp.showConfirmDialogWithNegative(
										SurveyReportActivity.this,
										res.getString("msg"),
										"重新登录",
										"取消",
										new OnClickListener() {
											public void onClick(View v) {
												InitApp.dismissDialog();
												Intent intent = new Intent(
														SurveyReportActivity.this,
														LoginActivity.class);
												startActivityForResult(intent,
														REQUEST_LOGIN);
												overridePendingTransition(
														R.anim.in_from_right,
														R.anim.stay_screen);
												clearUserCache(SurveyReportActivity.this);
											}
										}, new OnClickListener() {
											public void onClick(View v) {
												InitApp.dismissDialog();

												clearUserCache(SurveyReportActivity.this);
												finish();
											}
										});
							} else {
								// Any other code only shows the server's msg as a toast; the list
								// is left as it was.
								Toast.makeText(SurveyReportActivity.this,
										res.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (serial != requestSerial) {
							return;
						}
						refreshLayout.refreshComplete();
						// A failed later page steps pageIndex back so the next load-more asks for
						// the same page again; a failed page 1 only stops the spinner.
						if (requestPage > 1) {
							pageIndex = requestPage - 1;
							loadMoreContainer.loadMoreFinish(false, true);
						}
					}
				});

		((InitApp) getApplication()).addDefaultRequest(request);
	}

	private void loadCategories() {

		String api = "";

		try {
			HashMap<String, String> params = getNetworkRequestHashMap();

			api = InitApp.buildSignedUrl(
					" http://mapi.research.example/research/1.0/getcollumnlist?",
					params, true);
		} catch (Exception e) {
		}

		StringRequest request = new StringRequest(Method.GET, api,
				new Listener<String>() {
					public void onResponse(String response) {
						try {
							JSONObject res = new JSONObject(response);
							// A reply without code is ignored; on code "0" the list is rebuilt
							// with "全部-all" first, e.g. info [{col_name:"A", col_type:"3"}] yields
							// ["全部-all", "A-3"].
							if (!res.has("code")) {
								return;
							}
							if ("0".equalsIgnoreCase(res.getString("code"))) {
								JSONArray infoArray = res.getJSONArray("info");
								categories.clear();
								categories.add("全部-all");
								for (int i = 0; i < infoArray.length(); i++) {
									JSONObject obj = infoArray.getJSONObject(i);

									categories.add(obj.getString("col_name")
											+ "-" + obj.getString("col_type"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					// Errors are ignored, so categories keep their previous contents (empty on
					// first load) and the next routine tap fetches again.
					public void onErrorResponse(VolleyError error) {
					}
				});

		((InitApp) getApplication()).addDefaultRequest(request);
	}

	private void reloadReports() {
		// Load-more is re-enabled and the page reset before fetching; loadReports then raises
		// requestSerial, because the page is 1.
		loadMoreContainer.loadMoreFinish(false, true);
		pageIndex = 1;
		loadReports();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				// After a short delay autoRefresh runs onRefreshBegin, reloading page 1 with the
				// refresh header shown.
				refreshLayout.postDelayed(new Runnable() {
					public void run() {
						refreshLayout.autoRefresh(false);
					}
				}, 150);
			} else {
				// Login not completed: the screen closes with a slide-out animation instead of
				// showing an unauthenticated list.
				finish();
				overridePendingTransition(R.anim.stay_screen,
						R.anim.out_to_right);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so the destroyed activity stops receiving
		// FinishEvent.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by EventBus for each posted FinishEvent, including the one this class posts from its
	 * own title bar button.
	 */
	public void onEvent(FinishEvent event) {
		finish();
	}
}
