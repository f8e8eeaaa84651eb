/*
 * Sets up app-wide state on start (file paths, the shared Volley queue and the image loader) and
 * offers static helpers that the screens call. Signing sorts a map's entries, joins them with a
 * key and hashes the text with MD5. URL building appends the same map in its own order and adds
 * that signature as "sign". Every dialog helper ends in showLayoutDialog or
 * showConfirmDialogOnDismiss, which keep the open dialog in one static field and close the
 * previous one first. instance and the path fields are set only once onCreate has run.
 */
package com.ixrelor.agri;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixrelor.agri.db.PrefsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Application: one Volley request queue for every screen, request signing and URL building,
 * the login test, the image loader and the app-wide dialogs.
 */
public class InitApp extends Application {
	public static final String APP_VERSION = BuildConfig.VERSION_NAME;
	/**
	 * Non-final, unlike APP_VERSION, so it can be reassigned at run time.
	 */
	public static String appVersion = APP_VERSION;
	/** Push device token; the push receivers set it. */
	public static String deviceToken = "";
	/** Tells the pay module which app opened it. */
	public static String DIR_NAME = "agri";
	/**
	 * Both paths are null until onCreate fills them.
	 */
	public static String appRootPath;
	public static String imageCachePath;
	public static String HOTLINE_HTML = "全国统一服务热线:<font color=\"#3aa55f\">4000000000</font>";

	/** Keys that a signature is computed with: the app's own and the points/share pages'. */
	private static final String SIGN_KEY = "agri-client-5";
	private static final String SIGN_KEY_TERTIARY = "agri-integral";

	/**
	 * Set in onCreate, so it is null before the Application has been created.
	 */
	public static InitApp instance;
	/**
	 * The dialog these helpers have open, or null; dismissDialog and each show method replace it.
	 */
	private static Dialog dialog;

