/*
 * Loads an image from a URL into an ImageView through xUtils BitmapUtils, with memory and disk
 * caching in a smallCache folder under external storage. Both public methods return early when the
 * view's tag already equals the URL. Otherwise they record the URL as the tag before loading, so
 * calling again with the same view and address does nothing. showImageView shows the src resource
 * while loading and on failure. showImageViewNotError sets no placeholder and changes the image on
 * failure only when a drawable is supplied. Each call builds a fresh BitmapUtils pointed at the
 * same cache folder.
 */
package com.selviro.small.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;

public class DownLoadImageView {
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent); // 透明色

	public static void showImageView(final Context context,
			final ImageView view, int src, String url) {
		// With a null url the tag is neither checked nor changed, so the load always goes ahead.
		if (url != null) {
			if (view != null) {
				// The comparison uses equals, so a tag holding any object other than an equal
				// String never matches and the load proceeds.
				if (view != null && view.getTag() != null && url.equals(view.getTag())) {
					return;
				}
			}
			// The tag is set before loading starts, so a repeat call with the same URL returns
			// early even while this load is still running or after it has failed.
			view.setTag(url);
		}

		// mkdir creates only the last path level, so this relies on the external storage root
		// already existing.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/smallCache");
		if (!file.exists()) {
			file.mkdir();
		}

		// The disk cache path matches the folder created above, so cached files from earlier calls
		// are found again by the new instance.
		BitmapUtils bitmapUtils = new BitmapUtils(context,
				Environment.getExternalStorageDirectory() + "/smallCache");
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(true);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		// The same resource id supplies both the loading and the failure drawable, so the view
		// shows src until a bitmap arrives or for good if loading fails.
		config.setLoadingDrawable(context.getResources().getDrawable(src));
		config.setLoadFailedDrawable(context.getResources().getDrawable(src));
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 1000 by 1000 image needs about 2 MB
		// rather than 4 MB, at the cost of transparency.
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		// Because a callback is passed, putting the result into the view is done by the methods
		// below.
		bitmapUtils.display(view, url, config,
				new BitmapLoadCallBack<ImageView>() {

					// Wraps the decoded bitmap in a BitmapDrawable and puts it on the view.
					@SuppressLint("NewApi")
					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						int version = Build.VERSION.SDK_INT;
						if (container instanceof ImageView) {
							container.setImageDrawable(new BitmapDrawable(
									bitmap));
						} else {
							if (version <= Build.VERSION_CODES.DONUT) {
								container.setImageDrawable(new BitmapDrawable(
										bitmap));
							} else {
								container.setImageDrawable(new BitmapDrawable(
										bitmap));
							}
						}

					}

					// Shows the drawable the library hands over on failure, which is the src
					// placeholder set in the config.
					@SuppressLint("NewApi")
					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						int version = Build.VERSION.SDK_INT;
						if (container instanceof ImageView) {
							container.setImageDrawable(drawable);
						} else {
							if (version <= Build.VERSION_CODES.DONUT) {
								container.setImageDrawable(drawable);
							} else {
								container.setImageDrawable(drawable);
							}
						}

					}

					// Progress updates are passed to the base class unchanged.
					@Override
					public void onLoading(ImageView container, String uri,
							BitmapDisplayConfig config, long total, long current) {
						super.onLoading(container, uri, config, total, current);
					}
				});
	}

	/**
	 * Follows the same tag rule and cache setup as showImageView, but the config has no loading or
	 * failure drawable, so the view keeps its current image until a bitmap arrives.
	 */
	public static void showImageViewNotError(final Context context,
			final ImageView view, int src, String url) {
		if (url != null) {
			if (view.getTag() != null && url.equals(view.getTag())) {
				return;
			}
			view.setTag(url);
		}

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/smallCache");
		if (!file.exists()) {
			file.mkdir();
		}

		BitmapUtils bitmapUtils = new BitmapUtils(context,
				Environment.getExternalStorageDirectory() + "/smallCache");
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(true);
		BitmapDisplayConfig config = new BitmapDisplayConfig();

		config.setBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(view, url, config,
				new BitmapLoadCallBack<ImageView>() {

					@SuppressLint("NewApi")
					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						int version = Build.VERSION.SDK_INT;
						if (container instanceof ImageView) {
							// The bitmap is set directly rather than wrapped in a drawable.
							container.setImageBitmap(bitmap);
						} else {
							if (version <= Build.VERSION_CODES.DONUT) {
								container.setImageBitmap(bitmap);
							} else {
								container.setImageBitmap(bitmap);
							}
						}
					}

					@SuppressLint("NewApi")
					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						int version = Build.VERSION.SDK_INT;
						if (container instanceof ImageView) {
							// No failure drawable was configured, so the callback may get null;
							// skipping null keeps the previous image instead of clearing the view.
							if (drawable != null)
								container.setImageDrawable(drawable);
						} else {
							if (version <= Build.VERSION_CODES.DONUT) {
								if (drawable != null)
									container.setImageDrawable(drawable);
							} else {
								if (drawable != null)
									container.setImageDrawable(drawable);
							}
						}

					}

					@Override
					public void onLoading(ImageView container, String uri,
							BitmapDisplayConfig config, long total, long current) {
						super.onLoading(container, uri, config, total, current);
					}
				});
	}

	private static void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
}
