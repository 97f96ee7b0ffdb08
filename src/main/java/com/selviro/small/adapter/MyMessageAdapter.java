/*
 * Binds a list of message items to rows that show an avatar, nickname, level, title and content,
 * with an optional checkbox on each row for multi-select. getView reuses row views through a
 * ViewHolder stored in the view tag and passes each one to rend, which fills it from the item at
 * that position. The isV flag decides whether checkboxes show. setIsV and checkAll change the
 * check flags of the items in the shared list, then call notifyDataSetChanged so every visible row
 * is bound again.
 */
package com.selviro.small.adapter;

import android.content.Context;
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
import com.selviro.small.dto.NewMessageDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.StringUtils;

import java.util.List;

public class MyMessageAdapter extends OxBixAdapter<NewMessageDTO> {

	/**
	 * The caller's list, held by reference; getCount and getItem treat null as empty, while
	 * setIsV, checkAll and rend expect it to be non-null.
	 */
	private List<NewMessageDTO> data;
	private Context context;
	/**
	 * When true, each row shows its checkbox bound to the item's check flag; when false the
	 * checkbox is hidden.
	 */
	private boolean isV; 
	
	/**
	 * Shared click handler for the avatar and nickname; rend tags both views with the row's item
	 * so the handler can read it back from the clicked view.
	 */
	View.OnClickListener listener;

	private class ViewHolder {
		@ViewInject(R.id.civ_my_head_h)
		public ImageView civ_my_head_h;
		@ViewInject(R.id.tv_nickName)
		public TextView tv_nickName;
		@ViewInject(R.id.tv_level)
		public TextView tv_level;
		@ViewInject(R.id.cb_is_ck)
		public CheckBox cb_is_ck;
		@ViewInject(R.id.ll_is_ck)
		public LinearLayout ll_is_ck;
		@ViewInject(R.id.tv_content)
		public TextView tv_content;
		@ViewInject(R.id.tv_title)
		public TextView tv_title;
		
		@SuppressWarnings("unused")
		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
	
	/**
	 * Switching mode here clears every item's check flag, so no selection carries over from one
	 * mode to the next.
	 */
	public void setIsV(boolean isV){
		this.isV = isV;
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setIsCheck(false);
		}
		notifyDataSetChanged();
	}
	
	/** 全选 */
	public void checkAll(boolean isAll){
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setIsCheck(isAll);
		}
		notifyDataSetChanged();
	}
	
	public MyMessageAdapter(Context context, List<NewMessageDTO> data,
			 View.OnClickListener listener,boolean isV) 
	{
		this.context = context;
		this.data = data;
		this.listener = listener;
		this.isV = isV;
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public NewMessageDTO getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// On first use the row layout is inflated and its holder is attached as the tag; a
		// recycled view reuses that holder, so rend must overwrite every field or the row shows an
		// earlier item's data.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_message, null);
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
			NewMessageDTO dto = data.get(position);
			if (dto != null) {
				// Concatenating with "" turns a null avatar into the string "null" rather than
				// passing null; the default icon resource is given as the placeholder.
				DownLoadImageView.showImageView(context, viewHolder.civ_my_head_h,  R.mipmap.ico_def,""+ dto.getAvatar());
				if (!StringUtils.isEmpty(dto.getNickName())) {
					viewHolder.tv_nickName.setText(dto.getNickName());
				} else {
					viewHolder.tv_nickName.setText("");
				}
				// A null value clears the field; any other value is shown through string
				// concatenation, and the same pattern is used for title and content.
				if (dto.getLevel() != null) {
					viewHolder.tv_level.setText(""+dto.getLevel());
				} else {
					viewHolder.tv_level.setText("");
				}
				if (dto.getTitle() != null) {
					viewHolder.tv_title.setText(""+dto.getTitle());
				} else {
					viewHolder.tv_title.setText("");
				}
				if (dto.getContent() != null) {
					viewHolder.tv_content.setText(""+dto.getContent());
				} else {
					viewHolder.tv_content.setText("");
				}
			}
			
			if (isV) {
				viewHolder.cb_is_ck.setVisibility(View.VISIBLE);
				// The checkbox only shows the item's flag; the row's ll_is_ck container set up
				// below is what toggles it.
				viewHolder.cb_is_ck.setChecked(dto.isCheck());
			}else {
				viewHolder.cb_is_ck.setVisibility(View.GONE);
				// The hidden box is also unchecked, so a recycled view never keeps a checked
				// state.
				viewHolder.cb_is_ck.setChecked(false);	
			}
			viewHolder.civ_my_head_h.setTag(dto);
			viewHolder.tv_nickName.setTag(dto);
			viewHolder.civ_my_head_h.setOnClickListener(listener);
			viewHolder.tv_nickName.setOnClickListener(listener);
			
			// A new listener is set on each bind, so a recycled container always toggles the item
			// at the row's current position; after the toggle the whole list refreshes to redraw
			// the checkbox.
			viewHolder.ll_is_ck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					data.get(position).setIsCheck(!data.get(position).isCheck());
					notifyDataSetChanged();
					
				}
			});
		}
	}

}
