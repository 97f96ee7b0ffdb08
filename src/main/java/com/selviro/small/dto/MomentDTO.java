/*
 * Data holder for one feed entry that points at another item through the pair relId and relType,
 * with author details, summary, address, time, counters and the liked flag. check is local
 * selection state for deletion.
 */
package com.selviro.small.dto;

/**
 * 动态(首页与收藏列表项),指向一条活动、随笔、文章或酒款
 * list, inherited from MessageDTO, holds the moment's picture URLs.
 */
public class MomentDTO<T> extends MessageDTO<T> {
	/** 关联ID */
	private int relId;
	/** 关联类型 见MomentType */
	private String relType;
	/** 作者ID */
	private int usrid;
	/** 作者头像 */
	private String avatar;
	/** 作者昵称 */
	private String nickName;
	/** 作者等级 */
	private String level;
	/** 摘要 */
	private String summary;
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
	/** 本地:删除选择状态 */
	private boolean check;

	/**
	 * relId identifies something only together with getRelType, which says what kind of item the
	 * id belongs to; as a primitive int it reads as 0 when missing.
	 */
	public int getRelId() {
		return relId;
	}

	public String getRelType() {
		return relType;
	}

	/**
	 * relType is the only identifying field with a setter, so the kind can be changed on an
	 * existing entry.
	 */
	public void setRelType(String relType) {
		this.relType = relType;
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

	public String getSummary() {
		return summary;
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

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * Local state only, toggled while choosing entries to delete.
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}
}
