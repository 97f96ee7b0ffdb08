/*
 * Plain holder for one comment: the author's id, avatar, nickname and level, plus the text and its
 * time. Unlike the other holders it does not extend MessageDTO, and every field has both a getter
 * and a setter.
 */
package com.selviro.small.dto;

/**
 * 评论
 */
public class CommentDTO {
	/** 评论人ID */
	private int usrid;
	/** 评论人头像 */
	private String avatar;
	/** 评论人昵称 */
	private String nickName;
	/** 评论人等级 */
	private String level;
	/** 评论内容 */
	private String content;
	/** 评论时间 */
	private String createdDate;

	/**
	 * usrid is a primitive int, so a missing id reads as 0.
	 */
	public int getUsrid() {
		return usrid;
	}

	public void setUsrid(int usrid) {
		this.usrid = usrid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
