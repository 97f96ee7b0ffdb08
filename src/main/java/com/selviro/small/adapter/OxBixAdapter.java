package com.selviro.small.adapter;

import android.widget.BaseAdapter;

/**
 * 列表适配器基类：子类持有自己的数据列表，实现 getCount、getItem(返回条目类型 T)和 getView；
 * 条目 id 即位置。
 */
public abstract class OxBixAdapter<T> extends BaseAdapter {

	@Override
	public abstract T getItem(int position);

	@Override
	public long getItemId(int position) {
		return position;
	}
}
