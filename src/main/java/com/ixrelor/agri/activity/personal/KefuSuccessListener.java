package com.ixrelor.agri.activity.personal;

import android.app.Activity;

import com.android.volley.Response;
import com.ixrelor.agri.db.PrefsUtil;

import org.json.JSONObject;

/**
 * Reply of kefutel: on code 0 the contact's phone and name ({info: {phone, name}}) are stored and
 * shown, the name in parentheses; otherwise the fallback number is shown.
 */
class KefuSuccessListener implements Response.Listener<String> {
	private final PersonalActivity personal;
	private final Activity activity;

	KefuSuccessListener(PersonalActivity personal, Activity activity) {
		this.personal = personal;
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if ("0".equals(json.getString("code"))) {
				JSONObject info = json.getJSONObject("info");
				String phone = info.optString("phone", "");
				String name = info.optString("name", "");
				if (phone.length() != 0) {
					PrefsUtil.putString(activity, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", phone);
					PrefsUtil.putString(activity, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", name);
					personal.behalfPhoneTextView.setText(phone);
					personal.behalfNameTextView.setText("(" + name + ")");
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		personal.behalfPhoneTextView.setText("4000000000");
	}
}
