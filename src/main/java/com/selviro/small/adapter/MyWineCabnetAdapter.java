/*
 * Binds wine items to rows that show a default image, a date label and wine details, with an
 * optional checkbox on each row for selection. getView reuses row views through a ViewHolder kept
 * in the view tag and hands them to rend, which writes every field from the item at that position.
 * isV controls whether the checkbox is visible. setIsV and checkAll rewrite the check flags of all
 * items in the shared list and call notifyDataSetChanged so the visible rows are bound again.
 * Items whose status is "PROCESS" show blank detail fields.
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
import com.selviro.small.dto.WineDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.StringUtils;

import java.util.List;

public class MyWineCabnetAdapter extends OxBixAdapter<WineDTO> {

	/**
	 * The caller's list, held by reference; getCount and getItem treat null as empty, while
	 * setIsV, checkAll and rend expect it to be non-null.
	 */
	private List<WineDTO> data;
	private Context context;
	/**
	 * True while selection mode is on; rows then show a checkbox bound to each item's check flag.
	 */
	private boolean isV; 

	private class ViewHolder {
		@ViewInject(R.id.iv_wime_default)
		public ImageView iv_wime_default;
		@ViewInject(R.id.tv_join_time)
		public TextView tv_join_time;
		@ViewInject(R.id.cb_is_ck)
		public CheckBox cb_is_ck;
		@ViewInject(R.id.ll_is_ck)
		public LinearLayout ll_is_ck;
		@ViewInject(R.id.tv_english_name)
		public TextView tv_english_name;
		@ViewInject(R.id.tv_china_name)
		public TextView tv_china_name;
		@ViewInject(R.id.tv_production)
		public TextView tv_production;
		@ViewInject(R.id.tv_city)
		public TextView tv_city;
		@ViewInject(R.id.tv_country)
		public TextView tv_country;
		
		@SuppressWarnings("unused")
		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
	
	/**
	 * Changing mode resets every item to unchecked, so each new round of selection starts empty.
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
	
	public MyWineCabnetAdapter(Context context, List<WineDTO> data,boolean isV ) {
		this.context = context;
		this.data = data;
		this.isV = isV;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public WineDTO getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The layout is inflated with a null parent; the holder stored as the tag is reused
		// whenever the list recycles this view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_wine, null);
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
			WineDTO dto = data.get(position);
			// The default image id is concatenated with "" to form the image source string, and
			// the banner resource serves as the placeholder.
			DownLoadImageView.showImageView(context, viewHolder.iv_wime_default,R.mipmap.ico_default_banner,""+dto.getDefImageId());
			// The label prefix is written in both branches, so a date that StringUtils treats as
			// empty leaves only the prefix rather than text left over from a recycled row.
			if (!StringUtils.isEmpty(dto.getCreatedDate())) {
				viewHolder.tv_join_time.setText("入柜时间:"+dto.getCreatedDate());
			} else {
				viewHolder.tv_join_time.setText("入柜时间:");
			}
			if (isV) {
				viewHolder.cb_is_ck.setVisibility(View.VISIBLE);
				// The checkbox state is read from the item; it is changed only by the ll_is_ck
				// listener or by setIsV and checkAll.
				viewHolder.cb_is_ck.setChecked(dto.isCheck());
			}else {
				viewHolder.cb_is_ck.setVisibility(View.GONE);
				// Unchecking the hidden box keeps it in the same unchecked state whatever row the
				// view showed before.
				viewHolder.cb_is_ck.setChecked(false);	
			}
			
			// Replaced on every bind, so the captured position always matches the row now shown;
			// the toggle flips the item's flag and refreshes the list.
			viewHolder.ll_is_ck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					data.get(position).setIsCheck(!data.get(position).isCheck());
					notifyDataSetChanged();
					
				}
			});
			// The status is compared by value with "PROCESS"; in that case all five text fields
			// are cleared, so a recycled row shows none of another wine's details.
			if (dto.getStatus().equals("PROCESS")) {// 识别中
				viewHolder.tv_english_name.setText("");
				viewHolder.tv_china_name.setText("");
				viewHolder.tv_production.setText("");
				viewHolder.tv_city.setText("");
				viewHolder.tv_country.setText("");
			} else {
				/** 英文名字 */
				if (!StringUtils.isEmpty(dto.getEnName())) {
					viewHolder.tv_english_name.setText(dto.getEnName());
				} else {
					viewHolder.tv_english_name.setText("");
				}
				/** 中文名字 */
				if (!StringUtils.isEmpty(dto.getName())) {
					viewHolder.tv_china_name.setText(dto.getName());
				} else {
					viewHolder.tv_china_name.setText("");
				}
				/** 所属酒庄 */
				if (!StringUtils.isEmpty(dto.getWinery())) {
					viewHolder.tv_production.setText(dto.getWinery());
				} else {
					viewHolder.tv_production.setText("");
				}
				/** 所属产区 */
				if (!StringUtils.isEmpty(dto.getRegion())) {
					viewHolder.tv_city.setText(dto.getRegion());
				} else {
					viewHolder.tv_city.setText("");
				}
				/** 国家 */
				if (!StringUtils.isEmpty(dto.getCountry())) {
					viewHolder.tv_country.setText(dto.getCountry());
				} else {
					viewHolder.tv_country.setText("");
				}
			}
		}
	}

}
