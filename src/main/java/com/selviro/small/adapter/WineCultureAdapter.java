/*
 * Binds a list of articles to list rows, each showing an image loaded through DownLoadImageView
 * with R.mipmap.ico_home passed alongside the URL, plus the trimmed subject and content. getView
 * reuses recycled row views through a ViewHolder kept in the view's tag, and rend fills that
 * holder. A null list counts as empty.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.dto.ArticleDTO;
import com.selviro.small.utils.DownLoadImageView;

import java.util.List;

public class WineCultureAdapter extends OxBixAdapter<ArticleDTO>{
	private Activity context;
	private List<ArticleDTO> data;
	
	public WineCultureAdapter(Activity context,List<ArticleDTO> data) {
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data==null?0:data.size();
	}
	
	@Override
	public ArticleDTO getItem(int position) {
		return (data==null?null:data.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wine_culture, null);
			viewHolder = new ViewHolder(convertView);
			// Storing the holder in the tag lets a recycled row skip inflation and field injection
			// when getView sees it again.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		rend(viewHolder, position);
		return convertView;
	}
	
	private void rend(ViewHolder viewHolder,int position){
		// A null entry returns before anything is bound.
		if(data.get(position)==null)return;
		ArticleDTO rticleDTO = data.get(position);
		DownLoadImageView.showImageViewNotError(context,viewHolder.iv_img, R.mipmap.ico_home , rticleDTO.getImgUrl());
		// Null text is set to an empty string so a reused row does not keep the previous row's
		// subject or content.
		if(rticleDTO.getSubject()!=null)
			viewHolder.tv_subject.setText(rticleDTO.getSubject().trim());
		else
			viewHolder.tv_subject.setText("");
		if(rticleDTO.getContent()!=null)
			viewHolder.tv_content.setText(rticleDTO.getContent().trim());
		else
			viewHolder.tv_content.setText("");
	}
	
	private class ViewHolder {
		@ViewInject(R.id.iv_img)
		public ImageView iv_img;
		@ViewInject(R.id.tv_subject)
		public TextView tv_subject;
		@ViewInject(R.id.tv_content)
		public TextView tv_content;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

}
