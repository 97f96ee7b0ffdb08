// Small working replacement of xUtils 2's BitmapLoadCallBack, written from this app's calls: the outcome of one BitmapUtils.display, on the main thread.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends ImageView> {

	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	/** drawable is the config's load-failed drawable, null when none was set. */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
