/*
 * Describes one wine for the cabinet list and the detail view, together with its owner's id,
 * avatar, nickname and level. Most fields can only be read. The like count, comment count, liked
 * and favorited flags and the client-side isCheck deletion mark have setters, so a screen can
 * change them in place after the object is built. The type parameter T is passed through to
 * MessageDTO.
 */
package com.selviro.small.dto;

/**
 * 酒款(酒柜列表项与详情)
 * list, inherited from MessageDTO, holds the wine's picture URLs.
 */
public class WineDTO<T> extends MessageDTO<T> {
	/** 酒款ID */
	private int wineId;
	/** 默认图片地址 */
	private String defImageId;
	/** 所有者ID */
	private int usrid;
	/** 所有者头像 */
	private String avatar;
	/** 所有者昵称 */
	private String nickName;
	/** 所有者等级 */
	private String level;
	/** 中文名 */
	private String name;
	/** 英文名 */
	private String enName;
	/** 酒庄 */
	private String winery;
	/** 产区 */
	private String region;
	/** 国家 */
	private String country;
	/** 葡萄品种 */
	private String grape;
	/** 类型 */
	private String classify;
	/** 配餐 */
	private String food;
	/** 场合 */
	private String occasion;
	/** 零售价 */
	private Integer price;
	/** 评分 */
	private String score;
	/** 状态 PROCESS为识别中 */
	private String status;
	/** 入柜时间 */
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
	private boolean isCheck;

	public int getWineId() {
		return wineId;
	}

	public String getDefImageId() {
		return defImageId;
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

	public String getName() {
		return name;
	}

	public String getEnName() {
		return enName;
	}

	public String getWinery() {
		return winery;
	}

	public String getRegion() {
		return region;
	}

	public String getCountry() {
		return country;
	}

	public String getGrape() {
		return grape;
	}

	public String getClassify() {
		return classify;
	}

	public String getFood() {
		return food;
	}

	public String getOccasion() {
		return occasion;
	}

	/**
	 * The value is a boxed Integer, so it can be null. Unboxing a null into an int throws
	 * NullPointerException.
	 */
	public Integer getPrice() {
		return price;
	}

	public String getScore() {
		return score;
	}

	public String getStatus() {
		return status;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * Boxed in the same way as price, so code that adds to this count must handle null.
	 */
	public Integer getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}

	/**
	 * Boxed and possibly null, just like likeCount.
	 */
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

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public boolean isCheck() {
		return isCheck;
	}

	/**
	 * Named setIsCheck to pair with isCheck(). The flag lives only on the client and is never read
	 * from a reply.
	 */
	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
