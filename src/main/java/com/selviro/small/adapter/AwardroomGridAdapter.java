/*
 * Grid adapter over a list of image URLs. Each cell is one ImageView loaded through
 * DownLoadImageView, with the default banner resource passed along, and a null list yields zero
 * cells.
 */
package com.selviro.small.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selviro.small.R;
import com.selviro.small.utils.DownLoadImageView;

import java.util.List;

/**
 * 动态/随笔/活动里的图片九宫格：每格按地址显示一张图片。
 * 格子本身就是 ImageView；它的 tag 由 DownLoadImageView 用来记录已显示的地址，所以这里不放 ViewHolder。
 */
public class AwardroomGridAdapter extends OxBixAdapter<String> {

	private Context context;
	private List<String> data;

	public AwardroomGridAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public String getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false keeps the cell layout's own size params,
			// while the grid itself does the attaching.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_awardroom_grid, parent, false);
		}
		// A recycled cell is handed to showImageView again with this position's address.
		DownLoadImageView.showImageView(context, (ImageView) convertView, R.mipmap.ico_default_banner, data.get(position));
		return convertView;
	}
}
