/*
 * Re-reads the local favourite flag and sets the toggle from it, so the toggle shows what
 * DataStore holds rather than the last tap.
 */
package com.ixrelor.agri;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ToggleButton;

import com.ixrelor.util.DataStore;

/** "Done" of the favourite removal: the fav toggle shows again whether the article is still collected. */
class InfoDetailCollectDoneHandler extends Handler {
	private final InfoDetailActivity act;

	InfoDetailCollectDoneHandler(InfoDetailActivity act) {
		// Bound to the main looper, so handleMessage may touch views whichever thread sends the
		// message.
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		ToggleButton favButton = (ToggleButton) act.findViewById(R.id.fav_img_btn);
		if (favButton == null) {
			return;
		}
		String account = act.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("userAccount", "").trim();
		DataStore store = new DataStore(act);
		// Looked up by article id, site "5" and the trimmed account; with no stored account the
		// key is "".
		favButton.setChecked(store.isCollected(act.articleInfo.getId(), "5", account));
		store.close();
	}
}
