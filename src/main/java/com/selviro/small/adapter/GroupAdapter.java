/*
 * Lists EMGroup entries as item_group rows, each showing the group's name and an unread-message
 * marker. getView recycles rows through a ViewHolder whose TextViews are filled by xUtils
 * annotation injection. rend then reads the group at that position and looks up its chat
 * conversation by group id to decide whether the marker shows.
 */
package com.selviro.small.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;

import java.util.List;

/**
 * 群组列表的adapter
 */
public class GroupAdapter extends OxBixAdapter<EMGroup> {

    private List<EMGroup> data;
    private Context context;

    public GroupAdapter(Context context, List<EMGroup> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public EMGroup getItem(int position) {
        return data == null ? null : data.get(position);
    }

    private class ViewHolder {
        @ViewInject(R.id.tv_group_name)
        public TextView tv_group_name;
        @ViewInject(R.id.tv_new_message)
        public TextView tv_new_message;

        private ViewHolder(View v) {
            // ViewUtils.inject fills the @ViewInject fields from the given row view by their
            // resource ids.
            ViewUtils.inject(this, v);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        rend(viewHolder, position);
        return convertView;
    }

    private void rend(ViewHolder viewHolder, int position) {
        // A null entry leaves the recycled row's old name and marker in place.
        if (data.get(position) != null) {
            // Names over seven characters are cut to their first seven plus an ellipsis, so "Wine
            // Tasting Club" shows as "Wine Ta...".
            if (data.get(position).getGroupName().length() > 7) {
                viewHolder.tv_group_name.setText(data.get(position).getGroupName().substring(0, 7) + "...");
            } else {
                viewHolder.tv_group_name.setText(data.get(position).getGroupName()+"");
            }

            EMConversation  conversation = EMChatManager.getInstance().getConversation(data.get(position).getGroupId());
            // Both branches set the visibility, so a recycled row never keeps the marker from the
            // group it showed before.
            if (conversation.getUnreadMsgCount()>0){
                viewHolder.tv_new_message.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tv_new_message.setVisibility(View.GONE);
            }
        }
    }
}
