/*
 * Closes the clear-cache dialog without clearing anything.
 */
package com.ixrelor.agri;

import android.content.DialogInterface;

/** "取消" of the clear-cache dialog. */
class ClearCacheCancelListener implements DialogInterface.OnClickListener {
	private final SettingActivity act;

	ClearCacheCancelListener(SettingActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The pending tick is left as it was.
		dialog.dismiss();
	}
}
