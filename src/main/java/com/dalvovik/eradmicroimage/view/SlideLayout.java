/*
 * A row that measures two children and lays the second one, the menu, just past the right edge of
 * the first. Sideways drags scroll the row to reveal the menu. The scroll offset is clamped
 * between 0 and the menu width, and on release it snaps open or closed at the halfway point. A
 * listener hears every open, move and close.
 */
package com.dalvovik.eradmicroimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row whose content slides left to show the menu (its second child) to its right.
 */
public class SlideLayout extends FrameLayout {
	private View contentView;
	private View menuView;
	private int menuWidth;
	private float startX;
	private float downX;
	private OnStateChangeListener onStateChangeListener;

	public SlideLayout(Context context) {
		super(context);
	}

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must have exactly these two children in this order: content first, then menu.
		contentView = getChildAt(0);
		menuView = getChildAt(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The menu width is read after measuring, because onMeasure runs before onLayout and
		// onTouchEvent use it.
		menuWidth = menuView.getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = contentView.getMeasuredWidth();
		// Placing the menu from the content's right edge keeps it off screen until scrollX grows.
		menuView.layout(width, 0, width + menuWidth, menuView.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Both values are recorded here so that a drag intercepted later still has a starting
			// point.
			startX = downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 8) {
			// a sideways drag is the row's, not the content's click
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float endX = event.getX();
			// Dragging left raises scrollX. For example, scrollX 20, startX 300 and endX 280 give
			// 40, which is then clamped to the range 0 to menuWidth.
			int toScrollX = (int) (getScrollX() + startX - endX);
			scrollTo(Math.max(0, Math.min(menuWidth, toScrollX)), getScrollY());
			startX = endX;
			if (onStateChangeListener != null) {
				onStateChangeListener.onMove(this);
			}
			if (getParent() != null) {
				// This stops a parent list from taking the gesture as a vertical scroll once the
				// row is sliding.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps to the nearer end. With menuWidth 200, a scrollX of 120 opens the menu and 80
			// closes it.
			if (getScrollX() > menuWidth / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			break;
		}
		return true;
	}

	public void openMenu() {
		scrollTo(menuWidth, getScrollY());
		if (onStateChangeListener != null) {
			onStateChangeListener.onOpen(this);
		}
	}

	public void closeMenu() {
		scrollTo(0, getScrollY());
		if (onStateChangeListener != null) {
			onStateChangeListener.onClose(this);
		}
	}

	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}

	/**
	 * Menu opened, row dragged, menu closed.
	 */
	public interface OnStateChangeListener {
		void onOpen(SlideLayout layout);

		void onMove(SlideLayout layout);

		void onClose(SlideLayout layout);
	}
}
