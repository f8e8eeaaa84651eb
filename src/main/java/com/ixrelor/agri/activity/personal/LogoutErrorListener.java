package com.ixrelor.agri.activity.personal;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.agri.R;
import com.ixrelor.agri.view.DialogUtil;

/** The logout failed to reach the server: the dialog goes and the user is told to try again. */
class LogoutErrorListener implements Response.ErrorListener {
	private final PersonalActivity activity;
	private final ProgressDialog progressDialog;

	LogoutErrorListener(PersonalActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		progressDialog.dismiss();
		DialogUtil.showDialog(activity, "网络不给力，退出失败，请稍后重试", R.drawable.no_network_instability_error);
	}
}
