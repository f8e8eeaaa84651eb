package com.ixrelor.agri;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

/**
 * Links in the article: an image opens full screen (InfoImageDetailActivity, once downloaded), a
 * table page opens in the table viewer (InfoTableDetailActivity), any other link in the browser.
 */
class InfoDetailWebViewClient extends WebViewClient {
	/**
	 * Longest side of an image handed to the image screen. It travels in the Intent, whose binder
	 * transaction holds about 1 MB: 320 x 320 pixels of 4 bytes are 400 KB.
	 */
	private static final int MAX_SIDE = 320;

	private final InfoDetailActivity act;

	InfoDetailWebViewClient(InfoDetailActivity act) {
		this.act = act;
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		String lower = url.toLowerCase();
		String path = lower.split("[?#]")[0];
		if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif")) {
			openImage(url);
		} else if (lower.contains("table")) {
			Intent intent = new Intent(act, InfoTableDetailActivity.class);
			intent.putExtra("title", act.titleText == null ? "" : act.titleText.getText().toString());
			intent.putExtra("url", url);
			act.startActivity(intent);
		} else {
			try {
				act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception noBrowser) {
				return false;
			}
		}
		return true;
	}

	private void openImage(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					int side = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
					if (side > MAX_SIDE) {
						bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
								bitmap.getHeight() * MAX_SIDE / side, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap image = bitmap;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (image == null) {
							Toast.makeText(act, "图片加载失败", Toast.LENGTH_SHORT).show();
						} else if (!act.isFinishing()) {
							act.startActivity(new Intent(act, InfoImageDetailActivity.class).putExtra("image", image));
						}
					}
				});
			}
		}).start();
	}
}
