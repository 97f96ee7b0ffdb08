/*
 * Base adapter over an ArrayList held in mList. Count and items come from that list, item ids are
 * positions, and a null list means zero rows.
 */
package com.selviro.small.adapter.base;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 以 ArrayList 为数据的适配器基类：子类直接使用 mList 和 mContext，只需实现 getView。
 * 列表为空(null)时没有条目。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mList;
	protected Activity mContext;

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list changes order or size.
		return position;
	}

	/** 换成新的列表并刷新 */
	public void setList(ArrayList<T> list) {
		// Passing null leaves the adapter with zero rows, because getCount treats a null list as
		// empty.
		this.mList = list;
		notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		// Returns the held list itself; changes made through it show only after
		// notifyDataSetChanged is called.
		return mList;
	}
}
