/*
 * Shows a sorted friend list with a letter header above each group's first friend, plus an avatar,
 * nickname and checkbox per row. Selection is stored on the UserDTO objects, not in the views, so
 * a recycled row redraws its check from isSel. reFresh sets every friend at once, and a tap flips
 * one friend; both then call notifyDataSetChanged to redraw.
 */
package com.selviro.small.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.OxBixAdapter;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.StringUtils;

import java.util.List;

/**
 * 选择好友列表(已按首字母排好序)：每组第一个好友上方显示该组字母，行内显示头像、昵称和勾选框。
 * 选中与否记在各 UserDTO 的 isSel 上，点一行切换它；调用者从列表里读出 isSel 为 true 的好友。
 */
public class SelectFriendAdapter extends OxBixAdapter<UserDTO> {

	private Activity context;
	private List<UserDTO> data;

	public SelectFriendAdapter(Activity context, List<UserDTO> data) {
		this.context = context;
		this.data = data;
	}

	/** 全选(true)或全不选(false)，并刷新 */
	public void reFresh(boolean isAll) {
		// For example, reFresh(false) after three checks clears all three and redraws the list.
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setIsSel(isAll);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public UserDTO getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_friend, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture this row's friend.
		final UserDTO userDto = data.get(position);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tv_letter.setVisibility(View.VISIBLE);
			viewHolder.tv_letter.setText(userDto.getSortLetters());
		} else {
			viewHolder.tv_letter.setVisibility(View.GONE);
		}
		// Concatenating with "" turns a null avatar into the text "null" instead of passing null.
		DownLoadImageView.showImageView(context, viewHolder.civ_friend_head, R.mipmap.ico_def, "" + userDto.getAvatar());
		// A null or empty nickname shows as blank.
		viewHolder.tv_friend_name.setText(StringUtils.isEmpty(userDto.getNickName()) ? "" : userDto.getNickName());
		// 勾选框只显示 isSel，切换由整行的点击完成
		viewHolder.cb_sel.setChecked(userDto.isSel());
		// A new listener is set on every draw, so a recycled row toggles the friend now at its
		// position, not the one it showed before.
		viewHolder.ll_sel_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag on the data object, then redraws so the checkbox reads it again.
				userDto.setIsSel(!userDto.isSel());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/** 该位置好友的分组字母(首字母或 #) */
	public int getSectionForPosition(int position) {
		// Returns the first char of sortLetters as an int, so 'W' gives 87. The value must be
		// non-empty.
		return data.get(position).getSortLetters().charAt(0);
	}

	/** 分组字母第一次出现的位置，没有这一组时为 -1 */
	public int getPositionForSection(int section) {
		// Scans from the top, and because the list is sorted, the first match is the group's
		// header row.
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
		@ViewInject(R.id.ll_sel_friend)
		public LinearLayout ll_sel_friend;
		@ViewInject(R.id.civ_friend_head)
		public ImageView civ_friend_head;
		@ViewInject(R.id.tv_friend_name)
		public TextView tv_friend_name;
		@ViewInject(R.id.cb_sel)
		public CheckBox cb_sel;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
