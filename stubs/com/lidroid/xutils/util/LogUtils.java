// Small working replacement of xUtils 2's LogUtils, written from this app's calls: logs over android.util.Log, tagged with the caller's class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String msg) {
		Log.e(tag(), msg);
	}

	private static String tag() {
		String name = new Throwable().getStackTrace()[2].getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
