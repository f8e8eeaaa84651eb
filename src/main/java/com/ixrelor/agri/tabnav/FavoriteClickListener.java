package com.ixrelor.agri.tabnav;

import android.content.Intent;
import android.view.View;

import com.ixrelor.agri.FavNewsActivity;
import com.ixrelor.agri.LoginActivity;
import com.ixrelor.agri.R;

/** Menu "my favourites": the favourite news, or the login screen (with a tip) when nobody is logged in. */
class FavoriteClickListener implements View.OnClickListener {
	private final MainTabActivity act;

	FavoriteClickListener(MainTabActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		String account = act.userInfoPrefs.getString("userAccount", "");
		Intent intent;
		if (account == null || account.trim().length() == 0) {
			intent = new Intent(act, LoginActivity.class);
			intent.putExtra("msg", "请先登录");
			intent.putExtra("msg_desc", "登录后才能查看您收藏的资讯和频道");
		} else {
			intent = new Intent(act, FavNewsActivity.class);
			intent.putExtra("name", act.getString(R.string.menu_fav_news));
		}
		act.startActivity(intent);
	}
}
