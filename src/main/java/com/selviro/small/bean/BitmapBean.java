/*
 * Pairs a drawable resource id with a string resource id; LinAddImg draws the first as an
 * ImageView background and uses the second's text as that view's tag.
 */
package com.selviro.small.bean;

import java.io.Serializable;

/**
 * Bitmap图片资源及其tag
 */
public class BitmapBean implements Serializable{

	/**
	 * 图片资源的Id
	 */
	private int bitmapID;

	/**
	 * ImageView的tag
	 */
	private int tagID;

	public BitmapBean(int bitmapID, int tagID) {
		super();
		this.bitmapID = bitmapID;
		this.tagID = tagID;
	}

	public int getBitmapID() {
		return bitmapID;
	}

	public void setBitmapID(int bitmapID) {
		this.bitmapID = bitmapID;
	}

	public int getTagID() {
		return tagID;
	}

	public void setTagID(int tagID) {
		this.tagID = tagID;
	}
	
}
