/*
 * Backs a grid of image file paths: each cell shows a downscaled thumbnail and a check box ticked
 * when its path is in the static selection list. Being static, that list is shared by the picker
 * and its caller without being passed around, and it keeps its contents until someone clears it.
 */
package com.selviro.small.moreImg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.selviro.small.R;
import com.selviro.small.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选图片的网格适配器。mSelectedImage 是选中图片的路径，选图页返回 209 后由调用方读取
 */
public class MyAdapter extends BaseAdapter {

	/**
	 * One list for all instances; MoreImageActivity.initData empties it each time the picker
	 * opens.
	 */
	public static List<String> mSelectedImage = new ArrayList<String>();

	private Context context;
	private List<String> data;

	public MyAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the data list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled cell is reused; a new one is inflated only when none is offered.
			convertView = LayoutInflater.from(context).inflate(R.layout.more_img_item, parent, false);
		}
		String path = data.get(position);
		ImageView iv_more_img = (ImageView) convertView.findViewById(R.id.iv_more_img);
		// 解不出的图片留空，避免复用的格子显示旧图
		iv_more_img.setImageBitmap(null);
		try {
			// Decoded on the calling thread for each bound cell, sampled down toward 150 x 150 and
			// then quality-compressed.
			iv_more_img.setImageBitmap(BitmapUtil.getimage(path, 150, 150));
		} catch (Exception e) {
		}
		((CheckBox) convertView.findViewById(R.id.cb_more_img)).setChecked(mSelectedImage.contains(path));
		return convertView;
	}
}
