package com.ixrelor.agri;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replies of the old .ashx backends: the payload sits under "Info" ({"Info": [...]} or {"Info": {...}}),
 * and a collect reply is {"result": 1, "msg": "..."} (result 1 = done) or the bare text "1".
 */
final class InfoReply {
	private InfoReply() {
	}

	/** Whether a collect.ashx reply says the change was made. */
	static boolean ok(String reply) {
		if (reply == null) {
			return false;
		}
		String text = reply.trim();
		try {
			JSONObject json = new JSONObject(text);
			text = json.has("result") ? json.optString("result") : json.optString("Result");
		} catch (Exception notJson) {
			// a bare flag
		}
		return text.equals("1") || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("ok")
				|| text.equalsIgnoreCase("success");
	}

	/** The reply's "msg", or fallback when it has none. */
	static String message(String reply, String fallback) {
		try {
			JSONObject json = new JSONObject(reply);
			String msg = json.optString("msg", json.optString("Msg", ""));
			return msg.length() > 0 ? msg : fallback;
		} catch (Exception notJson) {
			return fallback;
		}
	}

	/** The "Info" array of the reply (or the reply itself when it is an array); empty when there is none. */
	static JSONArray array(String reply) {
		try {
			String text = reply.trim();
			if (text.startsWith("[")) {
				return new JSONArray(text);
			}
			JSONArray info = new JSONObject(text).optJSONArray("Info");
			return info != null ? info : new JSONArray();
		} catch (Exception bad) {
			return new JSONArray();
		}
	}

	/** The "Info" object of the reply (its first entry when Info is an array), else the reply itself; null when bad. */
	static JSONObject object(String reply) {
		try {
			JSONObject json = new JSONObject(reply.trim());
			Object info = json.opt("Info");
			if (info instanceof JSONObject) {
				return (JSONObject) info;
			}
			if (info instanceof JSONArray && ((JSONArray) info).optJSONObject(0) != null) {
				return ((JSONArray) info).optJSONObject(0);
			}
			return json;
		} catch (Exception bad) {
			return null;
		}
	}
}
