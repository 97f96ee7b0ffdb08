/*
 * Declares paired register and unregister calls for an Activity and for a crash handler, each
 * returning a boolean.
 */
package com.selviro.small.log.manager;

import android.app.Activity;

/**
 * 产生，存取日志
 */
public interface ILogManager {

	boolean registerActivity(Activity activity);

	boolean unregisterActivity(Activity activity);

	boolean registerCrashHandler();

	boolean unregisterCrashHandler();

}
