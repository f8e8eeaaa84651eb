package com.ixrelor.agri;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.ixrelor.util.DataStore;

/**
 * "确定" of the logout dialog: forgets the account in USER_INFO (the text size stays), clears the
 * local favourites, and shows the account row logged out.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {
	private final SettingActivity act;

	LogoutConfirmListener(SettingActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit()
				.remove("userAccount").remove("custom").remove("guid").remove("product")
				.putBoolean("isLogin", false).commit();
		DataStore collected = new DataStore(act);
		SQLiteDatabase db = collected.getWritableDatabase();
		collected.onUpgrade(db, db.getVersion(), db.getVersion());
		collected.close();

		act.setAccount("");
		((TextView) act.findViewById(R.id.account)).setText("立即登录");
		((TextView) act.findViewById(R.id.accountExit)).setText("");
		((TextView) act.findViewById(R.id.accountContent)).setText("");
		dialog.dismiss();
	}
}
