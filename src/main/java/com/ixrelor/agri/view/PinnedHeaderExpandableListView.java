/*
 * Pins a header view over the top of an ExpandableListView. The header shows the group of the
 * first visible row, and the next group's row pushes it upward as that row arrives. An
 * OnHeaderUpdateListener supplies the header, which is measured and laid out with the list and
 * drawn after the rows. refreshHeader moves the header on every scroll and asks the listener to
 * rebind it to the current group. The list stays its own scroll listener and forwards callbacks to
 * any external one. Touches inside the header are handled here, either clicking a header child or
 * toggling a group.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class PinnedHeaderExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	//【示意图 - begin】
	//      |========|  <+
	//+---- +--------+   |- headerHeight
	//|     | Header |  _+
	//|     +--------+
	//|  +--+--------+----+
	//|  |  |        |    |
	//|  |  |        |    |
	//v  |  |        |    |
	//   +  +--------+    +
	//   |  |        |    |
	//   |  |        |    |
	//   |  |        |    |
	//   |  |        |    |
	//   |  |        |    |
	//   +--+--------+----+
	//【示意图 - end】

	private static final String TAG = "PinnedHeader";
	/**
	 * While this is true, refreshHeader writes a debug log line on every scroll callback.
	 */
	private static final boolean DEBUG = true;

	/**
	 * HeaderView
	 */
	private View headerView;
	/**
	 * Header宽、高
	 */
	private int headerHeight, headerWidth;

	/**
	 * 对HeaderView进行Touch处理，如果在HeaderView范围内
	 */
	private boolean headerTouched = false;

	/**
	 * Set on ACTION_DOWN inside the header to the child under the finger. ACTION_UP clicks it only
	 * if the finger lifts over that same child.
	 */
	private View pressedView;

	/**
	 * 外部OnScrollListener
	 */
	private OnScrollListener externalScrollListener;

	/**
	 * HeaderView显示数据回调接口
	 */
	private OnHeaderUpdateListener headerUpdateListener;

	/**
	 * 是否响应group的click事件
	 */
	protected boolean expandOnClick = true;

	/**
	 * 回调接口，通过外部实现此接口，改变HeaderView的样式和显示值，已达到滚动到group header时，
	 * 样式和显示也在变化
	 */
	public interface OnHeaderUpdateListener {

		/**
		 * 获取head，这样做为了绑定数据到view，以用于在HeaderUpdateListener上获取headerView<br>
		 * 注意，此处返回的View是绑定listener的对象，是需要消耗measure和layout过程
		 *
		 * @return - PinnedHeaderExpandableListView的headerView
		 */
		View getHeaderView();

		/**
		 * 显示PinnedHeader的View
		 *
		 * @param header 显示的View，有接口<code>getHeaderView</code>获得
		 * @param groupPosition which group need to show in the header <br>
		 *                      以此groupPosition作为参数，重新显示view，<br>
		 *                      来达到将滚动到相应group时，header也做相应改变的效果
		 */
		void configureHeader(View header, int groupPosition);

	}

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		this.init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs,
	                                      int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	/**
	 * 初始化PinnedHeaderExpandableListView的FadingEdge和OnScrollListener
	 */
	private void init() {
		// 取消ExpandableListView的FadingEdge
		this.setFadingEdgeLength(0);
		this.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		// The list must remain its own scroll listener, or refreshHeader would stop running. Any
		// other listener, including null, is stored for forwarding, and passing this list clears
		// the external one.
		if (onScrollListener != this) {
			this.externalScrollListener = onScrollListener;
		} else {
			this.externalScrollListener = null;
		}
		super.setOnScrollListener(this);
	}

	/**
	 * 设置OnGroupClickListener，并记录是否响应group的click事件
	 *
	 * @param l
	 * @param enabled 是否响应group的click事件
	 */
	public void setGroupClickListener(final OnGroupClickListener l, boolean enabled) {
		// dispatchTouchEvent reads this only for header taps that do not end on the pressed
		// clickable child.
		expandOnClick = enabled;
		super.setOnGroupClickListener(l);
	}

	/**
	 * 设置HeaderView滚动时显示数据的回调接口，其值为null表示重置HeaderView
	 *
	 * @param listener 设置的listener，在更改数据源时，此值为null，重置显示的HeaderView
	 */
	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		headerUpdateListener = listener;
		if (listener == null) {
			headerView = null;
			headerHeight = 0;
			headerWidth = 0;
		} else {
			// The header is requested from the listener once here and kept. It is then bound to
			// the group of the first visible row, and requestLayout makes onMeasure and onLayout
			// size and place it.
			headerView = listener.getHeaderView();
			// 每次设置header的数据源时，更新group值
			int firstPos = getFirstVisiblePosition();
			int groupPosition = getPackedPositionGroup(getExpandableListPosition(firstPos));
			listener.configureHeader(headerView, groupPosition);
			requestLayout();
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is measured against the list's own specs, and its resulting size drives
			// layout, drawing, touch bounds and the redraw rectangle.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// 设置header的位置使其位置跟top一致
			int top = headerView.getTop();
			// Keeps the header's current top, which refreshHeader may have made negative while
			// pushing it up, so a relayout of the list does not snap it back to 0.
			headerView.layout(0, top, headerWidth, top + headerHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerView != null) {// 绘制在最上面
			// The header is held in a field rather than added as a child here, so it is drawn by
			// hand after super draws the rows, which keeps it on top.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean r = true;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// This is the row under the touch point. ACTION_UP uses it to pick which group to toggle.
		int itemPos = pointToPosition(x, y);// position in the ExpandableListView
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A gesture counts as a header gesture only if ACTION_DOWN lands within the header's
			// vertical span. Later events keep that decision until ACTION_UP resets it.
			headerTouched = headerView != null && y >= headerView.getTop()
					&& y <= headerView.getBottom();
		}
		// Touches outside the header, and gestures that started outside it, go to the list as
		// usual. Touches inside the header are consumed here, and the rows beneath never see them.
		if (headerView == null || !headerTouched || y < headerView.getTop()
				|| y > headerView.getBottom()) {// 不在header中
			r = super.dispatchTouchEvent(ev);
			return r;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			pressedView = findTouchedChild(headerView, x, y);
			headerTouched = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = findTouchedChild(headerView, x, y);
			// A click fires only when DOWN and UP land on the same clickable view. When no child
			// is hit, findTouchedChild returns the header itself, so a clickable header can be
			// clicked as a whole.
			if (v == pressedView && pressedView.isClickable()) {
				pressedView.performClick();
				invalidate(new Rect(0, 0, headerWidth, headerHeight));// 重画header
			} else if (expandOnClick) {
				// Toggles the group of the row under the finger. A position outside any row gives
				// no group and does nothing.
				int pos = getPackedPositionGroup(getExpandableListPosition(itemPos));// group被click则expand/collapse
				if (pos != -1 && headerTouched) {// 根据此category的状态展曾相反的状态
					if (isGroupExpanded(pos))
						collapseGroup(pos);
					else
						expandGroup(pos);
				}
			}
			headerTouched = false;
		}
		// r stays true here, so every event handled inside the header is reported as consumed.
		return r;

	}

	/**
	 * 在ViewGroup中查找被touched的子组件
	 *
	 * @param view 根此节点开始查找
	 * @param x    Touched横坐标
	 * @param y    Touched参坐标
	 * @return 被touched的组件,如果没找到则以此ViewGroup返回
	 */
	private View findTouchedChild(View view, int x, int y) {
		// A plain View has no children, so it is itself the target.
		if (!(view instanceof ViewGroup))
			return view;
		ViewGroup parent = (ViewGroup) view;
		int cCount = parent.getChildCount();// 子组件数目
		boolean isOrdered = isChildrenDrawingOrderEnabled();
		// Children are scanned from last to first, so the child drawn on top wins when children
		// overlap. Only direct children are tested, not deeper descendants.
		for (int i = cCount - 1; i >= 0; i--) {
			int index = isOrdered ? getChildDrawingOrder(cCount, i) : i;
			View child = parent.getChildAt(index);
			if (hitTest(child, x, y))
				return child;
		}
		return parent;
	}

	/**
	 * touched的位置处于child区域中
	 *
	 * @param child 子组件，判断touch时是否在此组件上
	 * @param x     Touched横坐标
	 * @param y     Touched参坐标
	 * @return True for touch in the child, False for touch out of the child
	 */
	private boolean hitTest(View child, int x, int y) {
		// Edges count as inside. Non-clickable children never match, so taps on them fall back to
		// the enclosing group.
		return child.isClickable() && y >= child.getTop() && !(y > child.getBottom())
				&& !(x < child.getLeft()) && !(x > child.getRight());
	}

	/**
	 * 重绘HeaderView，数据改变的时候需要调此方法重绘view
	 */
	public void invalidateHeader() {
		// refreshHeader moves and rebinds the header, and then only the header's rectangle at the
		// top of the list is redrawn.
		refreshHeader();
		invalidate(new Rect(0, 0, headerWidth, headerHeight));// 重画header
	}

	/**
	 * 更改HeaderView中的显示值<br>
	 * 思路是，通过获取下一个可见的group是否是当前group的值+1（next visible group<br>
	 * is the current+1),如果是，则使其在向上滚动时几乎要消失的状态，下一个group一旦<br>
	 * 滚动到屏幕顶端又变成正常状态；<br>
	 * 如果不是，则将HeaderView位置重置，此方法上的注释可以参考中间的示意图
	 */
	protected void refreshHeader() {
		if (headerView == null)
			return;
		// This is a flat row position, not a group index; groupPos below converts it.
		int group = getFirstVisiblePosition();// 可见group
		int groupPos = getPackedPositionGroup(getExpandableListPosition(group));
		int nextPos = getPackedPositionGroup(getExpandableListPosition(group + 1));
		if (DEBUG)
			Log.d(TAG, "refreshHeader firstVisibleGroupPos=" + groupPos);
		// When the row just below the first visible one starts the next group, the header is
		// pushed up by the amount that row overlaps it. Example: headerHeight 100 and a next-row
		// top of 60 give offset 40, so the header spans -40 to 60.
		if (nextPos == groupPos + 1) {// 下一个可见组属于下一个组
			View nextView = getChildAt(1);// 获取下一组的view
			if (nextView == null) {
				Log.w(TAG, "Warning : refreshHeader getChildAt(1)=null");
				return;
			} else if (nextView.getTop() <= headerHeight) {
				int offset = headerHeight - nextView.getTop();
				// 下一个group离第二个可见item位置小于header高度（即下一个group已经跟HeadeView重叠）
				headerView.layout(0, -offset, headerWidth, headerHeight - offset);
			} else {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
		} else {// 只显示正常的HeaderView,即显示第一组的view
			// In every other case, such as a next row in the same group, the header is pinned at
			// the top at full height.
			headerView.layout(0, 0, headerWidth, headerHeight);
		}
		// The listener rebinds the header to the first visible row's group on every refresh,
		// including while the header is being pushed.
		if (headerUpdateListener != null) // 更新HeaderView的样式和显示值
			headerUpdateListener.configureHeader(headerView, groupPos);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 回调原有的OnScrollListener
		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                     int totalItemCount) {
		// An empty list has no rows to resolve positions from, so the header is left as it is.
		if (totalItemCount > 0) {
			refreshHeader();
		}
		// 回调原有的OnScrollListener
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

}
