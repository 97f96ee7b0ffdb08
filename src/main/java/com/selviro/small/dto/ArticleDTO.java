/*
 * Data holder for a wine-culture article: author, title, summary, cover image, time and counters,
 * plus the liked and favorited flags. It extends MessageDTO without a type argument, so the
 * inherited list and data are raw types.
 */
package com.selviro.small.dto;

/**
 * 酒文化文章
 */
public class ArticleDTO extends MessageDTO {
	/** 文章ID */
	private int artid;
	/** 作者ID */
	private int usrid;
	/** 作者类型 见UserType */
	private String usrType;
	/** 作者头像 */
	private String avatar;
	/** 作者昵称 */
	private String nickName;
	/** 作者等级 */
	private String level;
	/** 标题 */
	private String subject;
	/** 摘要 */
	private String content;
	/** 封面图片 */
	private String imgUrl;
	/** 发布时间 */
	private String createdDate;
	/** 点击量 */
	private Integer clickCount;
	/** 点赞数 */
	private Integer likeCount;
	/** 评论数 */
	private Integer commentCount;
	/** 是否已点赞 */
	private boolean liked;
	/** 是否已收藏 */
	private boolean favorited;

	/**
	 * artid and usrid are primitive ints, so a missing id reads as 0, while the boxed counters
	 * read as null.
	 */
	public int getArtid() {
		return artid;
	}

	public int getUsrid() {
		return usrid;
	}

	public String getUsrType() {
		return usrType;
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

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * clickCount has only a getter, unlike likeCount and commentCount.
	 */
	public Integer getClickCount() {
		return clickCount;
	}

	public Integer getLikeCount() {
		return likeCount;
	}

	/**
	 * Lets the count be changed on an existing object; null is accepted because the type is boxed.
	 */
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
}
