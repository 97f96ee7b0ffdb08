/*
 * Comment list adapter built on ArrayListAdapter. It inflates the comment row layout once for each
 * new row and binds nothing from the item, so every row looks the same.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selviro.small.R;
import com.selviro.small.adapter.base.ArrayListAdapter;
import com.selviro.small.dto.WineInfoCommentDTO;

import java.util.ArrayList;

/**
 * 酒款评论列表：每个条目一行评论。条目没有要绑定的字段，行内容就是布局本身。
 */
public class WineInfoCommentAdapter extends ArrayListAdapter<WineInfoCommentDTO> {

	private LayoutInflater mLayoutInflater;

	public WineInfoCommentAdapter(Activity c, ArrayList<WineInfoCommentDTO> data) {
		super(c);
		// Keeps the passed list as mList without copying it; swap it later through setList so the
		// list view refreshes.
		mList = data;
		mLayoutInflater = LayoutInflater.from(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is returned unchanged because nothing in it depends on the position.
			convertView = mLayoutInflater.inflate(R.layout.item_wine_info_comment, parent, false);
		}
		return convertView;
	}
}
