/*
 * Binds a list of CommentDTO rows to item_comment views. getView reuses a tagged ViewHolder whose
 * fields ViewUtils.inject fills, and rend copies the avatar, nickname, level, time and content
 * into it. For any missing text, rend writes an empty string so a recycled row does not keep an
 * earlier comment's text. The avatar and nickname both carry the commenter's user id as an Integer
 * tag and share itsListener, which can read the tag to learn whose entry was tapped.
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
import com.selviro.small.dto.CommentDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.StringUtils;

import java.util.List;

public class CommentAdapter extends OxBixAdapter<CommentDTO> {

	private Context context;
	private List<CommentDTO> data;
	View.OnClickListener itsListener;

	public CommentAdapter(Context context, List<CommentDTO> data, View.OnClickListener itsListener) {
		this.context = context;
		this.data = data;
		this.itsListener = itsListener;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public CommentDTO getItem(int location) {
		return data == null ? null : data.get(location);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			// 设置ViewUtils内框架类工具可用
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		rend(viewHolder, position);
		return view;
	}

	@SuppressWarnings("deprecation")
	private void rend(ViewHolder viewHolder, int position) {
		// A null entry returns here, leaving the recycled row's earlier contents and listeners as
		// they were.
		if (data.get(position) == null) {
			return;
		}
			CommentDTO commentDto = data.get(position);
			if (commentDto != null) {
				// Concatenating with an empty string passes the avatar to the loader as a String,
				// with ico_def as its default image.
				DownLoadImageView.showImageView(context, viewHolder.civ_my_comment_head, R.mipmap.ico_def, "" + commentDto.getAvatar());
				if (!StringUtils.isEmpty(commentDto.getNickName())) {
					viewHolder.tv_nickName.setText(commentDto.getNickName());
				} else {
					viewHolder.tv_nickName.setText("");
				}
				if (commentDto.getLevel() != null) {
					// The level is turned into text by appending an empty string before display.
					viewHolder.tv_level.setText(commentDto.getLevel() + "");
				} else {
					viewHolder.tv_level.setText("");
				}
			}
			if (commentDto.getCreatedDate() != null) {
				viewHolder.tv_time.setText(commentDto.getCreatedDate());
			} else {
				viewHolder.tv_time.setText("");
			}
			if (commentDto.getContent() != null) {
				viewHolder.tv_content.setText(commentDto.getContent());
			} else {
				viewHolder.tv_content.setText("");
			}
			
			// Integer.valueOf makes the user id an Integer tag on both the avatar and the
			// nickname, so a tap on either gives itsListener the same id.
			viewHolder.civ_my_comment_head.setTag(Integer.valueOf(commentDto.getUsrid()));
			viewHolder.tv_nickName.setTag(Integer.valueOf(commentDto.getUsrid()));
			viewHolder.civ_my_comment_head.setOnClickListener(itsListener);
			viewHolder.tv_nickName.setOnClickListener(itsListener);
	}

	/**
	 * @FileName : CommentAdapter.java
	 * @Description : 布局控件绑定(内类)
	 */
	private class ViewHolder {
		// 评论用户头像
		@ViewInject(R.id.civ_my_comment_head)
		public ImageView civ_my_comment_head;
		// 评论用户昵称
		@ViewInject(R.id.tv_nickName)
		public TextView tv_nickName;
		// 评论用户等级
		@ViewInject(R.id.tv_level)
		public TextView tv_level;
		// 评论时间
		@ViewInject(R.id.tv_time)
		public TextView tv_time;
		// 评论内容
		@ViewInject(R.id.tv_content)
		public TextView tv_content;

		private ViewHolder(View view) {
			// Fills the @ViewInject fields below from the inflated row view.
			ViewUtils.inject(this, view);
		}
	}
}
