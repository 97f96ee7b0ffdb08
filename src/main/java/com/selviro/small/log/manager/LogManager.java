/*
 * Lazily builds one shared ILogManager and returns it. The synchronized accessor keeps concurrent
 * first calls from creating two instances.
 */
package com.selviro.small.log.manager;

import android.content.Context;

/**
 * 日志操作接口
 */
public class LogManager {

	private static ILogManager sManager;

	public synchronized static ILogManager getManager(Context context) {
		if (null == context) {
			return null;
		}
		// Only the first non-null context builds the instance. Later calls get that instance
		// whatever context they pass.
		if (null == sManager) {
			sManager = new LogManagerImpl(context);
		}
		return sManager;
	}
}
