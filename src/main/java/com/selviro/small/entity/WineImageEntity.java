/*
 * Holds two drawable ids, two tag ids and display sizes for a pair of images shown side by side.
 * The constructor decodes both resources only to read their pixel sizes, then frees the bitmaps.
 * It then scales all four sizes by one shared factor, so the two widths plus a 10-unit gap scaled
 * the same way span the screen width. The no-argument constructor leaves every field at zero.
 */
package com.selviro.small.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

/**
 * 该类记录了成对的酒图片的一些信息
 * 
 */
public class WineImageEntity {
	public int imageId1;
	public int imageId2;
	public int tagId1;
	public int tagId2;
	
	public int width1;
	public int width2;
	public int height1;
	public int height2;

	public WineImageEntity() {

	}

	public WineImageEntity(Context c, int imageId1, int imageId2, int tagId1,
			int tagId2) {
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		WindowManager wm = ((Activity) c).getWindowManager();

		int w = wm.getDefaultDisplay().getWidth();
		this.imageId1 = imageId1;
		this.imageId2 = imageId2;
		this.tagId1 = tagId1;
		this.tagId2 = tagId2;
		// Own decoded copies, not the bitmaps that the shared drawable cache hands to the views, so
		// recycling them below leaves the images on screen intact.
		Bitmap bitmap1 = BitmapFactory.decodeResource(c.getResources(), imageId1);
		Bitmap bitmap2 = BitmapFactory.decodeResource(c.getResources(), imageId2);
		this.width1 = bitmap1.getWidth();
		this.height1 = bitmap1.getHeight();
		this.width2 = bitmap2.getWidth();
		this.height2 = bitmap2.getHeight();
		bitmap1.recycle();
		bitmap2.recycle();
		System.gc();

		// 根据屏幕分辨率重新计算图片的宽高
		int total = this.width1 + this.width2 + 10;
		// Integer math multiplies before dividing to keep precision. With a 1080-wide screen and
		// widths 300 and 500, total is 810, so the widths become 400 and 666, and heights shrink
		// by the same ratio, which keeps each aspect ratio.
		this.width1 = this.width1 * w / total;
		this.height1 = this.height1 * w / total;
		this.width2 = this.width2 * w / total;
		this.height2 = this.height2 * w / total;
	}

}
