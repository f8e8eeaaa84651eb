package com.ixrelor.agri.list;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks whether the message boxes got new messages since they were last looked at:
 * execute(siteid, "publicClickTime,hotClickTime") does GET pushbox.ashx with type=3, siteid and
 * lasttime; the reply {"hot": 0|1, "public": 0|1} is kept as HOT_NOTIFY_TYPE_KEY and
 * PUBLIC_NOTIFY_TYPE_KEY in NOTIFY_TYPE_PREF, and the screen's hints are redrawn.
 */
class MessageHintTask extends AsyncTask<String, Void, String> {
	static final String PUSH_URL = "http://wap.meltalia.com/channel/1.2.3/pushbox.ashx";

	private final ProductListActivity act;

	MessageHintTask(ProductListActivity act) {
		this.act = act;
	}

	@Override
	protected String doInBackground(String... args) {
		Map params = new HashMap();
		params.put("type", 3);
		params.put("siteid", args[0]);
		params.put("lasttime", args.length > 1 ? args[1] : ",");
		return ListSupport.get(PUSH_URL, params);
	}

	@Override
	protected void onPostExecute(String reply) {
		JSONObject json = reply == null ? null : act.parseObject(reply);
		if (json == null || act.isFinishing()) {
			return;
		}
		act.getSharedPreferences("NOTIFY_TYPE_PREF", Context.MODE_PRIVATE).edit()
				.putInt("HOT_NOTIFY_TYPE_KEY", json.optInt("hot", 0))
				.putInt("PUBLIC_NOTIFY_TYPE_KEY", json.optInt("public", 0)).commit();
		act.updateMessageHints();
	}
}
