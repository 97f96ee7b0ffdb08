/*
 * Binds MomentDTO posts to item_home rows. A row shows the author's avatar and nickname, the
 * level, an activity marker, address, time and text, the like and comment counts, the like state,
 * and a grid of the post's images. getView recycles rows through an xUtils-injected ViewHolder,
 * and rend refills every field with a fallback, so a recycled row never shows the previous post's
 * values. Two listeners passed to the constructor split the clicks: listener gets the post itself
 * through the avatar and nickname tags, and genListener gets the row position through the like,
 * comment and share tags.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.dto.MomentDTO;
import com.selviro.small.enums.MomentType;
import com.selviro.small.fragment.HomeFragment;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈 说说的adapter
 */
public class HomeAdapter extends OxBixAdapter<MomentDTO> {

    /**
     * The list is kept by reference, so the owner can change it and then call notifyDataSetChanged
     * for the rows to follow.
     */
    private List<MomentDTO> data;
    private Activity context;
    private HomeFragment fragment;
    View.OnClickListener imgClick;
    View.OnClickListener listener;
    View.OnClickListener genListener;

    public HomeAdapter(Activity context, List<MomentDTO> data, HomeFragment fragment, View.OnClickListener listener, View.OnClickListener genListener) {
        this.context = context;
        this.data = data;
        this.imgClick = imgClick;
        this.fragment = fragment;
        this.listener = listener;
        this.genListener = genListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public MomentDTO getItem(int position) {
        return data == null ? null : data.get(position);
    }

    private class ViewHolder {
        @ViewInject(R.id.listview_item_gridview)
        public GridView listview_item_gridview;
        @ViewInject(R.id.tv_content)
        public TextView tv_content;
        @ViewInject(R.id.tv_address)
        public TextView tv_address;
        @ViewInject(R.id.tv_time)
        public TextView tv_time;
        @ViewInject(R.id.tv_nickName)
        public TextView tv_nickName;
        @ViewInject(R.id.tv_level)
        public TextView tv_level;
        @ViewInject(R.id.iv_type)
        public ImageView iv_type;
        @ViewInject(R.id.tv_zan)
        public TextView tv_zan;
        @ViewInject(R.id.tv_comment_number)
        public TextView tv_comment_number;
        @ViewInject(R.id.iv_zan)
        public ImageView iv_zan;
        @ViewInject(R.id.civ_it_head)
        public ImageView civ_it_head;
        @ViewInject(R.id.ll_zan)
        public LinearLayout ll_zan;
        @ViewInject(R.id.ll_comment)
        public LinearLayout ll_comment;
        @ViewInject(R.id.ll_shared)
        public LinearLayout ll_shared;


        private ViewHolder(View v) {
            ViewUtils.inject(this, v);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        rend(viewHolder, position);
        return convertView;
    }

    private void rend(ViewHolder viewHolder, int position) {
        // Rows whose entry is null are left as the recycled view last showed them.
        if (data.get(position) != null) {
            MomentDTO essayDto = data.get(position);

            if (essayDto != null) {
                //头像
                DownLoadImageView.showImageView(context, viewHolder.civ_it_head, R.mipmap.ico_default_head, "" + essayDto.getAvatar());
                //昵称
                if (!StringUtils.isEmpty(essayDto.getNickName())) {
                    viewHolder.tv_nickName.setText(essayDto.getNickName());
                } else {
                    viewHolder.tv_nickName.setText("");
                }
                //等级
                if (essayDto.getLevel()!=null) {
                    viewHolder.tv_level.setText("" + essayDto.getLevel());
                } else {
                    viewHolder.tv_level.setText("");
                }

                //活动类型
                MomentType type = MomentType.getType(essayDto.getRelType());
                switch (type) {
                    case ACTIVITY:
                        viewHolder.iv_type.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.iv_type.setVisibility(View.GONE);
                        break;
                }

                //地址
                if (essayDto.getAddr() != null) {
                    viewHolder.tv_address.setText(essayDto.getAddr());
                } else {
                    viewHolder.tv_address.setText("");
                }
                //时间
                if (essayDto.getCreatedDate() != null) {
                    viewHolder.tv_time.setText((essayDto.getCreatedDate()));
                } else {
                    viewHolder.tv_time.setText("");
                }
                //说说内容
                if (essayDto.getSummary()!= null){
                    viewHolder.tv_content.setText(essayDto.getSummary());
                }else{
                    viewHolder.tv_content.setText("");
                }

                //点赞数量
                if (essayDto.getLikeCount() !=null){
                    viewHolder.tv_zan.setText(""+essayDto.getLikeCount());
                }else{
                    viewHolder.tv_zan.setText("0");
                }

                //评论数量
                if (essayDto.getCommentCount()!=null){
                    viewHolder.tv_comment_number.setText(""+essayDto.getCommentCount());
                }else{
                    viewHolder.tv_comment_number.setText("0");
                }

                //点赞图标
                if (essayDto.isLiked()) {
                    viewHolder.iv_zan.setBackgroundResource(R.mipmap.ico_home_zaned);
                } else {
                    viewHolder.iv_zan.setBackgroundResource(R.mipmap.ico_home_zan);
                }

                //图片列表

                ArrayList<String> gridList  = new ArrayList<>();
                if (essayDto.getList()!=null){
                    gridList.clear();
                    gridList.addAll(essayDto.getList());
                }

                // A new AwardroomGridAdapter is created on every bind and set on the row's
                // GridView, replacing whatever adapter a recycled row held.
                AwardroomGridAdapter gridViewAdapter = new AwardroomGridAdapter(context, gridList);
                viewHolder.listview_item_gridview.setAdapter(gridViewAdapter);
                viewHolder.listview_item_gridview.setClickable(true);
                viewHolder.listview_item_gridview.setPressed(false);

                // The avatar and nickname carry the whole MomentDTO, so listener can read the
                // author without looking up the list.
                viewHolder.civ_it_head.setTag(essayDto);
                viewHolder.tv_nickName.setTag(essayDto);
                viewHolder.civ_it_head.setOnClickListener(listener);
                viewHolder.tv_nickName.setOnClickListener(listener);


                // The three action areas carry the position instead. genListener must therefore
                // tell them apart by the clicked view and then index into the list. The position
                // is set on every bind because rows are recycled.
                viewHolder.ll_zan.setTag(position);
                viewHolder.ll_comment.setTag(position);
                viewHolder.ll_shared.setTag(position);

                viewHolder.ll_zan.setOnClickListener(genListener);
                viewHolder.ll_comment.setOnClickListener(genListener);
                viewHolder.ll_shared.setOnClickListener(genListener);

            }

        }
    }
}
