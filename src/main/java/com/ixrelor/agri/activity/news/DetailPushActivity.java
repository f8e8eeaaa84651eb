package com.ixrelor.agri.activity.news;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.ixrelor.agri.FirstActivity;
import com.ixrelor.agri.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知栏推送跳转详情页
 * 
 */
public class DetailPushActivity extends DetailActivity {

	/**
	 * Back and close both finish with the slide-out animation and then reopen the main entry, so
	 * leaving a pushed detail lands inside the app.
	 */
	@Override
	protected void initViews() {
		super.initViews();

		findViewById(R.id.backImage).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
						// overridePendingTransition has to follow finish() directly to replace the
						// default exit animation.
						overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
						launchMainActivity();
					}
				});
		findViewById(R.id.closeImage).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
						overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
						launchMainActivity();
					}
				});
	}

	/**
	 * Returns infoType, newsKey and title only for an ACTION_VIEW intent that has a data URI, and
	 * null otherwise. A missing or non-numeric infoType throws, the exception is swallowed, and
	 * null is returned. "007" is stored as "7".
	 */
	@Override
	public Map setHuaweiParams(Intent intent) {
		super.setHuaweiParams(intent);

		try {
			// 华为推送跳转该activity在这里 单独处理
			String action = intent.getAction();// 获取华为推送对应的参数
			Map<String, String> mapPar = new HashMap<String, String>();
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();
				if (uri != null) {

					int newsType = Integer.parseInt(uri
							.getQueryParameter("infoType"));
					String keyword = uri.getQueryParameter("newsKey");
					String title = uri.getQueryParameter("title");
					mapPar.put("infoType", newsType + "");
					mapPar.put("newsKey", keyword);
					mapPar.put("title", title);
					// 华为推送结束
					return mapPar;
				} else {
					// 不是华为跳转
					return null;
				}
			}
			return null;
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the image viewer if it is open, without leaving the page.
			if (findViewById(R.id.viewImageContainer).getVisibility() == View.VISIBLE) {
				findViewById(R.id.viewImageContainer).setVisibility(View.GONE);
				return true;
			}
			finish();
			overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
			launchMainActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the same MAIN/LAUNCHER intent a home-screen tap would. REORDER_TO_FRONT brings an
	 * existing FirstActivity forward instead of adding another.
	 */
	private void launchMainActivity() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setComponent(new ComponentName(this, FirstActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "资讯推送详情";
	}

}
