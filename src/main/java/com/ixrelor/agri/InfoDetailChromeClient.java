/*
 * Routes the article page's script alerts to toasts on the detail screen.
 */
package com.ixrelor.agri;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/** The article's script alerts show as toasts instead of dialogs. */
class InfoDetailChromeClient extends WebChromeClient {
	private final InfoDetailActivity act;

	InfoDetailChromeClient(InfoDetailActivity act) {
		this.act = act;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
		// confirm releases the script waiting on the alert, and returning true keeps the WebView
		// from showing its own dialog.
		result.confirm();
		return true;
	}
}
