/*
 * Handles the reply to the 商讯 publish request sent through the loopj async client. A JSON reply
 * with code "0" hides the form's scroll view, shows the success panel and asks again for the
 * sending right, so the remaining count is refreshed. Any other code shows the server's msg as a
 * warning. An unparsable reply and an HTTP failure both show the same server error message.
 */
package com.ixrelor.agri.activity.business;

import android.view.View;

import com.ixrelor.agri.R;
import com.ixrelor.agri.util.MessageUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** Reply of the 商讯 publish: code 0 shows the success panel and fetches the new count; else its msg. */
class PublishResponseListener extends TextHttpResponseHandler {
	private final PublishBusinessNewsActivity act;

	PublishResponseListener(PublishBusinessNewsActivity act) {
		this.act = act;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		try {
			JSONObject object = new JSONObject(responseString);
			if ("0".equals(object.optString("code"))) {
				act.contentScrollView.setVisibility(View.GONE);
				act.publishSuccessLayout.setVisibility(View.VISIBLE);
				act.requestSendPower();
			} else {
				act.showWarning(object.optString("msg"));
			}
		} catch (Exception e) {
			MessageUtils.showMessage("服务器开小差,请稍后重试", act, R.drawable.no_server_error);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		MessageUtils.showMessage("服务器开小差,请稍后重试", act, R.drawable.no_server_error);
	}
}
