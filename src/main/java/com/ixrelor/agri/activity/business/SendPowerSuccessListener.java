/*
 * Reads the sending right reply, stores the remaining count on the screen, writes it with a
 * contact number into countTV, and locks the form when the count is "0". A non-zero code or an
 * unparsable reply returns before any view is touched, so the previous count and tip stay.
 */
package com.ixrelor.agri.activity.business;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;

import org.json.JSONObject;

/**
 * Reply of the sending right: code 0 gives the remaining count in "info" (a number, or an object
 * with "count"); the tip under the form shows it, and at "0" the inputs are locked.
 */
class SendPowerSuccessListener implements Response.Listener<String> {
	private final PublishBusinessNewsActivity act;

	SendPowerSuccessListener(PublishBusinessNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			if (!"0".equals(object.optString("code"))) {
				return;
			}
			Object info = object.opt("info");
			// info may be an object holding count (a missing count gives "0"), absent (gives "0"),
			// or a plain value taken as text: info 3 gives "3".
			String count = info instanceof JSONObject ? ((JSONObject) info).optString("count", "0")
					: info == null ? "0" : String.valueOf(info);
			// An empty count is stored as "0", the value the check and focus listeners test for.
			act.remainingCount = TextUtils.isEmpty(count) ? "0" : count;
		} catch (Exception e) {
			return;
		}
		String tel = PrefsUtil.getString(act, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
		String name = PrefsUtil.getString(act, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
		// Without a stored tel the service number is shown; with a tel and a name the contact
		// reads tel(name), with a tel alone just the tel.
		String contact = TextUtils.isEmpty(tel) ? "400-000-0000" : TextUtils.isEmpty(name) ? tel : tel + "(" + name + ")";
		((TextView) act.findViewById(R.id.countTV)).setText(Html.fromHtml("温馨提示:您剩余<font color='#F4756F'>"
				+ act.remainingCount + "</font>条商讯可发送,如有异议,请拨打:<font color='#F4756F'>" + contact + "</font>"));
		// Locking turns off taps on the picture chooser, both send options, the product and area
		// pickers and commit, and greys the commit button.
		if ("0".equals(act.remainingCount)) {
			act.chooseImageView.setClickable(false);
			act.mobileClientCheckBox.setClickable(false);
			act.smsCheckBox.setClickable(false);
			act.productLayout.setClickable(false);
			act.areaLayout.setClickable(false);
			act.commitButton.setClickable(false);
			act.commitButton.setBackgroundResource(R.drawable.bg_uncommit_button);
		}
	}
}
