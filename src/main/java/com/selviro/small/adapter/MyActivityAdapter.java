/*
 * Binds a list of ActivityDTO records to item_info_activity rows, like a per-record list, but the
 * avatar, nickname and level come from the user record that SharePreferenceUser reads for each
 * row. As a result every row shows that one stored user, while address, time, text and the image
 * grid come from each record. getView reuses or inflates a row with a ViewHolder, and rend fills
 * it. The isV flag and each record's isCheck drive a per-row checkbox: setIsV clears every flag,
 * serIsALL sets them all, and a tap on a row's check area flips one. Tapping the avatar or
 * nickname opens ItsInfoActivity with the stored user's id.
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
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyActivityAdapter extends OxBixAdapter<ActivityDTO> {

    /**
     * Stored as passed in, so check flags set here are written onto the caller's DTOs.
     */
    private List<ActivityDTO> data;

    private Activity context;

    /**
     * When true, checkboxes are shown and follow isCheck; when false, they are hidden and
     * unchecked.
     */
    private boolean isV;   // 编辑是否显示

    /**
     * Changing edit mode resets every record's isCheck to false before redrawing, so selections
     * never carry over between sessions.
     */
    public void setIsV(boolean isV) {

        this.isV = isV;

        for (int i = 0; i < data.size(); i++) {
            data.get(i).setIsCheck(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Applies isa to every record and redraws; checks only show while isV is true.
     */
    public void serIsALL(boolean isa) {

        for (int i = 0; i < data.size(); i++) {
            data.get(i).setIsCheck(isa);
        }
        notifyDataSetChanged();

    }

    public MyActivityAdapter(Activity context, List<ActivityDTO> data, boolean isV) {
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
            // Keeping the holder on the tag lets recycled views skip the id lookups.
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

            // xUtils resolves each annotated id under view into its field; this must happen before
            // rend uses them.
            ViewUtils.inject(this, view);

        }
    }


    /**
     * Sets each bound view on every call, with empty text for missing values, since a recycled row
     * still holds the previous record's content.
     */
    private void rend(ViewHolder viewHolder, final int position) {

        if (data.get(position) != null) {

            ActivityDTO essayDto = data.get(position);

            // The stored user is read again for every row bound, so a change to it shows on the
            // next redraw.
            UserDTO userDto = SharePreferenceUser.readShareMember(context);

            // With no stored user, the avatar, nickname and level views are not set by this call.
            if (userDto != null) {// 头像

                // ico_def is the image resource passed for the avatar; the concatenation makes the
                // avatar text, so a null avatar arrives as the text null.
                DownLoadImageView.showImageView(context, viewHolder.civ_it_head, R.mipmap.ico_def, "" + userDto.getAvatar());

                if (!StringUtils.isEmpty(userDto.getNickName())) {
                    viewHolder.tv_nickName.setText(userDto.getNickName());
                } else {
                    viewHolder.tv_nickName.setText("");
                }
                if (userDto.getLevel() != null) {
                    // Level shows through string conversion, e.g. 7 displays as 7.
                    viewHolder.tv_level.setText(userDto.getLevel() + "");
                } else {
                    viewHolder.tv_level.setText("");
                }

            }
            if (essayDto.getAddr() != null) {
                viewHolder.tv_address.setText(essayDto.getAddr());
            } else {
                // A missing address shows blank here, as do time and text below.
                viewHolder.tv_address.setText("");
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
// 图片展示
            ArrayList<String> gridList = new ArrayList<>();
            // Copying into a new list keeps the grid off the DTO's own list; a null list yields an
            // empty grid.
            if (essayDto.getList() != null) {
                gridList.clear();
                gridList.addAll(essayDto.getList());
            }

            if (isV) {
                viewHolder.cb_is_ck.setVisibility(View.VISIBLE);
                // The checkbox state is read from the model on every bind, not kept in the view.
                viewHolder.cb_is_ck.setChecked(essayDto.isCheck());
            } else {
                viewHolder.cb_is_ck.setVisibility(View.GONE);
                viewHolder.cb_is_ck.setChecked(false);
            }

            // A new grid adapter is built on every bind, replacing the recycled row's previous
            // images.
            AwardroomGridAdapter gridViewAdapter = new AwardroomGridAdapter(context, gridList);
            viewHolder.listview_item_gridview.setAdapter(gridViewAdapter);
            viewHolder.listview_item_gridview.setClickable(false);
            viewHolder.listview_item_gridview.setPressed(false);

            viewHolder.civ_it_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ItsInfoActivity.class);
                    context.startActivity(intent);
                }
            });

            // Every row is tagged with the same stored user's id, which the handlers below cast to
            // int; with no stored user the tag is null and a tap does nothing.
            viewHolder.civ_it_head.setTag(userDto == null ? null : userDto.getUsrid());
            viewHolder.tv_nickName.setTag(userDto == null ? null : userDto.getUsrid());

            viewHolder.civ_it_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) return;
                    int id = (int) v.getTag();
                    Intent intent = new Intent(context, ItsInfoActivity.class);
                    // The profile screen gets the id as an int extra under the key userID.
                    intent.putExtra("userID", id);
                    context.startActivity(intent);
                }
            });
            viewHolder.tv_nickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) return;
                    int id = (int) v.getTag();
                    Intent intent = new Intent(context, ItsInfoActivity.class);
                    intent.putExtra("userID", id);
                    context.startActivity(intent);
                }
            });

            // Flips the captured position's isCheck and redraws so the checkbox rebinds; this runs
            // even when isV hides the checkbox.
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
