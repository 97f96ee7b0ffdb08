/*
 * Shows a sorted friend list with letter headers, avatar, nickname and signature, plus an unread
 * badge taken from the chat SDK conversation keyed by the friend's userName. The count is read
 * each time a row is drawn, so notifyDataSetChanged after new messages refreshes the badges.
 */
package com.selviro.small.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.OxBixAdapter;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.StringUtils;

import java.util.List;

/**
 * 我的酒友列表(已按首字母排好序)：每组第一个好友上方显示该组字母，行内显示头像、昵称、签名
 * 和与他的未读消息数。点头像或昵称交给 itsListener，视图的 tag 是该好友的 UserDTO；点整行由列表的
 * 条目点击处理(进入聊天)。
 */
public class UserFriendAdapter extends OxBixAdapter<UserDTO> {

	private Activity context;
	private List<UserDTO> data;
	private View.OnClickListener itsListener;

	/**
	 * One itsListener serves every row, and it tells friends apart by the tag set in getView.
	 */
	public UserFriendAdapter(Activity context, List<UserDTO> data, View.OnClickListener itsListener) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_friend, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserDTO userDto = data.get(position);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tv_letter.setVisibility(View.VISIBLE);
			viewHolder.tv_letter.setText(userDto.getSortLetters());
		} else {
			viewHolder.tv_letter.setVisibility(View.GONE);
		}
		// Concatenating with "" turns a null avatar into the text "null" instead of null.
		DownLoadImageView.showImageView(context, viewHolder.civ_friend_head, R.mipmap.ico_def, "" + userDto.getAvatar());
		viewHolder.tv_friend_name.setText(StringUtils.isEmpty(userDto.getNickName()) ? "" : userDto.getNickName());
		// A null or empty signature shows as blank.
		viewHolder.tv_friend_signature.setText(StringUtils.isEmpty(userDto.getAutograph()) ? "" : userDto.getAutograph());

		// 与该好友的会话以用户名为键(Hashtable 不收 null 键)
		EMConversation conversation = userDto.getUserName() == null ? null
				: EMChatManager.getInstance().getAllConversations().get(userDto.getUserName());
		// Having no user name and having no conversation yet both give 0, which hides the badge.
		int unread = conversation == null ? 0 : conversation.getUnreadMsgCount();
		if (unread > 0) {
			viewHolder.tv_unread.setVisibility(View.VISIBLE);
			// "" + turns the count into text. setText(int) would treat the number as a string
			// resource id.
			viewHolder.tv_unread.setText("" + unread);
		} else {
			viewHolder.tv_unread.setVisibility(View.GONE);
		}

		// 头像的 tag 在 showImageView 之后再设成好友，点击时读的是好友
		viewHolder.civ_friend_head.setTag(userDto);
		// The tags are set on every draw, so a recycled row hands the listener the friend it now
		// shows.
		viewHolder.tv_friend_name.setTag(userDto);
		// The same listener object is used for both views in every row.
		viewHolder.civ_friend_head.setOnClickListener(itsListener);
		viewHolder.tv_friend_name.setOnClickListener(itsListener);
		return convertView;
	}

	/** 该位置好友的分组字母(首字母或 #) */
	public int getSectionForPosition(int position) {
		// Returns the first char of sortLetters as an int, so 'L' gives 76. The value must be
		// non-empty.
		return data.get(position).getSortLetters().charAt(0);
	}

	/** 分组字母第一次出现的位置，没有这一组时为 -1 */
	public int getPositionForSection(int section) {
		// Scans from the top on every drawn row, and because the list is sorted, the first match
		// is the group's header row.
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
		@ViewInject(R.id.civ_friend_head)
		public ImageView civ_friend_head;
		@ViewInject(R.id.tv_friend_name)
		public TextView tv_friend_name;
		@ViewInject(R.id.tv_friend_signature)
		public TextView tv_friend_signature;
		@ViewInject(R.id.tv_unread)
		public TextView tv_unread;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
