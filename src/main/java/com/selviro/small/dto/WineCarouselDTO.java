/*
 * Read-only carousel item for the wine culture home page: an image, a jump type and the id of the
 * item it leads to.
 */
package com.selviro.small.dto;

/**
 * 酒文化首页轮播项
 */
public class WineCarouselDTO {
	/** 图片地址 */
	private String img;
	/** 跳转类型 ARTICLE/ACTIVITY */
	private String type;
	/** 跳转目标ID */
	private String link;

	public String getImg() {
		return img;
	}

	public String getType() {
		return type;
	}

	public String getLink() {
		return link;
	}
}
