/*
 * Lists address entries as rows with a single line of text, showing at most the first ten. getView
 * reuses row views through a tagged ViewHolder, and rend writes the entry's address.
 */
package com.selviro.small.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.entity.LocalAdressEntity;

import java.util.List;

public class SelAddressAdapter extends OxBixAdapter<LocalAdressEntity> {

	private List<LocalAdressEntity> data;
	private Context context;

	private class ViewHolder {
		@ViewInject(R.id.tv_sel_add)
		public TextView tv_sel_add;

		@SuppressWarnings("unused")
		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	public SelAddressAdapter(Context context, List<LocalAdressEntity> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The count is capped at 10: a list of 25 entries gives 10 rows, a list of 3 gives 3, and
		// null gives 0.
		return data == null ? 0 : data.size() > 10 ? 10 : data.size();
	}

	@Override
	public LocalAdressEntity getItem(int position) {
		// Not capped, so it can also return entries past the tenth, which are not shown as rows.
		return data == null ? null : data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sel_address, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		rend(viewHolder, position);
		return convertView;
	}

	private void rend(ViewHolder viewHolder, final int position) {
		// Only a non-null entry writes its address; for a null entry the view keeps whatever text
		// it already holds.
		if (data.get(position) != null) {
			viewHolder.tv_sel_add.setText(data.get(position).getAddress());
		}
	}

}
