/*
 * List adapter for address suggestions from the Baidu map search SDK. Each row shows one
 * suggestion's key, and a ViewHolder stored in the row's tag lets a recycled row skip the view
 * lookup.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;

import java.util.List;

/**
 * 地址输入时的联想列表：每行显示一条联想结果的名称(key)。
 */
public class LenovoAddAdapter extends OxBixAdapter<SuggestionResult.SuggestionInfo> {

	private Activity context;
	private List<SuggestionResult.SuggestionInfo> data;

	public LenovoAddAdapter(Activity context, List<SuggestionResult.SuggestionInfo> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public SuggestionResult.SuggestionInfo getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the size params on the row layout's root are not applied
			// and the list uses its own defaults.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lenovo_address, null);
			// A holder is made once for each new row and stored in the tag; the else branch reads
			// it back when a row is recycled.
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SuggestionResult.SuggestionInfo info = data.get(position);
		// A null entry or a null key shows an empty line instead of throwing.
		viewHolder.tv_lenovo_key.setText(info == null || info.key == null ? "" : info.key);
		return convertView;
	}

	/**
	 * ViewUtils.inject fills tv_lenovo_key from the row view by its annotated id.
	 */
	private class ViewHolder {
		@ViewInject(R.id.tv_lenovo_key)
		public TextView tv_lenovo_key;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
