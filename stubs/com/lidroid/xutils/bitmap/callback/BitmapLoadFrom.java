// Small working replacement of xUtils 2's BitmapLoadFrom, written from this app's calls: where a displayed bitmap came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
