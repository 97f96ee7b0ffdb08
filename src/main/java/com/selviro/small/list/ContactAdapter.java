/*
 * Feeds a ListView from contacts already sorted by sort letter and draws a letter header above
 * each group's first row. getSectionForPosition gives a row's group as the char value of its first
 * sort letter. getPositionForSection finds the first row of that group, so a row shows the header
 * only when it is that first row. A letter bar can also use getPositionForSection to jump to a
 * group.
 */
package com.selviro.small.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.OxBixAdapter;

import java.util.List;

/**
 * 手机通讯录列表(已按首字母排好序)：每组第一个联系人上方显示该组字母，行内显示姓名和号码。
 * 用的是调用者的列表本身，调用者改完列表后 notifyDataSetChanged 即可。
 */
public class ContactAdapter extends OxBixAdapter<Contact> {

	private Context context;
	private List<Contact> data;

	public ContactAdapter(Context context, List<Contact> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view then asks for no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Contact getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row reuses the holder saved in its tag instead of looking up the views
			// again.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Contact contact = data.get(position);
		// 本组第一个才显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			// For example, with letters A, A, B, rows 0 and 2 show A and B, and row 1 hides its
			// letter.
			viewHolder.tv_letter.setVisibility(View.VISIBLE);
			viewHolder.tv_letter.setText(contact.getSortLetters());
		} else {
			viewHolder.tv_letter.setVisibility(View.GONE);
		}
		viewHolder.tv_contact_name.setText(contact.getUserName());
		viewHolder.tv_contact_number.setText(contact.getNumber());
		return convertView;
	}

	/** 该位置联系人的分组字母(首字母或 #) */
	public int getSectionForPosition(int position) {
		// Returns a char as an int, so 'B' gives 66. sortLetters must be non-null and non-empty.
		return data.get(position).getSortLetters().charAt(0);
	}

	/** 分组字母第一次出现的位置，没有这一组时为 -1 */
	public int getPositionForSection(int section) {
		// Scans from the top, and getView calls this once for every row it draws. Because the list
		// is sorted, the first match is the group's header row.
		for (int i = 0; i < getCount(); i++) {
			if (data.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_letter)
		public TextView tv_letter;
		@ViewInject(R.id.tv_contact_name)
		public TextView tv_contact_name;
		@ViewInject(R.id.tv_contact_number)
		public TextView tv_contact_number;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
