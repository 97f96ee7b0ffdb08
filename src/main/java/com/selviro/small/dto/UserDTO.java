/*
 * Carries one user as the login, registration, token refresh and friend list replies return it, on
 * top of the reply fields from MessageDTO. Most fields have setters, but userName and level can
 * only be read. isSel and sortLetters are kept on the client: SelectFriendAdapter flips isSel for
 * each row, and PinyinComparatorUser and the friend adapters read sortLetters, whose first
 * character both groups and orders the list.
 */
package com.selviro.small.dto;

/**
 * 用户(登录、注册、刷新token及好友列表的返回)
 * usrid is compared with == by callers, so it is a plain int. gender holds BOY or GIRL as text.
 */
public class UserDTO extends MessageDTO {
	/** 用户ID */
	private int usrid;
	/** 用户token */
	private String token;
	/** 登录名(手机号) */
	private String loginName;
	/** token刷新类型 password/stoken */
	private String type;
	/** 聊天账号 */
	private String userName;
	/** 昵称 */
	private String nickName;
	/** 头像地址 */
	private String avatar;
	/** 个性签名 */
	private String autograph;
	/** 性别 BOY/GIRL */
	private String gender;
	/** 等级 */
	private String level;
	/** 是否好友 */
	private boolean friend;
	/** 本地:好友选择状态 */
	private boolean isSel;
	/** 本地:拼音首字母 */
	private String sortLetters;

	public int getUsrid() {
		return usrid;
	}

	public void setUsrid(int usrid) {
		this.usrid = usrid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * There is no setter. UserFriendAdapter uses this value as the key when it looks up the chat
	 * conversation with this friend.
	 */
	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAutograph() {
		return autograph;
	}

	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLevel() {
		return level;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public boolean isSel() {
		return isSel;
	}

	/**
	 * The setter is named setIsSel for the field isSel. SelectFriendAdapter.reFresh and its row
	 * click both call it.
	 */
	public void setIsSel(boolean isSel) {
		this.isSel = isSel;
	}

	/**
	 * Must be non-null and non-empty before a friend list is sorted or drawn. The comparator calls
	 * equals on it, and the adapters read charAt(0).
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
