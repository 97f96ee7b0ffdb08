/*
 * A single Matrix holds the image transform. fit() rebuilds it at the centred fit scale whenever
 * the drawable or the view size changes. zoom() post-scales it about a focus point, and drags
 * post-translate it; both then pass through keepInBounds(), which re-centres or pins the edges
 * before calling setImageMatrix. Touches go through zoomTouch to a pinch detector and a
 * double-tap/scroll detector. While the image is zoomed, the view asks its parent not to
 * intercept, and it gives horizontal drags back once canScrollHorizontally reports an edge.
 */
package com.selviro.small.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片(看大图页的 ViewPager 里用)：图片先按视图大小等比放下并居中；
 * 双指捏合缩放(最大为适配大小的 4 倍)，双击在放大 2 倍与适配大小之间切换，放大后单指拖动查看。
 * 放大时不让外层 ViewPager 抢走拖动，拖到图片边缘后再交还给它翻页。
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array for getScale. Only MSCALE_X is read; this is enough because every scale
	 * applied uses the same factor on both axes.
	 */
	private final float[] values = new float[9];
	/**
	 * Scratch rectangle shared by keepInBounds and canScrollHorizontally. Each fills it with the
	 * drawable bounds mapped through the current matrix.
	 */
	private final RectF rect = new RectF();
	/** 图片刚好放进视图时的缩放比例 */
	private float fitScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with ScaleType.MATRIX; under any other scale type, fit
		// and zoom would have no visible effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At fit size the drag is left unconsumed so the outer pager can page. During a
				// pinch it is skipped so the translation does not fight the scale focus.
				if (!isZoomed() || scaleDetector.isInProgress()) {
					return false;
				}
				// 到了左右边缘，把横向拖动交还给外层
				getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(distanceX > 0 ? 1 : -1));
				// distanceX and distanceY are the finger's movement since the last event, so the
				// image is moved by their negatives to follow the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				keepInBounds();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** 图片等比缩放到刚好放进视图并居中 */
	private void fit() {
		Drawable d = getDrawable();
		// 构造期间(父类设置图片时)视图还没有大小，等 onSizeChanged 再算
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller of the two ratios makes the whole image fit. For example, a 1080x1920 view
		// and a 2000x1000 image give min(0.54, 1.92) = 0.54, a 1080x540 image and a translation of
		// (0, 690) to centre it vertically.
		fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fitScale) / 2f,
				(getHeight() - d.getIntrinsicHeight() * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	boolean isZoomed() {
		// The 1% margin absorbs float drift from repeated postScale calls. With fitScale 0.5, the
		// image counts as zoomed only above 0.505.
		return getScale() > fitScale * 1.01f;
	}

	/** 以 (px, py) 为中心缩放，结果限制在适配大小到它的 MAX_SCALE 倍之间 */
	private void zoom(float factor, float px, float py) {
		if (getDrawable() == null) {
			return;
		}
		// The target is clamped to the range [fitScale, 4 × fitScale]. For example, fitScale 0.5,
		// current 1.8 and factor 1.5 give 2.7, which is clamped to 2.0, so f = 2.0 / 1.8 ≈ 1.11. A
		// double tap from fit size gives exactly twice fitScale.
		float target = Math.max(fitScale, Math.min(getScale() * factor, fitScale * MAX_SCALE));
		float f = target / getScale();
		matrix.postScale(f, f, px, py);
		keepInBounds();
	}

	/** 图片比视图小的方向居中，比视图大的方向不留空边 */
	private void keepInBounds() {
		Drawable d = getDrawable();
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// An axis that fits in the view is centred. Otherwise, a gap on one side is closed. For
		// example, a 2000-wide image with left = 30 in a 1080 view gets dx = -30.
		if (rect.width() <= getWidth()) {
			dx = getWidth() / 2f - rect.centerX();
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = getHeight() / 2f - rect.centerY();
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/** 放大后的图片在该方向(正数向右)还有没显示出来的部分时为 true */
	@Override
	public boolean canScrollHorizontally(int direction) {
		Drawable d = getDrawable();
		if (d == null || !isZoomed()) {
			return false;
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		// The one-pixel slack stops rounding from reporting more content once an edge has been
		// reached, so the parent can take over the drag.
		return direction > 0 ? rect.right > getWidth() + 1 : rect.left < -1;
	}

	/** 把触摸交给缩放和双击/拖动手势；正在缩放、或图片已放大时返回 true */
	boolean zoomTouch(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// A second pointer already counts as zooming before the scale detector reports that a
		// gesture is in progress.
		return scaleDetector.isInProgress() || event.getPointerCount() > 1 || isZoomed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean zooming = zoomTouch(event);
		// MOVE events are skipped here so that onScroll's edge-based decision is not overwritten
		// on every move.
		if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			// 按下和多指时：放大中或在缩放就不让外层翻页
			getParent().requestDisallowInterceptTouchEvent(zooming);
		}
		// Returning true for every event, DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}
}
