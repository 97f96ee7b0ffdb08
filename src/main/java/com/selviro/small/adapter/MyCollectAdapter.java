/*
 * Binds a list of MomentDTO records to item_info_collect rows. Each row shows the record's own
 * avatar, nickname and level, plus its address, time, summary and an image grid. Clicks are left
 * to the caller: listener goes on the avatar and nickname, whose tag is the row's MomentDTO, and
 * ckListener goes on the check area, whose tag is the row position as an Integer. The isVisible
 * flag shows each row's checkbox mirroring isCheck; this adapter itself never changes isCheck, so
 * the caller's ckListener must update the record and redraw.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.dto.MomentDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCollectAdapter extends OxBixAdapter<MomentDTO> {

    /**
     * Stored as passed in; the caller owns the list and the isCheck flags on its items.
     */
    private List<MomentDTO> data;

    private Activity context;

    private boolean isVisible; // 多选框显示

    /**
     * Does not redraw; rows change only when they are next bound, such as after the caller calls
     * notifyDataSetChanged.
     */
    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Receives the avatar or nickname view, whose tag holds that row's MomentDTO.
     */
    View.OnClickListener listener;
    /**
     * Receives the check-area view, whose tag holds the row position as an Integer.
     */
    View.OnClickListener ckListener;

    /**
     * Both listeners are installed as given on each bind; a null one leaves those views with no
     * click handler.
     */
    public MyCollectAdapter(Activity context, List<MomentDTO> data,View.OnClickListener listener,View.OnClickListener ckListener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.ckListener = ckListener;

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public MomentDTO getItem(int position) {
        // Throws for a position outside the list, as List.get does.
        return data == null ? null : data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_info_collect, null);
            viewHolder = new ViewHolder(convertView);
            // Holder kept on the tag so recycled rows skip the id lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        rend(viewHolder, position);

        return convertView;
    }

    private class ViewHolder {

        @ViewInject(R.id.civ_it_head)
        public ImageView civ_it_head;

        @ViewInject(R.id.listview_item_gridview)
        public GridView listview_item_gridview;

        @ViewInject(R.id.tv_nickName)
        public TextView tv_nickName;

        @ViewInject(R.id.tv_level)
        public TextView tv_level;

        @ViewInject(R.id.tv_content)
        public TextView tv_content; // 文

        @ViewInject(R.id.tv_address)
        public TextView tv_address; // 地点

        @ViewInject(R.id.tv_time)
        public TextView tv_time; // 时间

        @ViewInject(R.id.cb_is_ck)
        public CheckBox cb_is_ck;

        @ViewInject(R.id.ll_is_ck)
        public LinearLayout ll_is_ck;


        private ViewHolder(View view) {

            // Assigns each annotated view found under view; this must run before rend reads the
            // fields.
            ViewUtils.inject(this, view);

        }
    }


    /**
     * Writes every bound view on each call, with blanks for missing values, because recycled rows
     * keep the old record's content.
     */
    private void rend(ViewHolder viewHolder, final int position) {

        if (data.get(position) != null) {

            MomentDTO essayDto = data.get(position);

            if (essayDto != null) {// 头像
                // ico_def is the image resource passed for the avatar; a null avatar becomes the
                // text null through the concatenation.
                DownLoadImageView.showImageView(context, viewHolder.civ_it_head, R.mipmap.ico_def, "" + essayDto.getAvatar());
                if (!StringUtils.isEmpty(essayDto.getNickName())) {
                    viewHolder.tv_nickName.setText(essayDto.getNickName());
                } else {
                    viewHolder.tv_nickName.setText("");
                }
                if (essayDto.getLevel() != null) {
                    // Level shown through string conversion, e.g. 2 displays as 2.
                    viewHolder.tv_level.setText(essayDto.getLevel() + "");
                } else {
                    viewHolder.tv_level.setText("");
                }
            }
            if (essayDto.getAddr() != null) {
                viewHolder.tv_address.setText(essayDto.getAddr());
            } else {
                viewHolder.tv_address.setText("");
            }
            if (essayDto.getCreatedDate() != null) {
                viewHolder.tv_time.setText(essayDto.getCreatedDate());
            } else {
                viewHolder.tv_time.setText("");
            }
            // The text line shows the record's summary rather than its full content.
            if (essayDto.getSummary() != null) {
                viewHolder.tv_content.setText(essayDto.getSummary());
            } else {
                viewHolder.tv_content.setText("");
            }

            ArrayList<String> gridList = new ArrayList<>();
            // Copied into a new list so the grid never holds the DTO's own list; null gives an
            // empty grid.
            if (essayDto.getList() != null) {
                gridList.clear();
                gridList.addAll(essayDto.getList());
            }

            if (isVisible) {
                viewHolder.cb_is_ck.setVisibility(View.VISIBLE);
                viewHolder.cb_is_ck.setChecked(essayDto.isCheck());
            } else {
                // When hidden, only the visibility changes; the checkbox keeps whatever checked
                // state the recycled row had.
                viewHolder.cb_is_ck.setVisibility(View.GONE);
            }

            // A new grid adapter is built each bind, replacing the recycled row's images.
            AwardroomGridAdapter gridViewAdapter = new AwardroomGridAdapter(context, gridList);
            viewHolder.listview_item_gridview.setAdapter(gridViewAdapter);
            viewHolder.listview_item_gridview.setClickable(false);
            viewHolder.listview_item_gridview.setPressed(false);

            // The whole record is the tag, so listener can act on the tapped row's data.
            viewHolder.civ_it_head.setTag(essayDto);
            viewHolder.tv_nickName.setTag(essayDto);

            viewHolder.civ_it_head.setOnClickListener(listener);
            viewHolder.tv_nickName.setOnClickListener(listener);

            // Tagged with the position bound now, so ckListener sees the current row even after
            // the view is recycled.
            viewHolder.ll_is_ck.setTag(position);
            viewHolder.ll_is_ck.setOnClickListener(ckListener);

        }
    }
}
