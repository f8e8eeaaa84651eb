/*
 * A WebView that passes every scroll change to a listener, together with a title bar offset chosen
 * from the width of a title string.
 */
package com.ixrelor.agri.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ixrelor.agri.db.ScreenUtil;

/**
 * 滚动时回调监听器的WebView
 */
public class ScrollListenerWebView extends WebView {

	/**
	 * 关联的webView
	 */
	public ScrollListenerWebView relatedWebView;

	/**
	 * 监听webView滚动
	 */
	public ScrollListener scrollListener;

	/**
	 * 网页滚动
	 */
	public interface OnWebScrollListener {
		void onWebScrolled(ScrollListenerWebView webView, int l, int t, int oldl, int oldt, int titleBarOffset);
	}

	public ScrollListenerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollListenerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListenerWebView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	float scrollOffset = (float) 0.0;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Each scroll is forwarded with the view given to setScrollListener rather than this one,
		// along with the current titleBarOffset.
		scrollListener.onWebScrolled(relatedWebView, l, t, oldl, oldt, titleBarOffset);
	}

	public void setScrollListener(ScrollListenerWebView view,
	                              ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
		this.relatedWebView = view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Stays 0 until computeTitleOffset runs. Scroll callbacks pass whatever value it holds at that
	 * moment.
	 */
	public int titleBarOffset;

	public void computeTitleOffset(Activity activity, String text) {
		Paint paint = new Paint();
		paint.setTextSize(ScreenUtil.dpToPx(22F, activity));
		int measureWidth = (int) paint.measureText(text);
		// The title is measured at 22 dp and compared with the screen size value at index 1 minus
		// 12 dp. A wider title picks 145 dp, otherwise 112 dp. Example at density 3: a 1100 px
		// title against 1080 - 36 = 1044 px gives 435 px.
		if (measureWidth > (ScreenUtil.getScreenSize(activity)[1] - ScreenUtil
				.dpToPx(12F, activity))) {
			titleBarOffset = (int) ScreenUtil.dpToPx(145F, activity);
		} else {
			titleBarOffset = (int) ScreenUtil.dpToPx(112F, activity);
		}
	}
}
