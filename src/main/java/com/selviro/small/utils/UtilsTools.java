/*
 * Checks strings against mobile-number and email patterns, giving false for null, and reads the
 * screen width in pixels.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.regex.Pattern;

/**
 * 手机号、邮箱校验和屏幕宽度
 */
public class UtilsTools {

	/** 11 位，1 开头，第二位 3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 是否手机号 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/** 是否邮箱 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** 屏幕宽度（像素） */
	public static int screenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Read from the default display's current metrics, so the value follows the screen's
		// present orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
