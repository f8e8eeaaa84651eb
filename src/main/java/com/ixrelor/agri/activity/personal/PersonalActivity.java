/*
 * Builds the personal center screen from values saved in preferences: a greeting with the stored
 * user name, a contact phone and name, and two lists whose contents come from a stored permission
 * JSON string. onCreate runs initViews before loadPermissions because loadPermissions uses the
 * list views that initViews looks up. Inside initViews, the contact text views are assigned before
 * loadContactInfo writes to them. Tapping the phone text dials the number shown, and the logout
 * button sends a logout request while a modal progress dialog is displayed.
 */
package com.ixrelor.agri.activity.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.CustomTitleBar;
import com.ixrelor.agri.view.DialogUtil;
import com.ixrelor.agri.view.PersonalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private PersonalListView newsListView = null;
	private PersonalListView shangxunListView = null;
	List<String> newsClassNames = new ArrayList<String>();
	List<String> shangxunClassNames = new ArrayList<String>();
	TextView behalfPhoneTextView = null;

	TextView behalfNameTextView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_old);
		initViews();
		loadPermissions();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		newsListView = (PersonalListView) findViewById(R.id.newsListView);
		shangxunListView = (PersonalListView) findViewById(R.id.shangxunListView);
		behalfPhoneTextView = (TextView) findViewById(R.id.behalfPhoneTextView);
		behalfNameTextView = (TextView) findViewById(R.id.behalfNameTextView);

		((TextView) findViewById(R.id.myNameTextView))
				.setText("您好，"
						+ PrefsUtil.getString(PersonalActivity.this,
								"USER_PRIVATE_DATA", "USER_NAME_KEY",
								""));
		((TextView) findViewById(R.id.behalfPhoneTextView))
				.setOnClickListener(this);

		((TextView) findViewById(R.id.logoutBtn)).setOnClickListener(this);

		loadContactInfo(PersonalActivity.this);

		((CustomTitleBar) findViewById(R.id.titleBar)).setTitleTextView("个人中心");
		((CustomTitleBar) findViewById(R.id.titleBar))
				.setLeftImageOnClickListener(new BackClickListener(
						PersonalActivity.this));
	}

	/**
	 * Without a network, only an error dialog is shown and nothing is sent. Otherwise the progress
	 * dialog cannot be cancelled by back or by touching outside it, and it is passed to both the
	 * success and error listeners of the request.
	 */
	private void logout() {
		if (!NetworkUtil.isNetworkAvailable(PersonalActivity.this)) {
			DialogUtil.showDialog(PersonalActivity.this, "当前无网络连接，请稍后重试",
					R.drawable.no_network_error);
			return;
		} else {
			ProgressDialog progressDialog = new ProgressDialog(
					PersonalActivity.this);
			progressDialog.setMessage("正在退出,请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
			LogoutRequest logoutRequest = new LogoutRequest(
					PersonalActivity.this, 1, "http://api.example/agri/1/logout",
					new LogoutSuccessListener(PersonalActivity.this,
							progressDialog),
					new LogoutErrorListener(PersonalActivity.this,
							progressDialog));
			((InitApp) getApplication()).addRequest(logoutRequest);
		}

	}

	/**
	 * Reads the stored permission JSON. Each object in "info_mobile" adds its "classname" to
	 * newsClassNames, and each object in "info_shangxun" adds its "cloumnname" to
	 * shangxunClassNames. An empty or absent string hides both lists and shows their placeholder
	 * texts; an empty array hides only its own list. Any parse failure, such as a missing key, is
	 * printed and stops parsing at that point, and the names gathered before it are kept.
	 */
	private void loadPermissions() {
		String user_json_string = PrefsUtil.getString(
				PersonalActivity.this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
		try {
			if (user_json_string == null || user_json_string.equalsIgnoreCase("")) {
				shangxunListView.setVisibility(View.GONE);
				findViewById(R.id.shangxunTextView).setVisibility(View.VISIBLE);
				newsListView.setVisibility(View.GONE);
				findViewById(R.id.newsTextView).setVisibility(View.VISIBLE);
				// This return still runs the finally block, so both adapters are set even when
				// there is no permission data.
				return;
			}
			JSONObject userPermissionJson = new JSONObject(user_json_string);
			JSONArray newsListJsonArray = userPermissionJson
					.getJSONArray("info_mobile");

			if (newsListJsonArray != null && newsListJsonArray.length() != 0) {
				for (int i = 0; i < newsListJsonArray.length(); i++) {
					JSONObject jsonObject = newsListJsonArray
							.getJSONObject(i);
					if (jsonObject != null) {
						newsClassNames.add(jsonObject.getString("classname"));
					}
				}
			}else{
				newsListView.setVisibility(View.GONE);
				findViewById(R.id.newsTextView).setVisibility(View.VISIBLE);
			}

			JSONArray shangxunListJsonArray = userPermissionJson
					.getJSONArray("info_shangxun");

			if (shangxunListJsonArray != null
					&& shangxunListJsonArray.length() != 0) {
				for (int i = 0; i < shangxunListJsonArray.length(); i++) {
					JSONObject jsonObject = shangxunListJsonArray
							.getJSONObject(i);
					if (jsonObject != null) {
						shangxunClassNames.add(jsonObject
								.getString("cloumnname"));
					}
				}
			}else{
				shangxunListView.setVisibility(View.GONE);
				findViewById(R.id.shangxunTextView).setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return and caught exceptions, so both list
			// views always receive an adapter.
			newsListView.setAdapter(new ContactNewsAdapter(
					PersonalActivity.this));
			shangxunListView.setAdapter(new ShangxunAdapter(
					PersonalActivity.this));
		}
	}

	/**
	 * 加载联系人信息
	 * 
	 * @param activity
	 */
	private void loadContactInfo(Activity activity) {
		// Contact details cached in preferences are used first. A non-empty phone puts the name in
		// parentheses, for example name "A" gives "(A)", and an empty name gives "()". Without a
		// cached phone, the number is requested only when a network is available and a user id is
		// stored. If either is missing, a fixed fallback number is shown and the name text keeps
		// its layout value.
		String phone = PrefsUtil.getString(activity, "USER_PRIVATE_DATA",
				"PREF_CONTACT_TEL_KEY", "");
		String name = PrefsUtil.getString(activity, "USER_PRIVATE_DATA",
				"PREF_CONTACT_NAME_KEY", "");
		if (!phone.equalsIgnoreCase("")) {
			behalfNameTextView.setText("(" + name + ")");
			behalfPhoneTextView.setText(phone);
		} else {
			if (NetworkUtil.isNetworkAvailable(activity)
					&& !"".equalsIgnoreCase(PrefsUtil.getString(activity,
							"USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {

				// The query is built from the stored user id and a fixed producttype of 8; for
				// example, user id 42 gives "?userid=42&producttype=8".
				StringBuffer sBuffer = new StringBuffer();
				sBuffer.append("http://api.example/agri/1/kefutel");
				sBuffer.append("?userid=").append(
						PrefsUtil.getString(PersonalActivity.this,
								"USER_PRIVATE_DATA", "USER_ID_KEY",
								""));
				sBuffer.append("&producttype=").append(8);
				KefuRequest mRequest = new KefuRequest(PersonalActivity.this,
						0, sBuffer.toString(), new KefuSuccessListener(
								PersonalActivity.this, activity),
						new KefuErrorListener(PersonalActivity.this));
				((InitApp) activity.getApplication()).addRequest(mRequest);
			} else {
				behalfPhoneTextView.setText("4000000000");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the activity starts, the page scrolls to y = 20, but only if the layout
		// contains the scroll view.
		if (findViewById(R.id.myScrollView) != null) {
			((ScrollView) findViewById(R.id.myScrollView)).smoothScrollTo(0,
					20);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.behalfPhoneTextView:
			// Dials whatever the phone view shows at click time, trimmed, so a number set after
			// the screen was built is used.
			callPhone("tel:"
					+ ((TextView) findViewById(R.id.behalfPhoneTextView))
							.getText().toString().trim());
			break;
		case R.id.logoutBtn:
			logout();
			break;

		default:
			break;
		}
	}
}
