package com.selviro.small.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selviro.small.dto.UserDTO;

/**
 * 本地保存当前登录的用户（UserDTO 转成 JSON 存入 SharedPreferences）
 */
public class SharePreferenceUser {

	/**
	 * Kept apart from SharePreferenceUtils' file, so clearing the member on logout keeps the
	 * first-run flag.
	 */
	private static final String SHARE_NAME = "selviro_small_user";
	private static final String KEY_MEMBER = "member";

	/** 保存用户 */
	public static void saveShareMember(Context context, UserDTO userDto) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_MEMBER, new Gson().toJson(userDto)).commit();
	}

	/** 读取用户，没有保存过时返回 null */
	public static UserDTO readShareMember(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		String json = sp.getString(KEY_MEMBER, null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, UserDTO.class);
	}

	/** 清除保存的用户（退出登录） */
	public static void clearAll(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
}
