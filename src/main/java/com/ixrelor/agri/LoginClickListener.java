package com.ixrelor.agri;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/** The login screen's buttons: log in, register, call the service line, cancel, browse the catalogue, close the tip. */
class LoginClickListener implements View.OnClickListener {
	private final LoginActivity activity;

	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnLogin:
			activity.login();
			break;
		case R.id.imgBtnRegister:
			activity.startActivity(new Intent(activity, RegisterActivity.class));
			break;
		case R.id.imgBtnTel:
			// The service number the menu shows, else the general hotline.
			String tel = activity.getSharedPreferences("USER_INFO", LoginActivity.MODE_PRIVATE)
					.getString("tel_service_number", "");
			activity.startActivity(new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + (TextUtils.isEmpty(tel) ? "400-000-0000" : tel))));
			break;
		case R.id.btnCancelLogin:
			activity.finish();
			break;
		case R.id.btnLookCatelog:
			activity.startActivity(new Intent(activity, ProductCatalogueActivity.class));
			break;
		case R.id.close_tip:
			activity.findViewById(R.id.layout_msg_tip).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
