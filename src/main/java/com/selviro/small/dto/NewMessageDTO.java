/*
 * Holds one message or notification as read-only fields, exposed only through getters. The single
 * exception is isCheck, which is set on the client to mark the row for deletion. notifyType and
 * relType are kept as text, and relId is the id of the related item.
 */
package com.selviro.small.dto;

/**
 * 消息
 */
public class NewMessageDTO {
	/** 消息ID */
	private int id;
	/** 发送人ID */
	private int usrid;
	/** 发送人头像 */
	private String avatar;
	/** 发送人昵称 */
	private String nickName;
	/** 发送人等级 */
	private String level;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 通知类型 见NotifyType */
	private String notifyType;
	/** 关联类型 见MomentType */
	private String relType;
	/** 关联ID */
	private int relId;
	/** 本地:删除选择状态 */
	private boolean isCheck;

	public int getId() {
		return id;
	}

	public int getUsrid() {
		return usrid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public String getLevel() {
		return level;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public String getRelType() {
		return relType;
	}

	public int getRelId() {
		return relId;
	}

	public boolean isCheck() {
		return isCheck;
	}

	/**
	 * This is the only setter in the class, so every other field can only be read from here.
	 */
	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
