/*
 * Grid adapter for a list of city names, one TextView per cell. Rows are reused through a
 * ViewHolder kept in the view tag, and the item at a position is the city string itself.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;

import java.util.List;

/**
 * 搜索活动页的城市格子：每格一个城市名，条目就是城市名字符串。
 */
public class SreachAddressAdapter extends OxBixAdapter<String> {

	private Activity context;
	private List<String> data;

	public SreachAddressAdapter(Activity context, List<String> data) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			// No parent is passed to inflate, so the size params on the cell layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sreach_address, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null city name is passed straight to setText, which shows it as empty text.
		viewHolder.tv_city.setText(data.get(position));
		return convertView;
	}

	private class ViewHolder {
		/**
		 * Filled by ViewUtils.inject through the annotated id when the holder is created.
		 */
		@ViewInject(R.id.tv_city)
		public TextView tv_city;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
