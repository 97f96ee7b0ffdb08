package com.selviro.small.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selviro.small.Constant;
import com.selviro.small.moreImg.MoreImageActivity;

import java.io.File;

/**
 * 选择图片：拍照或从相册选择，头像再裁剪。
 * Request codes seen by the callers' onActivityResult: 1 camera (photo at tempFile), 2 gallery
 * (result 209 from the moreImg picker: the paths in MyAdapter.mSelectedImage, the first one's Uri
 * in the data), 3 crop (the picture in the "data" extra).
 */
public class ImageUpload {

	/** 拍照图片的保存路径，每次拍照新建 */
	public static String tempFile;

	private static PopupWindow popupWindow;

	/**
	 * 底部弹出 拍照 / 从相册选择 / 取消。Both open the moreImg picker, which reads Constant.more
	 * for how many it may still add; single is true for the avatar: one picture, then cropped.
	 */
	public static void showPopwindow(final Activity activity, final boolean single) {
		if (popupWindow != null)
			popupWindow.dismiss();

		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);
		TextView camera = addItem(activity, view, "拍照");
		TextView gallery = addItem(activity, view, "从相册选择");
		TextView cancel = addItem(activity, view, "取消");

		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				tempFile = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFile)));
				activity.startActivityForResult(intent, 1);
			}
		});
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (single) {
					Constant.more = 1;
				}
				activity.startActivityForResult(new Intent(activity, MoreImageActivity.class), 2);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// A background lets the popup close on the back key and an outside touch.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private static TextView addItem(Activity activity, LinearLayout parent, String text) {
		TextView item = new TextView(activity);
		item.setText(text);
		item.setTextSize(16);
		item.setTextColor(Color.BLACK);
		item.setGravity(Gravity.CENTER);
		int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
		item.setPadding(0, padding, 0, padding);
		parent.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return item;
	}

	/**
	 * 裁剪成 size x size 的正方形，结果以 request code 3 回到 activity
	 */
	public static void startPhotoZoom(Uri uri, int size, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 3);
	}

	/**
	 * 显示裁剪后的图片，并返回它的 Base64 字符串（和 BitmapUtil.convertIconToString 一样，供上传）。
	 * Returns null when the crop brought no picture, which the caller reports as not received.
	 */
	public static String setPicToView(ImageView imageView, Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras == null || extras.getParcelable("data") == null) {
			return null;
		}
		Bitmap photo = extras.getParcelable("data");
		imageView.setImageBitmap(photo);
		return BitmapUtil.convertIconToString(photo);
	}
}
