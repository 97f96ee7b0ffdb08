/*
 * Adapter for the opened-bottle list, built on ArrayListAdapter. It inflates the row layout once
 * for each new row and binds nothing from the item, so every row looks the same.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selviro.small.R;
import com.selviro.small.adapter.base.ArrayListAdapter;
import com.selviro.small.dto.WineInfoHasOpenDTO;

import java.util.ArrayList;

/**
 * “已开瓶”列表：每个条目一行开瓶记录。条目没有要绑定的字段，行内容就是布局本身。
 */
public class WineInfoHasOpenAdapter extends ArrayListAdapter<WineInfoHasOpenDTO> {

	private LayoutInflater mLayoutInflater;

	public WineInfoHasOpenAdapter(Activity c, ArrayList<WineInfoHasOpenDTO> data) {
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
			convertView = mLayoutInflater.inflate(R.layout.item_wine_info_has_open, parent, false);
		}
		return convertView;
	}
}
