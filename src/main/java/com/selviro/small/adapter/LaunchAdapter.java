/*
 * Binds a list of ActivityDTO records to rows inflated from item_info_activity. Each row shows the
 * record's own avatar, nickname and level, plus its address, time, text and an image grid. getView
 * reuses a recycled row or inflates a new one with a ViewHolder, then rend fills it from the
 * record at that position. The isV flag and each record's isCheck value together drive a per-row
 * checkbox: setIsV and serIsALL rewrite every record's flag and redraw, and a tap on a row's check
 * area flips one record. Tapping the avatar or nickname opens ItsInfoActivity for that row's user
 * id.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.selviro.small.activity.ItsInfoActivity;
import com.selviro.small.dto.ActivityDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LaunchAdapter extends OxBixAdapter<ActivityDTO> {

    /**
     * Stored as passed in, so the check flags written by this adapter land on the caller's own
     * DTOs.
     */
    private List<ActivityDTO> data;

    private Activity context;

    /**
     * When true, each row's checkbox is shown and mirrors the record's isCheck; when false, it is
     * hidden and unchecked.
     */
    private boolean isV;   // 编辑是否显示

    /**
     * Switching edit mode also clears every record's isCheck, so each new edit session starts with
     * nothing selected; notifyDataSetChanged then rebinds the visible rows.
     */
    public void setIsV(boolean isV) {

        this.isV = isV;
for (int i = 0; i<data.size(); i++){
    data.get(i).setIsCheck(false);
}
        notifyDataSetChanged();
    }
    /**
     * Sets every record's isCheck to isa and redraws; it leaves isV alone, so the checks stay
     * hidden until edit mode is on.
     */
    public void serIsALL(boolean isa){

        for (int i = 0; i<data.size(); i++){
            data.get(i).setIsCheck(isa);
        }
        notifyDataSetChanged();

    }
    public LaunchAdapter(Activity context, List<ActivityDTO> data, boolean isV) {

        this.context = context;
        this.data = data;
        this.isV = isV;

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ActivityDTO getItem(int position) {
        // Throws for a position outside the list, as List.get does.
        return data == null ? null : data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_info_activity, null);
            viewHolder = new ViewHolder(convertView);
            // The holder rides on the view's tag so a recycled view skips the id lookups.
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
        public CheckBox cb_is_ck; // 选择框

        @ViewInject(R.id.ll_is_ck)
        public LinearLayout ll_is_ck; // 选择框

        private ViewHolder(View view) {

            // xUtils finds each annotated id under view and assigns it to the matching field; this
            // must run before rend touches any field.
            ViewUtils.inject(this, view);

        }
    }


    /**
     * Sets every bound view on each call, using empty text for missing values, because a recycled
     * row still shows the previous record's content.
     */
    private void rend(final ViewHolder viewHolder, final int position) {

        if (data.get(position) != null) {

            final ActivityDTO essayDto = data.get(position);

            if (essayDto != null) {// 头像
                // ico_def is the image resource passed for the avatar; concatenating with "" turns
                // the avatar into text, so a null avatar arrives as the text null.
                DownLoadImageView.showImageView(context, viewHolder.civ_it_head, R.mipmap.ico_def, "" + essayDto.getAvatar());
                if (!StringUtils.isEmpty(essayDto.getNickName())) {
                    viewHolder.tv_nickName.setText(essayDto.getNickName());
                } else {
                    viewHolder.tv_nickName.setText("");
                }
                if (essayDto.getLevel() != null) {
                    // The level is shown through string conversion, e.g. a level of 5 shows as 5.
                    viewHolder.tv_level.setText(essayDto.getLevel() + "");
                } else {
                    viewHolder.tv_level.setText("");
                }
            }
            if (essayDto.getAddr() != null) {
                viewHolder.tv_address.setText(essayDto.getAddr());
            } else {
                // Unlike the other text fields, a missing address shows a fixed placeholder text
                // rather than blank.
                viewHolder.tv_address.setText("未知地址");
            }
            if (essayDto.getCreatedDate() != null) {
                viewHolder.tv_time.setText(essayDto.getCreatedDate());
            } else {
                viewHolder.tv_time.setText("");
            }
            if (essayDto.getContent() != null) {
                viewHolder.tv_content.setText(essayDto.getContent());
            } else {
                viewHolder.tv_content.setText("");
            }

            if (isV) {
                viewHolder.cb_is_ck.setVisibility(View.VISIBLE);
                // The checkbox only mirrors the model; its state comes from isCheck on each bind.
                viewHolder.cb_is_ck.setChecked(essayDto.isCheck());
            } else {
                viewHolder.cb_is_ck.setVisibility(View.GONE);
                viewHolder.cb_is_ck.setChecked(false);
            }
// 图片展示
            ArrayList<String> gridList = new ArrayList<>();
            // The record's images are copied into a new list, so the grid never holds the DTO's
            // own list; a null list gives an empty grid.
            if (essayDto.getList() != null) {
                gridList.clear();
                gridList.addAll(essayDto.getList());
            }
            // A new grid adapter is built on every bind, replacing whatever the recycled row's
            // grid was showing.
            AwardroomGridAdapter gridViewAdapter = new AwardroomGridAdapter(context, gridList);
            viewHolder.listview_item_gridview.setAdapter(gridViewAdapter);
            viewHolder.listview_item_gridview.setClickable(false);
            viewHolder.listview_item_gridview.setPressed(false);


            // The click handlers read this tag back and unbox it to int, so getUsrid must hold a
            // non-null integer for a tap to open the profile.
            viewHolder.civ_it_head.setTag(essayDto.getUsrid());
            viewHolder.tv_nickName.setTag(essayDto.getUsrid());

            viewHolder.civ_it_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (int) v.getTag();
                    Intent intent = new Intent(context, ItsInfoActivity.class);
                    // The id goes to ItsInfoActivity as an int extra under the key userID.
                    intent.putExtra("userID", id);
                    context.startActivity(intent);
                }
            });
            viewHolder.tv_nickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (int) v.getTag();
                    Intent intent = new Intent(context, ItsInfoActivity.class);
                    intent.putExtra("userID", id);
                    context.startActivity(intent);
                }
            });

            // Flips this record's isCheck and redraws, which rebinds the checkbox; position is the
            // one captured at this bind, since each bind installs a fresh listener. The flip
            // happens whether or not isV shows the checkbox.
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