	/**
	 * Created in onCreate; all three add methods put requests here.
	 */
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appRootPath = getFilesDir().getAbsolutePath();
		imageCachePath = new File(getCacheDir(), "images").getAbsolutePath();
		// Makes sure the image cache folder exists; the result is ignored, so a folder that is
		// already there is fine.
		new File(imageCachePath).mkdirs();
		requestQueue = Volley.newRequestQueue(this);
		// Some screens call ImageLoader.getInstance() directly, so it is configured at start.
		getImageLoader();
	}

	/**
	 * addToRequestQueue and addRequest only forward here, so all three behave the same.
	 */
	public void addDefaultRequest(Request<?> request) {
		requestQueue.add(request);
	}

	public void addToRequestQueue(Request<?> request) {
		addDefaultRequest(request);
	}

	public void addRequest(Request<?> request) {
		addDefaultRequest(request);
	}

	public ImageLoader getImageLoader() {
		// Set up on the first call; later calls return the same loader without calling init again.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		return imageLoader;
	}

	public boolean isLoggedIn() {
		// Logged in exactly when a non-empty user id is stored under USER_PRIVATE_DATA.
		return !TextUtils.isEmpty(PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
	}

	public boolean isLogin() {
		return isLoggedIn();
	}

	/**
	 * The signature of the map as it stands: MD5 of its entries sorted by key, joined as
	 * key=value&..., followed by the app key. "sign" is put after this, so it signs not itself.
	 */
	public String signParams(Map<String, String> params) {
		return sign(params, SIGN_KEY);
	}

	/**
	 * The same scheme as signParams, with the points/share key in place of the app key.
	 */
	public String signParamsTertiary(Map<String, String> params) {
		return sign(params, SIGN_KEY_TERTIARY);
	}

	/**
	 * signParams over the text fields of an upload form, each with its value as put (a value may
	 * hold '&' or '='; the form's "k=v&..." text cannot be split back into its fields).
	 */
	public String createSign(com.loopj.android.http.RequestParams params) {
		Map<String, String> fields = new TreeMap<String, String>();
		try {
			// Reached by reflection with access forced; if the library lacks this method, the
			// ReflectiveOperationException is rethrown as IllegalStateException.
			java.lang.reflect.Method list = com.loopj.android.http.RequestParams.class.getDeclaredMethod("getParamsList");
			list.setAccessible(true);
			for (Object pair : (java.util.List<?>) list.invoke(params)) {
				cz.msebera.android.httpclient.NameValuePair field = (cz.msebera.android.httpclient.NameValuePair) pair;
				// Collected in a TreeMap, so a field name put twice keeps only its last value.
				fields.put(field.getName(), field.getValue());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return signParams(fields);
	}

	static String sign(Map<String, String> params, String key) {
		StringBuilder text = new StringBuilder();
		// Sorted on a copy, so the caller's map order does not matter: {b=2, a=1} with key K
		// hashes the text a=1&b=2&K. An empty map hashes just the key, a null value appears as the
		// text null, and a null key throws.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		text.append(key);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
				// Each digest byte becomes two lowercase hex digits, so the result is always 32
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * base (ending with "?", or with a query of its own and then an '&') followed by the params as given; with sign, the signature of the
	 * params is appended as "sign".
	 */
	public static String buildSignedUrl(String base, Map<String, String> params, boolean sign) {
		// The signature is taken over the sorted entries, but the URL lists them in the map's own
		// order, which may differ.
		return buildUrl(base, params, sign ? sign(params, SIGN_KEY) : null);
	}

	public static String buildSignedUrlTertiary(String base, Map<String, String> params, boolean sign) {
		return buildUrl(base, params, sign ? sign(params, SIGN_KEY_TERTIARY) : null);
	}

	/**
	 * This and the next two forms only forward to buildSignedUrl with the app key. Its call passes
	 * a String signature, so overload resolution picks the private buildUrl and never comes back
	 * here.
	 */
	public static String buildUrl(String base, Map<String, String> params, boolean sign) {
		return buildSignedUrl(base, params, sign);
	}

	public static String getRequestUrl(String base, Map<String, String> params, boolean sign) {
		return buildSignedUrl(base, params, sign);
	}

	public static String getUserRequestUrl(String base, Map<String, String> params, boolean sign) {
		return buildSignedUrl(base, params, sign);
	}

	private static String buildUrl(String base, Map<String, String> params, String signature) {
		StringBuilder url = new StringBuilder(base);
		// A base whose query has begun already (a page link) takes the params after an '&'.
		if (base.indexOf('?') != -1 && !base.endsWith("?") && !base.endsWith("&")
				&& (!params.isEmpty() || signature != null)) {
			// Example: base list.ashx?id=3 with {a=1} becomes list.ashx?id=3&a=1; a base ending in
			// ? or & gets no extra separator.
			url.append('&');
		}
		// Keys and values are appended as given, without URL encoding, each pair followed by '&'.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			url.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		// With a signature, sign=<hex> follows the last '&'; without one, that trailing '&' is
		// cut. So x? with a=1, b=2 gives x?a=1&b=2, or x?a=1&b=2&sign=<hex> when signed. With no
		// params and no signature the base comes back unchanged.
		if (signature != null) {
			url.append("sign=").append(signature);
		} else if (!params.isEmpty()) {
			url.setLength(url.length() - 1);
		}
		return url.toString();
	}

	public static void dismissDialog() {
		// The field is cleared first, so it never points at a dialog being closed, even if dismiss
		// throws.
		Dialog shown = dialog;
		dialog = null;
		// Only a dialog still showing is dismissed; one the user already closed just drops out of
		// the field.
		if (shown != null && shown.isShowing()) {
			try {
				shown.dismiss();
			} catch (IllegalArgumentException e) {
				// Its screen was closed with it open, and its window went with the screen.
			}
		}
	}

	/**
	 * Shows layoutRes (dialogTitleTV, dialogMsgTV, dialogLeftBtn, dialogRightBtn) as the one app
	 * dialog. An empty title or button text hides that view; a null listener just closes it.
	 */
	public static void showLayoutDialog(Context context, String title, String message, String left,
			String right, View.OnClickListener leftListener, View.OnClickListener rightListener,
			int layoutRes, DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
		// Closes any dialog these helpers have open, so they track and show at most one at a time.
		dismissDialog();
		View view = LayoutInflater.from(context).inflate(layoutRes, null);
		setText(view, R.id.dialogTitleTV, title, null);
		setText(view, R.id.dialogMsgTV, message, null);
		setText(view, R.id.dialogLeftBtn, left, leftListener);
		setText(view, R.id.dialogRightBtn, right, rightListener);
		dialog = new Dialog(context, R.style.AppDialog);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.setOnDismissListener(onDismiss);
		dialog.show();
	}

	private static void setText(View root, int id, String text, final View.OnClickListener listener) {
		TextView view = (TextView) root.findViewById(id);
		if (view == null) {
			return;
		}
		// Null or empty text hides the view with GONE, so passing "" for one button makes a
		// one-button dialog.
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		view.setText(text);
		// Only the two buttons get click handlers; the title and message never take a listener.
		if (id == R.id.dialogLeftBtn || id == R.id.dialogRightBtn) {
			// The default only closes the dialog. A supplied listener replaces it, so that
			// listener has to close the dialog itself if it should go.
			view.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		}
	}

	public static void showLayoutDialog(Context context, String message, String left, String right,
			View.OnClickListener leftListener, View.OnClickListener rightListener, int layoutRes) {
		showLayoutDialog(context, "", message, left, right, leftListener, rightListener, layoutRes, null, true);
	}

	public static void showCustomDialog(Context context, String message, String left, String right,
			View.OnClickListener leftListener, View.OnClickListener rightListener, int layoutRes) {
		showLayoutDialog(context, message, left, right, leftListener, rightListener, layoutRes);
	}

	public static void showConfirmDialogWithNegative(Context context, String message, String positive,
			String negative, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		// Mind the swap: negative goes to the left button and positive to the right.
		showLayoutDialog(context, "", message, negative, positive, negativeListener, positiveListener,
				R.layout.layout_dialog, null, true);
	}

	public static void showConfirmDialog(Context context, String message, String positive, String negative,
			View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		showConfirmDialogWithNegative(context, message, positive, negative, positiveListener, negativeListener);
	}

	public static void showDialog(Context context, String message, String positive, String negative,
			View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		showConfirmDialogWithNegative(context, message, positive, negative, positiveListener, negativeListener);
	}

	public static void showStyledDialog(Context context, String message, String title, String left, String right,
			View.OnClickListener leftListener, View.OnClickListener rightListener,
			DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
		showLayoutDialog(context, title, message, left, right, leftListener, rightListener,
				R.layout.layout_dialog, onDismiss, cancelable);
	}

	public static void showCustomDialogWithTitle(Context context, String title, String message, String left,
			String right, View.OnClickListener rightListener, DialogInterface.OnDismissListener onDismiss,
			boolean cancelable) {
		// The left button gets no listener, so it only closes the dialog.
		showLayoutDialog(context, title, message, left, right, null, rightListener,
				R.layout.layout_dialog, onDismiss, cancelable);
	}

	public static void showAlertDialog(Context context, String message, String button,
			View.OnClickListener listener) {
		// The left text is empty, so only the right button shows.
		showLayoutDialog(context, "", message, "", button, null, listener, R.layout.layout_dialog, null, true);
	}

	public static void showAlertDialog(Context context, String message, String left, String right,
			View.OnClickListener leftListener, View.OnClickListener rightListener) {
		showLayoutDialog(context, "", message, left, right, leftListener, rightListener,
				R.layout.layout_dialog, null, true);
	}

	public static void showAlertDialog(Context context, String message, String title, String left, String right,
			View.OnClickListener rightListener, DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
		showLayoutDialog(context, title, message, left, right, null, rightListener,
				R.layout.layout_dialog, onDismiss, cancelable);
	}

	public static void showAlertDialog(Context context, String message, String title, String left, String right,
			View.OnClickListener leftListener, View.OnClickListener rightListener,
			DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
		showLayoutDialog(context, title, message, left, right, leftListener, rightListener,
				R.layout.layout_dialog, onDismiss, cancelable);
	}

	/** The system-dialog forms, for callers that pass DialogInterface listeners. */
	public static void showConfirmDialogOnDismiss(Context context, String message, String positive,
			String negative, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener onDismiss) {
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(positive, positiveListener).setOnDismissListener(onDismiss);
		// With a null negative text only the positive button is added.
		if (negative != null) {
			builder.setNegativeButton(negative, negativeListener);
		}
		// Stored like the layout dialogs, so dismissDialog and the next dialog close this one too.
		dialog = builder.show();
	}

	public static void showConfirmDialogWithNegative(Context context, String message, String positive,
			String negative, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		showConfirmDialogOnDismiss(context, message, positive, negative, positiveListener, negativeListener, null);
	}

	public static void showConfirmDialog(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		showConfirmDialogOnDismiss(context, message, positive, negative, positiveListener, negativeListener, null);
	}

	public static void showConfirmDialog(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener positiveListener) {
		showConfirmDialogOnDismiss(context, message, positive, negative, positiveListener, null, null);
	}
}
