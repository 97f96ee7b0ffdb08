/*
 * Shows group members as item_group_user rows with an avatar, a nickname and a delete icon. It
 * works like GroupAddMemberAdapter, but it excludes no member and has no setter for the flag.
 * isDel is fixed at construction. When it is true, every row's delete icon is visible, tagged with
 * its position and wired to the shared listener, which reads that tag to find the member. When it
 * is false, every icon is hidden but keeps its space.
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

import java.util.List;

/**
 * 群组详情显示成员的adapter
 */
public class GroupMemberAdapter extends OxBixAdapter<UserDTO> {

    private List<UserDTO> data;
    private Context context;
    private View.OnClickListener listener;
    private boolean isDel;

    public GroupMemberAdapter(Context context, List<UserDTO> data, View.OnClickListener listener, boolean isDel) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.isDel = isDel;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public UserDTO getItem(int position) {
        return data == null ? null : data.get(position);
    }

    private class ViewHolder {
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.iv_del_fri)
        private ImageView iv_del_fri;
        @ViewInject(R.id.civ_it_head)
        private ImageView civ_it_head;


        /**
         * xUtils injects the three annotated views from the row by their resource ids.
         */
        private ViewHolder(View v) {
            ViewUtils.inject(this, v);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_user, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        rend(viewHolder, position);
        return convertView;
    }

    private void rend(ViewHolder viewHolder, int position) {
        // Rows whose entry is null are skipped, so a recycled view keeps whatever the last bind
        // set.
        if (data.get(position) != null) {
            DownLoadImageView.showImageView(context, viewHolder.civ_it_head,
                    R.mipmap.ico_def,
                    "" + data.get(position).getAvatar());
            viewHolder.tv_name.setText(data.get(position).getNickName());
            if (isDel) {
                viewHolder.iv_del_fri.setVisibility(View.VISIBLE);
                // The tag is set on every bind, because a recycled icon would otherwise report the
                // position of the row it showed earlier.
                viewHolder.iv_del_fri.setTag(position);
                viewHolder.iv_del_fri.setOnClickListener(listener);
            } else {
                viewHolder.iv_del_fri.setVisibility(View.INVISIBLE);
            }
        }
    }


}
