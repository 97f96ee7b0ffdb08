// Small working replacement of xUtils 2's BitmapUtils, written from this app's calls: loads an http URL or a file path into an ImageView off the main thread, with memory and disk caches.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "xutils-bitmap");
		thread.setDaemon(true);
		return thread;
	});
	/** Decoded bitmaps of every BitmapUtils, keyed by URI, up to an eighth of the heap. */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The URI each view waits for (main thread only): a view bound again drops the older load. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final Context context;
	/** Folder of downloaded files, null for none. */
	private final String diskCachePath;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context) {
		// A null folder turns the disk cache off in this stub, whereas xUtils 2's own
		// BitmapUtils(Context) picks a default cache folder under the app's cache directory.
		this(context, null);
	}

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
		this.diskCachePath = diskCachePath;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	/** Shows the image, or leaves the view as it is when it can't be loaded. */
	public <T extends ImageView> void display(T container, String uri) {
		display(container, uri, new BitmapDisplayConfig(), new BitmapLoadCallBack<T>() {
			@Override
			public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}

			// The view keeps whatever it showed before, unlike xUtils 2's default callback, which
			// sets the load-failed drawable.
			@Override
			public void onLoadFailed(T container, String uri, Drawable drawable) {
			}
		});
	}

	public <T extends ImageView> void display(final T container, final String uri,
			final BitmapDisplayConfig config, final BitmapLoadCallBack<T> callBack) {
		PENDING.put(container, uri);
		if (uri == null || uri.isEmpty()) {
			callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		Bitmap cached = memoryCacheEnabled ? MEMORY.get(uri) : null;
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (config.getLoadingDrawable() != null) {
			container.setImageDrawable(config.getLoadingDrawable());
		}
		final Handler main = new Handler(Looper.getMainLooper());
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int screenSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		EXECUTOR.execute(() -> {
			boolean http = uri.startsWith("http://") || uri.startsWith("https://");
			File cacheFile = http && diskCacheEnabled && diskCachePath != null
					? new File(diskCachePath, md5(uri)) : null;
			BitmapLoadFrom from = BitmapLoadFrom.URI;
			byte[] data;
			try {
				if (cacheFile != null && cacheFile.exists()) {
					data = readAll(new FileInputStream(cacheFile));
					from = BitmapLoadFrom.DISK_CACHE;
				} else if (http) {
					data = download(uri);
					if (cacheFile != null) {
						writeCache(cacheFile, data);
					}
				} else {
					data = readAll(new FileInputStream(uri));
				}
			} catch (IOException e) {
				data = null;
			}
			final Bitmap bitmap = data == null ? null : decode(data, config.getBitmapConfig(), screenSide);
			final long size = data == null ? 0 : data.length;
			final BitmapLoadFrom source = from;
			main.post(() -> {
				if (!uri.equals(PENDING.get(container))) {
					return;
				}
				PENDING.remove(container);
				if (bitmap == null) {
					callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
					return;
				}
				if (memoryCacheEnabled) {
					MEMORY.put(uri, bitmap);
				}
				// onLoading runs only once, after the whole file is read, with the full size as
				// both total and current; xUtils 2 reports progress while the bytes arrive.
				callBack.onLoading(container, uri, config, size, size);
				callBack.onLoadCompleted(container, uri, bitmap, config, source);
			});
		});
	}

	private static byte[] download(String uri) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
		try {
			c.setConnectTimeout(15 * 1000);
			c.setReadTimeout(15 * 1000);
			if (c.getResponseCode() >= 300) {
				throw new IOException(c.getResponseCode() + " " + uri);
			}
			return readAll(c.getInputStream());
		} finally {
			c.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void writeCache(File file, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// The image still shows; without a cache file it is downloaded again next time.
			file.delete();
		}
	}

	/** Decodes at a power-of-two reduction that keeps the image at least as large as the screen. */
	private static Bitmap decode(byte[] data, Bitmap.Config config, int screenSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		while (side / (options.inSampleSize * 2) >= screenSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
