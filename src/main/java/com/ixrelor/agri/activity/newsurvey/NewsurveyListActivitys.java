/*
 * Lists surveys in two ResearchListFragment pages selected by two radio buttons, and lets the user
 * filter the first page by a column type. onCreate wires the views, then loadColumns requests the
 * column list and fills columnMap in server order. Clicking the first radio toggles a three-column
 * GridLayout of column names that expandTypes builds from columnMap. Picking a name records
 * selectedType, collapses the grid and passes that column's value to collectFragment.setClassType.
 * A page listener and a radio listener keep the checked radio and the visible page in step.
 */
package com.ixrelor.agri.activity.newsurvey;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.ShareActivity;
import com.ixrelor.agri.activity.surveystart.SurveystartListActivity;
import com.ixrelor.agri.db.DialogUtil;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.ScreenUtil;
import com.ixrelor.agri.event.FinishEvent;
import com.ixrelor.agri.fragments.research.ResearchListFragment;
import com.ixrelor.agri.model.KeyValuePair;
import com.ixrelor.agri.view.CollectViewPager;
import com.meltalia.news.payproject.agri.event.UnpaidOrderEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsurveyListActivitys extends ShareActivity implements
		View.OnClickListener {

	private CollectViewPager viewPager;
	private SurveyPagerAdapter pagerAdapter = null;
	private RadioGroup radioGroup;
	private RadioButton collectRadio = null;
	private RadioButton boutiqueRadio = null;

	private ResearchListFragment collectFragment;
	private ResearchListFragment boutiqueFragment;

	private GridLayout typeGrid;
	/**
	 * Keyed by column name and shown in insertion order; empty until loadColumns succeeds.
	 */
	public LinkedHashMap<String, KeyValuePair> columnMap = new LinkedHashMap<String, KeyValuePair>();
	/**
	 * True while the type grid is showing; the first radio's click flips it through expandTypes
	 * and collapseTypes.
	 */
	public boolean expanded;

	/**
	 * Name of the last picked column, compared with each cell's text to choose its colour.
	 */
	private String selectedType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsurvey_list_activity);
		initViews();
		loadColumns();
	}

	private void initViews() {
		findViewById(R.id.backImage).setOnClickListener(this);
		findViewById(R.id.homeSurveyIv).setOnClickListener(this);
		findViewById(R.id.addSurveyIv).setOnClickListener(this);

		// Pages are added in this order, so index 0 is collectFragment and index 1 is
		// boutiqueFragment, matching both listeners below.
		collectFragment = ResearchListFragment.newInstance("");
		boutiqueFragment = ResearchListFragment.newInstance("");
		viewPager = (CollectViewPager) findViewById(R.id.id_viewpager);
		viewPager.setScrollble(false);
		pagerAdapter = new SurveyPagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(collectFragment);
		pagerAdapter.addFragment(boutiqueFragment);
		viewPager.setAdapter(pagerAdapter);

		radioGroup = (RadioGroup) findViewById(R.id.seek_radio);
		collectRadio = (RadioButton) findViewById(R.id.cgRB);
		boutiqueRadio = (RadioButton) findViewById(R.id.jpRB);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Selecting a page checks its radio, and checking a radio selects its page, so
				// either control moves the other.
				switch (position) {
				case 0:
					collectRadio.setChecked(true);
					break;
				case 1:
					boutiqueRadio.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.cgRB:
					viewPager.setCurrentItem(0);
					break;
				case R.id.jpRB:
					// The statistics event is logged only when switching to the second page.
					StatService.onEvent(NewsurveyListActivitys.this, "diaoyan_jingpindiaoyan", "");
					viewPager.setCurrentItem(1);
					break;
				}
			}
		});

		collectRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					collapseTypes();
				} else {
					expandTypes();
				}
			}
		});

		boutiqueRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any click on the second radio closes the grid, whatever its state.
				collapseTypes();
			}
		});

		// Checking this radio during setup runs the change listener above, which selects page 0.
		collectRadio.setChecked(true);

		typeGrid = (GridLayout) findViewById(R.id.typeGridLayout);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backImage) {
			finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
		} else if (v.getId() == R.id.homeSurveyIv) {
			EventBus.getDefault().post(new FinishEvent());
		} else if (v.getId() == R.id.addSurveyIv) {
			startActivity(new Intent(NewsurveyListActivitys.this,
					SurveystartListActivity.class));
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void collapseTypes() {
		expanded = false;
		// The collapsed arrow replaces the icon only once columns have loaded; the grid is emptied
		// either way.
		if (columnMap.size() > 0) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_choose_pack_up_survey);
			// setCompoundDrawables draws with the bounds as set, so they must be set first; the
			// left edge starts 3 pixels in.
			drawable.setBounds(3, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			collectRadio.setCompoundDrawables(null, null, drawable, null);
		}
		typeGrid.removeAllViews();
	}

	private void expandTypes() {
		expanded = true;
		// Clearing first keeps repeated expands from stacking duplicate cells.
		typeGrid.removeAllViews();
		Drawable drawable = getResources().getDrawable(
				R.drawable.icon_choose_spread_survey);
		drawable.setBounds(3, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		collectRadio.setCompoundDrawables(null, null, drawable, null);
		if (columnMap.size() > 0) {
			for (final KeyValuePair item : columnMap.values()) {
				final TextView textView = new TextView(this);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setSingleLine(true);
				textView.setText(item.getKey());
				if (TextUtils.isEmpty(selectedType)) {
					selectedType = "";
				}
				// Only the cell whose name equals selectedType gets the first colour.
				if (item.getKey().equals(selectedType)) {
					textView.setTextColor(Color
							.parseColor(""));
				} else {
					textView.setTextColor(Color.parseColor(""));
				}
				textView.setTextSize(15);
				textView.setPadding((int) ScreenUtil.dpToPx(12.0F, this),
						(int) ScreenUtil.dpToPx(5.0F, this),
						(int) ScreenUtil.dpToPx(5.0F, this),
						(int) ScreenUtil.dpToPx(5.0F, this));
				textView.setGravity(Gravity.LEFT);
				// Three columns across the screen
				GridLayout.LayoutParams param = new GridLayout.LayoutParams(
						new ViewGroup.LayoutParams(
								ScreenUtil.getScreenSize(this)[1] / 3,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				// Integer.MIN_VALUE is GridLayout.UNDEFINED, so the grid places each cell in the
				// next free column, and weight 1 shares spare width equally.
				param.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0F);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The pick is recorded and the grid closed only while expanded, but
						// setClassType below runs on every click.
						if (expanded) {
							selectedType = textView.getText().toString();
							collectRadio.setCompoundDrawables(
									null,
									null,
									getResources()
											.getDrawable(
													R.drawable.icon_choose_pack_up_survey),
									null);
							// columnMap holds at least the clicked entry, so collapseTypes
							// replaces the icon set just above with a bounded one.
							collapseTypes();
						}
						collectFragment.setClassType(item.getValue());
					}
				});
				typeGrid.addView(textView, param);
			}
		}
	}

	public void loadColumns() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			// Offline, nothing is requested and columnMap keeps whatever it held.
			return;
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("product_type", "8");
		paramMap.put("device_type", "0");
		paramMap.put("version", InitApp.APP_VERSION);
		String builtUrl = InitApp.buildSignedUrl("http://mapi.example/research/1.0/getcollumnlist?",
				paramMap, true);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				builtUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							JSONArray information = json
									.getJSONArray("info");
							int length = information.length();
							// The map is cleared, then a fixed first entry is put in before the
							// server's columns.
							columnMap.clear();
							KeyValuePair bean2 = new KeyValuePair();
							bean2.setValue("");
							bean2.setKey("");
							columnMap.put("", bean2);
							for (int i = 0; i < length; i++) {
								JSONObject jsonObject = information
										.optJSONObject(i);
								KeyValuePair bean = new KeyValuePair();
								bean.setKey(jsonObject.optString("col_name"));
								bean.setValue(jsonObject.optString("col_type"));
								// A repeated col_name keeps its first position but takes the later
								// col_type; e.g. two "Rice" rows leave one cell holding the second
								// value.
								columnMap.put(bean.getKey(), bean);
							}
						} catch (Exception e) {
							// The map was cleared before parsing, so a failure midway leaves only
							// the entries added so far.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		InitApp.instance.addDefaultRequest(stringRequest);
	}

	public class SurveyPagerAdapter extends FragmentStatePagerAdapter {
		public final List<Fragment> fragments = new ArrayList<Fragment>();

		public SurveyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment) {
			fragments.add(fragment);
		}

		public void clearFragments() {
			fragments.clear();
		}

		@Override
		public Fragment getItem(int position) {
			// Throws for a position outside the list; getCount keeps the pager within it.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		// -2: no page keeps its position, so pages are rebuilt on refresh
		@Override
		public int getItemPosition(Object object) {
			return -2;
		}
	}

	@Override
	protected Context getPageContext() {
		return NewsurveyListActivitys.this;
	}

	@Override
	protected String getPageName() {
		return "";
	}

	/**
	 * greenrobot EventBus calls methods named onEvent by their event type, so this dialog appears
	 * only while this activity is registered with the bus.
	 */
	public void onEvent(UnpaidOrderEvent orderEvent) {
		DialogUtil.showTipDialog(this, "您有一笔尚未支付的订单，前往我的订单支付");
	}
}
