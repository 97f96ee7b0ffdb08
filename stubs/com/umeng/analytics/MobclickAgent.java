// Plain stand-in for an analytics service: the calls the app makes report nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignOff() {
	}

	public static void onKillProcess(Context context) {
	}
}
