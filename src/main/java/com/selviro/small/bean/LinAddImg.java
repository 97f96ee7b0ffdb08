/*
 * Builds rows of clickable images inside a container. Each inner list of bms2 becomes a horizontal
 * LinearLayout added to ll, and each bean becomes an ImageView whose background is its drawable
 * and whose tag is its string. Images are scaled so each row spans about the screen width: every
 * image gets w * width / bitmapsLength, where bitmapsLength is 10 plus the row's bitmap widths.
 * One listener serves all images, which can be told apart by tag.
 */
package com.selviro.small.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 给Lin布局添加ImageView
 */
@SuppressWarnings({ "deprecation" })
public class LinAddImg implements Serializable{

	/**
	 * @param ll 需要添加view的布局容器
	 * @param bms2 添加的Bitmap图片数组
	 * @param listener 监听事件
	 */
	public void addView(LinearLayout ll,Activity context,List<ArrayList<BitmapBean>> bms2,View.OnClickListener listener) {
		// 获取屏幕宽度
		WindowManager wm = context.getWindowManager();
		// Width is in pixels; this Display call is deprecated, hence the suppression on the class.
		int w = wm.getDefaultDisplay().getWidth();
		for (int i = 0; i < bms2.size(); i++) {

			LinearLayout llx = new LinearLayout(context);
			llx.setOrientation(LinearLayout.HORIZONTAL);
			// RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout
			// accepts it.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = 15;
			ll.addView(llx, params);

			// 计算这一行图片的总宽度
			int bitmapsLength = 10;
			ArrayList<BitmapBean> bms = bms2.get(i);

			for (int j = 0; j < bms.size(); j++) {
				// The cast throws ClassCastException if the resource is not a BitmapDrawable.
				Bitmap bitmaps = ((BitmapDrawable) context.getResources()
						.getDrawable(bms.get(j).getBitmapID())).getBitmap();
				bitmapsLength = bitmapsLength + bitmaps.getWidth();
			}

			Log.e("tag", bitmapsLength+"");
			// 添加横向图片
			for (int k = 0; k < bms.size(); k++) {
				Bitmap bitmap = ((BitmapDrawable) context.getResources()
						.getDrawable(bms.get(k).getBitmapID())).getBitmap();
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setBackgroundResource(bms.get(k).getBitmapID());
				iv.setTag(context.getResources().getString(bms.get(k).getTagID()));
				iv.setOnClickListener(listener);

				// With a 1080-pixel screen and bitmaps of 200x100 and 300x150, bitmapsLength is
				// 510; integer division gives 423x211 and 635x317, and those widths plus the
				// 15-pixel gap total 1073.
				RadioGroup.LayoutParams paramIv = new RadioGroup.LayoutParams(
						w * width / bitmapsLength,
						w * height / bitmapsLength);
				if (k != 0)
					paramIv.leftMargin = 15;
				llx.addView(iv, paramIv);

			}

		}

	}
	
}
