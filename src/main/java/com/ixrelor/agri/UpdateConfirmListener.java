package com.ixrelor.agri;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** "确定" in the update dialog: opens the download url in the browser and closes the app's splash. */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
	private final WelcomeActivity activity;
	private final String url;

	UpdateConfirmListener(WelcomeActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (!TextUtils.isEmpty(url)) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		activity.finish();
	}
}
