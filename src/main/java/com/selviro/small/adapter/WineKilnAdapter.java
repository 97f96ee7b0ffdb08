/*
 * Supplies row views for a list of strings held in the inherited mList. getView inflates
 * item_wine_kile only for new rows and reuses recycled ones through a tag-stored holder, but no
 * row content is set from the strings.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.selviro.small.R;
import com.selviro.small.adapter.base.ArrayListAdapter;

import java.util.ArrayList;

public class WineKilnAdapter extends ArrayListAdapter<String>{

	private LayoutInflater mLayoutInflater;
	
	public WineKilnAdapter(Activity c, ArrayList<String> strs) {
		super(c);
		// mList is assigned directly after super(c), so the adapter holds the caller's list rather
		// than a copy.
		this.mList = strs;
		// The inflater is created once here and reused for every new row.
		mLayoutInflater = LayoutInflater.from(c);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView = mLayoutInflater.inflate(R.layout.item_wine_kile,null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		
		return convertView;
	}
	
	/**
	 * The holder declares no annotated fields, so the injection in its constructor binds nothing.
	 */
	private class ViewHolder {
		
		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

}
