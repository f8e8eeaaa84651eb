package com.ixrelor.agri.tabnav;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.social.weibo.auth.sso.SsoLoginHandler;

/**
 * Menu "follow on Weibo": signs in to Weibo through single sign-on (the screen forwards the sign-in
 * screen's result to ssoHandler); a granted token is kept in USER_INFO "weibo_token".
 */
class SinaWeiboFocusClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	SinaWeiboFocusClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.ssoHandler = new SsoLoginHandler(act, act.weiboAuth);
		act.ssoHandler.authorize(new SsoLoginHandler.AuthListener() {
			@Override
			public void onComplete(Bundle values) {
				String token = values == null ? null : values.getString("access_token");
				if (token != null) {
					act.userInfoPrefs.edit().putString("weibo_token", token).commit();
				}
				Toast.makeText(act, "微博授权成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(act, "已取消微博授权", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
