/*
 * Holds a user profile from a third-party platform: the platform user id, nickname, avatar and
 * gender, with gender stored as a GenderType instead of text. It is Serializable, so one instance
 * can travel whole in an Intent extra or a Bundle, and its GenderType enum serializes by name.
 */
package com.selviro.small.entity;

import com.selviro.small.enums.GenderType;

import java.io.Serializable;

/**
 * 第三方平台用户资料
 */
public class UserInfo implements Serializable {
	/** 平台用户ID */
	private String userNote;
	/** 昵称 */
	private String userName;
	/** 头像 */
	private String userIcon;
	/** 性别 */
	private GenderType userGender;

	public String getUserNote() {
		return userNote;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public GenderType getUserGender() {
		return userGender;
	}

	public void setUserGender(GenderType userGender) {
		this.userGender = userGender;
	}
}
