/*
 * Inflates one fixed row layout for each string in the list given to the constructor, reusing row
 * views through a tagged ViewHolder; the strings themselves are not written into the row.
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

public class SameKindWineAdapter extends ArrayListAdapter<String> {
	private LayoutInflater mLayoutInflater;

	public SameKindWineAdapter(Activity c, ArrayList<String> strs) {
		super(c);
		// Stores the caller's list in the inherited mList field.
		mList = strs;
		// The inflater is built once from the activity and reused for every row.
		mLayoutInflater = LayoutInflater.from(c);
	}

	private class ViewHolder {

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_same_kind_wine,
					null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

}
