/*
 * Binds a list of EssayDTO records to item_info_essay rows. The avatar, nickname and level come
 * from one UserDTO given to the constructor, so every row shows the same user, while address,
 * time, text and the image grid come from each record. Clicks are left to the caller: listener
 * handles the avatar and nickname, whose tag is the row's EssayDTO, and ckListener handles the
 * check area, whose tag is the row position. The isVisible flag shows checkboxes mirroring each
 * record's isCheck; this adapter never changes isCheck itself.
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
import com.selviro.small.dto.EssayDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyEssayAdapter extends OxBixAdapter<EssayDTO> {

    /**
     * Stored as passed in; the caller owns the list and its isCheck flags.
     */
    private List<EssayDTO> data;

    private Activity context;

    /**
     * Supplies the header of every row; package-private, so other code in the package can swap it
     * before a redraw.
     */
    UserDTO userDto;

    private boolean isVisible;
    /**
     * Does not redraw; the change shows only when rows are next bound, such as after
     * notifyDataSetChanged.
     */
    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Receives the avatar or nickname view, whose tag is that row's EssayDTO.
     */
    View.OnClickListener listener;
    /**
     * Receives the check-area view, whose tag is the row position as an Integer.
     */
    View.OnClickListener ckListener;

    /**
     * The listeners are installed as given on every bind; a null one leaves those views with no
     * click handler.
     */
    public MyEssayAdapter(Activity context, List<EssayDTO> data, UserDTO user, View.OnClickListener listener, View.OnClickListener ckListener) {
        this.context = context;
        this.data = data;
        this.userDto = user;
        this.listener = listener;
        this.ckListener = ckListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public EssayDTO getItem(int position) {
        // Throws for a position outside the list, as List.get does.
        return data == null ? null : data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_info_essay, null);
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
        public CheckBox cb_is_ck;

        @ViewInject(R.id.ll_is_ck)
        public LinearLayout ll_is_ck;

        private ViewHolder(View view) {

            // Assigns each annotated view found under view; this must precede any use in rend.
            ViewUtils.inject(this, view);

        }
    }


    /**
     * Sets each bound view every call, with blanks for missing values, because a recycled row
     * still shows its previous content.
     */
    private void rend(ViewHolder viewHolder, int position) {

        if (data.get(position) != null) {

            EssayDTO essayDto = data.get(position);

            // With no user given, the avatar, nickname and level views are not set by this call.
            if (userDto != null) {// 头像
                // ico_def is the image resource passed for the avatar; a null avatar becomes the
                // text null through the concatenation.
                DownLoadImageView.showImageView(context, viewHolder.civ_it_head, R.mipmap.ico_def, "" + userDto.getAvatar());
                if (!StringUtils.isEmpty(userDto.getNickName())) {
                    viewHolder.tv_nickName.setText(userDto.getNickName());
                } else {
                    viewHolder.tv_nickName.setText("");
                }
                if (userDto.getLevel() != null) {
                    // Level shows through string conversion, e.g. 4 displays as 4.
                    viewHolder.tv_level.setText(userDto.getLevel() + "");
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
            if (essayDto.getContent() != null) {
                viewHolder.tv_content.setText(essayDto.getContent());
            } else {
                viewHolder.tv_content.setText("");
            }

            if (isVisible) {
                viewHolder.cb_is_ck.setVisibility(View.VISIBLE);
                viewHolder.cb_is_ck.setChecked(essayDto.isCheck());
            } else {
                // Only the visibility changes when hidden; the recycled checkbox keeps its last
                // checked state.
                viewHolder.cb_is_ck.setVisibility(View.GONE);
            }

            ArrayList<String> gridList = new ArrayList<>();
            // Copied into a new list so the grid never holds the DTO's own list; a null list
            // yields an empty grid.
            if (essayDto.getList() != null) {
                gridList.clear();
                gridList.addAll(essayDto.getList());
            }

            // A new grid adapter is built each bind, replacing the recycled row's images.
            AwardroomGridAdapter gridViewAdapter = new AwardroomGridAdapter(context, gridList);
            viewHolder.listview_item_gridview.setAdapter(gridViewAdapter);
            viewHolder.listview_item_gridview.setClickable(false);
            viewHolder.listview_item_gridview.setPressed(false);

            // The record itself is the tag, so listener can read the tapped row's essay.
            viewHolder.civ_it_head.setTag(essayDto);
            viewHolder.tv_nickName.setTag(essayDto);

            viewHolder.civ_it_head.setOnClickListener(listener);
            viewHolder.tv_nickName.setOnClickListener(listener);

            // The position bound now is the tag, so ckListener always gets the current row's index
            // even after recycling.
            viewHolder.ll_is_ck.setTag(position);
            viewHolder.ll_is_ck.setOnClickListener(ckListener);

        }
    }
}
