/*
 * A ZoomImageView whose measured width is pinned to the last value given to setScreen_W and which
 * declines every touch delivered to it directly, so all zooming input must come through zoomTouch.
 */
package com.selviro.small.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图集(UGallery)里显示网络大图的可缩放图片：宽度取 setScreen_W 给的屏幕宽，
 * 缩放、拖动与双击见 ZoomImageView。自己不接触摸，由所在的 UGallery 通过 zoomTouch 转交，
 * 这样没放大时的单击和滑动仍由图集处理(单击关闭、滑动翻页)。
 */
public class ZdpImageView extends ZoomImageView {

	private int screen_W;

	public ZdpImageView(Context context) {
		super(context);
	}

	public ZdpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreen_W(int screen_W) {
		// 只在宽度变化时重新布局，避免在布局监听里反复触发
		if (this.screen_W != screen_W) {
			this.screen_W = screen_W;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// While screen_W is still 0 the superclass measurement stands. Otherwise the height is the
		// spec size for EXACTLY or AT_MOST, so an AT_MOST bound is used in full, and the
		// superclass height is kept only for UNSPECIFIED.
		if (screen_W > 0) {
			int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
					? getMeasuredHeight() : MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(screen_W, height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
