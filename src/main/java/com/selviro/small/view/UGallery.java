/*
 * Shows large images in a gallery where one fling moves exactly one item, by sending a simulated
 * D-pad key. Each touch is first offered to the first ZoomImageView found in the selected item. If
 * that view claims the touch, the gallery receives a cancel instead, so zooming never turns into a
 * tap or a page turn.
 */
package com.selviro.small.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * 看大图用的图集：一次滑动只翻一张；当前图片里有可缩放图片(ZoomImageView)时，
 * 触摸先交给它，图片在缩放或已放大时由图片处理，否则照常由图集处理单击与滑动。
 */
@SuppressWarnings("deprecation")
public class UGallery extends Gallery {

	public UGallery(Context context) {
		super(context);
	}

	public UGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX means the finger moved right, so the left key selects the previous
		// item.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returns without calling super, so Gallery's own fling, which can pass several items,
		// never runs.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Looked up on every event because the selected item changes as the gallery moves.
		ZoomImageView image = findZoomView(getSelectedView());
		boolean zooming = false;
		if (image != null) {
			// A copy moved into the image's own coordinates, recycled once used because it was
			// obtained.
			MotionEvent local = toLocal(event, image);
			zooming = image.zoomTouch(local);
			local.recycle();
		}
		if (zooming) {
			// 图集只收到取消，不会把这次手势当成单击或翻页
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 换成图片自己的坐标 */
	private MotionEvent toLocal(MotionEvent event, View image) {
		float x = 0, y = 0;
		// Walks up to this gallery, adding each view's offset minus its parent's scroll. Example:
		// an image at left 10 inside an item at left 200, with nothing scrolled, gives an x offset
		// of 210.
		for (View v = image; v != this; v = (View) v.getParent()) {
			x += v.getLeft() - ((View) v.getParent()).getScrollX();
			y += v.getTop() - ((View) v.getParent()).getScrollY();
		}
		MotionEvent local = MotionEvent.obtain(event);
		local.offsetLocation(-x, -y);
		return local;
	}

	private static ZoomImageView findZoomView(View view) {
		// Depth-first search: the first ZoomImageView found wins.
		if (view instanceof ZoomImageView) {
			return (ZoomImageView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ZoomImageView image = findZoomView(group.getChildAt(i));
				if (image != null) {
					return image;
				}
			}
		}
		return null;
	}
}
