package com.selviro.small.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片压缩、缩放和转码
 */
public class BitmapUtil {

	/** 压缩后的上限 100KB */
	private static final int MAX_KB = 100;

	/**
	 * 按比例缩小读入本地图片（采样倍数取让宽不超过 ww、高不超过 hh 的最小整数），再按质量压缩。
	 * A path that cannot be decoded makes compressImage throw, which the callers catch so that
	 * neither of their lists gets an entry.
	 */
	public static Bitmap getimage(String srcPath, int ww, int hh) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读宽高
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		int be = (int) Math.ceil(Math.max((double) newOpts.outWidth / ww, (double) newOpts.outHeight / hh));
		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = be < 1 ? 1 : be;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);
	}

	/**
	 * 质量压缩：JPEG 质量每次降 10，直到不超过 MAX_KB 或质量到 10
	 */
	private static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.toByteArray().length / 1024 > MAX_KB && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 图片转成 Base64 字符串（JPEG），用于上传
	 */
	public static String convertIconToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 缩放到 w x h
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
