/*
 * Shows a list of users as rows with an avatar, a nickname and a personal signature. getView
 * reuses row views through a ViewHolder stored in the view tag, and rend fills each one from the
 * user at that position. The avatar and nickname views are tagged with the user and share one
 * click listener given by the caller, which can read the user back from the clicked view's tag.
 */
package com.selviro.small.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.StringUtils;

import java.util.List;

public class RecommenFriendAdapter extends OxBixAdapter<UserDTO> {

	/**
	 * Held by reference; getCount and getItem return 0 and null for a null list, while rend
	 * expects it to be non-null.
	 */
	private List<UserDTO> data;
	private Context context;

	// 头像和昵称点击事件
	View.OnClickListener itsListener;

	private class ViewHolder {
		@ViewInject(R.id.civ_my_head)
		public ImageView civ_my_head;
		@ViewInject(R.id.tv_friend_name)
		public TextView tv_friend_name;
		@ViewInject(R.id.tv_signature_person)
		public TextView tv_signature_person;

		@SuppressWarnings("unused")
		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	public RecommenFriendAdapter(Context context, List<UserDTO> data,
			View.OnClickListener itsListener) {
		this.context = context;
		this.data = data;
		this.itsListener = itsListener;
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
		ViewHolder viewHolder = null;
		// New rows are inflated and get a holder as their tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_info_friend, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		rend(viewHolder, position);
		return convertView;
	}

	private void rend(ViewHolder viewHolder, final int position) {
		if (data.get(position) != null) {
			UserDTO userDto = data.get(position);
			// Concatenation turns a null avatar into the string "null"; the default icon is shown
			// as the placeholder.
			DownLoadImageView.showImageView(context, viewHolder.civ_my_head, R.mipmap.ico_def,""+ userDto.getAvatar());
			// Both text fields are set in every branch, so a recycled row never keeps an earlier
			// user's text.
			if (!StringUtils.isEmpty(userDto.getNickName())) {
				viewHolder.tv_friend_name.setText(userDto.getNickName());
			} else {
				viewHolder.tv_friend_name.setText("");
			}
			if (!StringUtils.isEmpty(userDto.getAutograph())) {
				viewHolder.tv_signature_person.setText(""+ userDto.getAutograph());
			} else {
				viewHolder.tv_signature_person.setText("");
			}
			
			// The tags are refreshed on each bind, so a recycled view always hands the shared
			// listener its current user.
			viewHolder.civ_my_head.setTag(userDto);
			viewHolder.tv_friend_name.setTag(userDto);
			viewHolder.civ_my_head.setOnClickListener(itsListener);
			viewHolder.tv_friend_name.setOnClickListener(itsListener);
		}
	}
}
