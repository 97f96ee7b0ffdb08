/*
 * Converts strings to and from Base64 text with Android's Base64 and default flags; any exception,
 * including from null or malformed input, yields null.
 */
package com.selviro.small.utils;

import android.util.Base64;

import com.lidroid.xutils.util.LogUtils;

/**
 *  @描述 进行字符编码
 */
public class BaseZ {
	//编码
	public static String convertBase(String ss){
		String s = null;
		try {
			// getBytes uses the platform charset while decoding reads UTF-8, and DEFAULT inserts
			// line breaks into long output.
			s=Base64.encodeToString(ss.getBytes(),Base64.DEFAULT);
		} catch (Exception e) {
            LogUtils.e("出现的错误");
		}
		return s;
	}
	//解码
	public static String convertString(String st){
		String s = null;
		try {
			byte[] bitmapArray = Base64.decode(st,Base64.DEFAULT);
			s = new String(bitmapArray, "UTF-8");
		} catch (Exception e) {
		
		}
		return s;
	}
}
