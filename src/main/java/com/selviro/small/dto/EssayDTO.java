/*
 * Data holder for an essay: author, text, address and time, with counters, the liked and favorited
 * flags, and the local check flag used when picking entries to delete.
 */
package com.selviro.small.dto;

/**
 * 随笔
 * list, inherited from MessageDTO, holds the essay's picture URLs.
 */
public class EssayDTO<T> extends MessageDTO<T> {
	/** 随笔ID */
	private int essayId;
	/** 作者ID */
	private int usrid;
	/** 作者头像 */
	private String avatar;
	/** 作者昵称 */
	private String nickName;
	/** 作者等级 */
	private String level;
	/** 内容 */
	private String content;
	/** 地址 */
	private String addr;
	/** 发布时间 */
	private String createdDate;
	/** 点赞数 */
	private Integer likeCount;
	/** 评论数 */
	private Integer commentCount;
	/** 是否已点赞 */
	private boolean liked;
	/** 是否已收藏 */
	private boolean favorited;
	/** 本地:删除选择状态 */
	private boolean check;

	/**
	 * essayId and usrid are primitive ints, so missing values read as 0.
	 */
	public int getEssayId() {
		return essayId;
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

	public String getContent() {
		return content;
	}

	public String getAddr() {
		return addr;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * Boxed Integer, so a missing count is null, and unboxing it into an int would throw.
	 */
	public Integer getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * The flags are primitive booleans, so an unset flag reads as false.
	 */
	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	/**
	 * Accessors here are isCheck and setCheck, while ActivityDTO uses setIsCheck.
	 */
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
