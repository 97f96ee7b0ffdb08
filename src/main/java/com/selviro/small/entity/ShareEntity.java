/*
 * Plain holder for the title, text and link of one piece of content to share. Every field has a
 * getter and a setter, and no values are checked.
 */
package com.selviro.small.entity;

/**
 * 分享内容
 */
public class ShareEntity {
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 链接 */
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
