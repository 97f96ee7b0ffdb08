/*
 * Ways a user can sign in, each storing its name as the string that getString returns.
 */
package com.selviro.small.enums;

public enum LoginType {
	/**
	 * 普通登录
	 */
	NORMAL("NORMAL"),
	/**
	 * qq登录
	 */
	QQ("QQ"),
	/**
	 * 微信登录
	 */
	WEIXIN("WEIXIN"),
	/**
	 * 微博登录
	 */
	WEIBO("WEIBO");

	private String _loginString;

	private LoginType(String loginStr) {
		this._loginString = loginStr;
	}

	public String getString() {
		return this._loginString;
	}
}
