/*
 * Data holder for one activity, used both for the detail view and for list entries. The inherited
 * returnCode, list and data arrive in the same object. Most fields have only getters; status, the
 * like and comment counts and the liked, favorited, invited and isCheck flags also have setters,
 * so they can be changed on an object that already exists.
 */
package com.selviro.small.dto;

import com.selviro.small.enums.GenderType;

/**
 * 活动(详情与列表项)
 * list, inherited from MessageDTO, holds the activity's picture URLs; so T is String in the lists.
 */
public class ActivityDTO<T> extends MessageDTO<T> {
	/** 活动ID */
	private Integer actid;
	/** 发起人ID */
	private Integer usrid;
	/** 发起人头像 */
	private String avatar;
	/** 发起人昵称 */
	private String nickName;
	/** 发起人等级 */
	private String level;
	/** 发起人签名 */
	private String autograph;
	/** 主题 */
	private String subject;
	/** 内容 */
	private String content;
	/** 发布时间 */
	private String createdDate;
	/** 开始时间 yyyy-MM-dd HH:mm */
	private String startDate;
	/** 结束时间 yyyy-MM-dd HH:mm */
	private String stopDate;
	/** 地址 */
	private String addr;
	/** 详细地址 */
	private String detailAddr;
	/** 人均费用 */
	private Integer amount;
	/** 人数上限 */
	private Integer quantity;
	/** 性别限制 */
	private GenderType gender;
	/** 活动类型 NORMAL/PARTY/HOTEL */
	private String actType;
	/** 酒款 */
	private String wines;
	/** 已参加人数 */
	private Integer invitedNum;
	/** 状态 见StatuType */
	private String status;
	/** 活动群聊ID */
	private String groupId;
	/** 点赞数 */
	private Integer likeCount;
	/** 评论数 */
	private Integer commentCount;
	/** 是否已点赞 */
	private boolean liked;
	/** 是否已收藏 */
	private boolean favorited;
	/** 是否已参加 */
	private boolean invited;
	/** 本地:删除选择状态 */
	private boolean isCheck;

	public Integer getActid() {
		return actid;
	}

	public Integer getUsrid() {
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

	public String getAutograph() {
		return autograph;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * Start and stop stay as the strings received; nothing in this class parses them.
	 */
	public String getStartDate() {
		return startDate;
	}

	public String getStopDate() {
		return stopDate;
	}

	public String getAddr() {
		return addr;
	}

	public String getDetailAddr() {
		return detailAddr;
	}

	/**
	 * Boxed Integer, so a missing value is null rather than 0, and unboxing it into an int would
	 * throw.
	 */
	public Integer getAmount() {
		return amount;
	}

	public Integer getQuantity() {
		return quantity;
	}

	/**
	 * Typed as the GenderType enum rather than a string, unlike actType and status.
	 */
	public GenderType getGender() {
		return gender;
	}

	public String getActType() {
		return actType;
	}

	public String getWines() {
		return wines;
	}

	/**
	 * Read together with getQuantity, this shows how many places remain: a quantity of 10 and
	 * invitedNum of 7 leave 3.
	 */
	public Integer getInvitedNum() {
		return invitedNum;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Status has a setter, so a screen can change it on an existing object.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	/**
	 * Boxed like the other counts, so it is null when no value was set.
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

	public boolean isInvited() {
		return invited;
	}

	public void setInvited(boolean invited) {
		this.invited = invited;
	}

	/**
	 * The getter is isCheck but the setter is setIsCheck, because the field itself is named
	 * isCheck.
	 */
	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
