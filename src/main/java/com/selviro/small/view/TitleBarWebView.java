/*
 * Hosts one child view as a title bar at the top of a web page. Page drawing is shifted down by
 * the bar's height, and touches below the bar are shifted up by the same amount, so page
 * coordinates still match what is drawn. A gesture that starts on the bar goes entirely to the bar
 * until its up or cancel event. The bar keeps to the visible left edge while scrolling vertically
 * with the page.
 */
package com.selviro.small.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

/**
 * 带内嵌标题栏的 WebView：setEmbeddedTitleBar 传入的视图画在网页内容上方，随网页一起上下滚动；
 * 网页内容整体下移标题栏的高度，落在标题栏上的触摸交给标题栏。
 */
@SuppressWarnings("deprecation")
public class TitleBarWebView extends WebView {

	private View titleBar;
	/** 本次触摸是否从标题栏上开始 */
	private boolean touchInTitleBar;

	public TitleBarWebView(Context context) {
		super(context);
	}

	public TitleBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEmbeddedTitleBar(View v) {
		// Passing the same view again does nothing; passing null removes the current bar and the
		// title height becomes 0.
		if (titleBar == v) {
			return;
		}
		if (titleBar != null) {
			removeView(titleBar);
		}
		if (v != null) {
			// Placed at content position (0, 0), which is why the bar scrolls out of sight with
			// the page.
			addView(v, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
		}
		titleBar = v;
	}

	private int getTitleHeight() {
		return titleBar == null ? 0 : titleBar.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// WebView 自己的测量不管子视图，标题栏在这里量
		if (titleBar != null) {
			measureChild(titleBar, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == titleBar) {
			// 横向始终贴着可见区域左边，纵向随内容滚动
			titleBar.offsetLeftAndRight(getScrollX() - titleBar.getLeft());
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Shifts the page down by the bar's measured height, which is 0 before the first layout.
		canvas.translate(0, getTitleHeight());
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean wasInTitleBar = false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Adds the scroll to reach content coordinates. Example: scrolled by 30 with a 100 px
			// bar, a touch at y = 50 is content y 80, so it is inside the bar.
			touchInTitleBar = titleBar != null && event.getY() + getScrollY() < getTitleHeight();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Remembered so the closing up or cancel still reaches the bar even though the flag is
			// reset here.
			wasInTitleBar = touchInTitleBar;
			touchInTitleBar = false;
			break;
		}
		if (touchInTitleBar || wasInTitleBar) {
			// The bar sits at content y 0, so event y plus scroll is the bar's own y. The bar's
			// left already equals scrollX, so x needs no change.
			event.offsetLocation(0, getScrollY());
			return titleBar.dispatchTouchEvent(event);
		}
		// Example: with a 100 px bar, a tap at y = 150 reaches the page as y = 50.
		event.offsetLocation(0, -getTitleHeight());
		return super.dispatchTouchEvent(event);
	}
}
