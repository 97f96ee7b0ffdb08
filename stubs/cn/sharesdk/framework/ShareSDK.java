// Plain stand-in for a share and sign-in service: one Platform per name; its answers come from what a caller set here beforehand (setTestAnswer, setTestError), and the last share is kept for a test to read.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
	static volatile PlatformDb testAnswer;
	static volatile Throwable testError;
	static volatile Platform.ShareParams lastShared;
	static volatile String lastSharedPlatform;

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	/** The user that sign-ins report and that lets shares complete; null: they are cancelled. */
	public static void setTestAnswer(PlatformDb user) {
		testAnswer = user;
	}

	/** The error that sign-ins and shares report, before any user; null for none. */
	public static void setTestError(Throwable error) {
		testError = error;
	}

	public static Platform.ShareParams getLastShared() {
		return lastShared;
	}

	public static String getLastSharedPlatform() {
		return lastSharedPlatform;
	}
}
