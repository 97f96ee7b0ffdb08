package com.selviro.small.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null、只含空白的字符串和拼接出来的 "null"（如 getPrice() + ""）都算空。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}
}
